/*
 * Keeps survey answers as flat keys in the "sampling" preferences and uploads them later.
 * saveSurvayInfo writes a survey under the current lastRegisterID and then advances that id.
 * onHandleIntent walks the pending ids and advances lastSendID after each one. The keys for each
 * answer carry the register id and the answer index, and a question value below 1 ends the list. A
 * network-kind Retrofit failure breaks out before lastSendID is stored, so that survey is retried
 * on the next start.
 */
package com.melmezo.girlstask.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.model.local.Answer;
import com.melmezo.girlstask.model.local.AnswerSurvey;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Sends the surveys kept in the "sampling" preferences under register ids from the one after
 * lastSendID up to, but not including, lastRegisterID.
 */
public class SurvaySendService extends IntentService {

    public SurvaySendService() {
        super(SurvaySendService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int survayId=Prefs.getIntProperty(this,R.string.survayId);

        int iLastSenderID=Prefs.getIntProperty(this,R.string.lastSendID);
        int iLastRegisterID=Prefs.getIntProperty(this,R.string.lastRegisterID);

        // Example: with lastSendID 2 and lastRegisterID 5, ids 3 and 4 are visited. Id 5 is the
        // slot the next saveSurvayInfo call will fill.
        for(int i=iLastSenderID+1;i<iLastRegisterID;i++){
            AnswerSurvey survey=getSurvayInfo(i);
            try {
                // A survey with no stored answers is not sent, but lastSendID still moves past it.
                if (survey.answers != null && survey.answers.size() > 0) {
                    ApiHelper api = new ApiHelper(SurvaySendService.this, Config.BASE_URL);
                    api.sendSurvaySync(survayId, survey);
                }
            } catch (RetrofitError ex) {
                if(ex.getKind() == RetrofitError.Kind.NETWORK){
                    stopSelf();
                    break;
                }else{
                    clearSurvay(this,i);
                }
            }
            Prefs.setIntProperty(this, R.string.lastSendID, i);
        }
    }

    private AnswerSurvey getSurvayInfo(int senderID){
        SharedPreferences sharedPreferences=getSharedPreferences("sampling",MODE_PRIVATE);
        int i=0;
        AnswerSurvey survay=new AnswerSurvey();
        survay.answers=new ArrayList<>();
        // Answers are read at index 0, 1, 2 and so on until a question below 1, which is also the
        // default for a missing key. Example: questions at _0 and _1 and a 0 at _2 give two
        // answers.
        while(true){
            Answer answer=new Answer();
            answer.question=sharedPreferences.getInt("question" + senderID + "_" + i, 0);
            if(answer.question<1){
                break;
            }
            // True marks a text answer. A missing flag defaults to text, and a missing text answer
            // defaults to the empty string.
            boolean bAnswerString=sharedPreferences.getBoolean("type" + senderID + "_" + i, true);
            if(bAnswerString){
                answer.answer=sharedPreferences.getString("answer" + senderID + "_" + i, "");
            }else{
                answer.answer=sharedPreferences.getInt("answer" + senderID + "_" + i, 0);
            }
            survay.answers.add(answer);
            i++;
        }
        return survay;
    }

    public static void clearSurvay(Context context,int registerID){
        SharedPreferences sharedPreferences=context.getSharedPreferences("sampling", MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        int i=0;
        // Removal stops at the first question below 1. The terminator key written by
        // saveSurvayInfo is itself left in place.
        while(true){
            int question=sharedPreferences.getInt("question" + registerID + "_" + i, 0);
            if(question<1){
                break;
            }
            editor.remove("question" + registerID + "_" + i);
            editor.remove("type" + registerID + "_" + i);
            editor.remove("answer" + registerID + "_" + i);
            i++;
        }
        editor.commit();
    }

    public static void saveSurvayInfo(Context context,AnswerSurvey survay){
        Answer ans;
        SharedPreferences sharedPreferences=context.getSharedPreferences("sampling", MODE_PRIVATE);
        int iNextRegisterID= Prefs.getIntProperty(context,R.string.lastRegisterID);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        ArrayList<Answer> answers=survay.answers;
        for(int i=0;i<answers.size();i++){
            ans=answers.get(i);
            editor.putInt("question" + iNextRegisterID + "_" + i, ans.question);
            // Integer answers are stored as ints with the type flag false. Any other answer is
            // cast to String.
            editor.putBoolean("type" + iNextRegisterID + "_" + i, !(ans.answer instanceof Integer));
            if(ans.answer instanceof Integer){
                editor.putInt("answer" + iNextRegisterID + "_" + i, (Integer) ans.answer);
            }else{
                editor.putString("answer" + iNextRegisterID + "_" + i, (String) ans.answer);
            }
        }
        // The 0 written after the last answer stops readers there, even if a longer survey once
        // used the same id.
        editor.putInt("question" + iNextRegisterID + "_" + answers.size(), 0);
        Prefs.setIntProperty(context, R.string.lastRegisterID, iNextRegisterID + 1);
        editor.commit();
    }
}
