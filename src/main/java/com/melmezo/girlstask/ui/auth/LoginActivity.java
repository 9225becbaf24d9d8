/*
 * Login screen that either sends an already signed-in user straight on, restarts the app after a
 * logout, or submits typed credentials. onCreate checks a logout flag in Prefs first, then a
 * stored token. onClick validates the network and both fields before calling ApiHelper.login. On
 * success, loginResponseCallback stores the returned user data through addDataToSP and opens
 * MainActivity. The stored token is what lets a later onCreate skip this screen.
 */
package com.melmezo.girlstask.ui.auth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.LoginResponse;
import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.utils.NetworkUtils;
import com.melmezo.girlstask.utils.Utils;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity  extends Activity implements View.OnClickListener {
    private EditText txtUsername;
    private EditText txtPassword;
    private Button btnLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin =  (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        //Hide Keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Detect Logout
        if(Prefs.getBooleanProperty(this,R.string.login_out)){

            // The flag is cleared before the restart so the relaunched activity does not run this
            // restart branch again.
            Prefs.setBooleanProperty(LoginActivity.this, R.string.login_out,false);
            Intent mStartActivity = new Intent(this, LoginActivity.class);
            // A random request code from 0 to 999998 together with FLAG_CANCEL_CURRENT gives a
            // fresh PendingIntent for the relaunch.
            int mPendingIntentId = new Random().nextInt(999999);
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // The alarm fires about 500 ms from now and reopens this activity; System.exit then
            // ends the current process, so the relaunch begins in a new one.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
            System.exit(0);
        }else {
            // A non-empty token, as saved by addDataToSP, means an earlier login; the screen
            // finishes right after starting MainActivity so Back does not return here.
            if (!TextUtils.isEmpty(Prefs.getStringProperty(this, R.string.token_key))) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * Only touches no view consumed reach here; they hide the focused field's soft keyboard, and
     * returning true marks each as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The network is checked before the fields, so an offline user sees only the network
        // message.
        if (!NetworkUtils.checkNetWork(getBaseContext())) {
            Utils.showLongToast(getBaseContext(), getString(R.string.err_network));
        }else {
            String strPass =  txtPassword.getText().toString();
            String strUsername =  txtUsername.getText().toString();

            // Only empty input is rejected; the text is not trimmed, so a username of spaces
            // passes.
            if(strUsername.length() <1){
                Utils.showLongToast(this, getResources().getString(R.string.msg_require_username));
            } else if(strPass.length() < 1){
                Utils.showLongToast(this, getResources().getString(R.string.msg_require_password));
            }else{
                // The progress dialog stays up until one of the two callback methods dismisses it.
                Utils.showProgressDialog(this, getResources().getString(R.string.progress_logining));
                new ApiHelper(this, Config.BASE_URL).login(strUsername, strPass, loginResponseCallback);

            }
        }
    }

    private Callback<LoginResponse> loginResponseCallback = new Callback<LoginResponse>(){

        @Override
        public void success(LoginResponse loginResponse, Response response) {
            Utils.dismissDialog();
            // User data is written before MainActivity starts, so the token, user and event id are
            // already in Prefs when it opens.
            addDataToSP(loginResponse);

            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            // On failure the user stays on this screen with the typed fields intact and can retry.
            Utils.showError(getBaseContext(), error);
        }
    };

    /**
     * Stores the logged-in user's data in the preferences.
     */
    private void addDataToSP(LoginResponse loginResponse) {
        // The id, username, token and event id from the response each go to their own Prefs key.
        Prefs.setIntProperty(LoginActivity.this, R.string.userId, loginResponse.id);
        Prefs.setStringProperty(LoginActivity.this, R.string.userName, loginResponse.username);
        Prefs.setStringProperty(LoginActivity.this, R.string.token_key, loginResponse.token);
        Prefs.setIntProperty(LoginActivity.this, R.string.eventId, loginResponse.event);
    }
}
