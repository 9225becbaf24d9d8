/*
 * Builds a daily report form where the user picks a product, a target percentage, a count, a
 * feedback face and an optional note, then submits it. When the user presses confirm, the send
 * listener checks the stored event and check-in ids. When the device is online, the report goes to
 * the server through ApiHelper and the reply callback updates the stored total and last submit
 * time. When offline, it is written to Realm instead. The Realm instance is opened in onStart and
 * closed in onStop, so saving must happen while the fragment is started. When survey info marks a
 * survey type, a survey button that opens FeedbackActivity replaces the normal comment area.
 */
package com.melmezo.girlstask.ui.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.SamplingApplication;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.ReportResponse;
import com.melmezo.girlstask.model.local.Report;
import com.melmezo.girlstask.model.realm.RealmReport;
import com.melmezo.girlstask.ui.active.FeedbackActivity;
import com.melmezo.girlstask.utils.NetworkUtils;
import com.melmezo.girlstask.utils.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportFragment extends TitleBaseFragment implements View.OnTouchListener {

    private EditText edtFeedback, edtProductCount;
    private Button btnConfirm;
    /**
     * Feedback face code, 1 to 3, set by processSelectFeedback; it starts at 1 and clearFields
     * does not reset it.
     */
    private int type = 1;
    private ImageButton btnFaceOne, btnFaceTwo, btnFaceThree, btnSurvey;
    private Spinner spinner;
    /**
     * Selected spinner percentage with its "%" removed, so it can be parsed as an integer.
     */
    private String target;
    private TextView tvDayObjectiveValue, tvTotal, tvChooseProduct;
    /**
     * -1 means no product has been chosen; the send listener refuses to submit while it holds this
     * value.
     */
    private int productId = -1;
    private TextView lblSurveyTime, lblSubmitTime;
    private Realm realm;

    private RelativeLayout viewNormalComment;
    private LinearLayout viewSurvey;

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Strips "%" from the chosen entry, so an item shown as "50%" stores "50".
            target = adapterView.getAdapter().getItem(i).toString().replace("%", "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private View.OnClickListener chooseProductListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog is created on each click, and its callback writes the chosen product
            // back into this fragment.
            ProductDialog productDialog = new ProductDialog();
            productDialog.setProductCallback(passProductCallback);
            productDialog.show(getActivity().getFragmentManager(), "ProductDialog");
        }
    };

    private ProductDialog.PassProductCallback passProductCallback = new ProductDialog.PassProductCallback() {
        @Override
        public void onProductPass(int productId, String productName) {
            tvChooseProduct.setText(productName);
            // Qualified with the outer class because the parameter of the same name shadows the
            // field.
            ReportFragment.this.productId = productId;
        }
    };

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processSelectFeedback(view);
        }
    };

    private View.OnClickListener surveyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener sendReportListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The checks run in order: product chosen, event id at least 1, then check-in id not
            // negative. Only the event check returns without a message.
            if (productId == -1) {
                Utils.showLongToast(getActivity(), getString(R.string.text_choose_product));
                return;
            }
            if (Prefs.getIntProperty(getActivity(), R.string.eventId) < 1) {
                return;
            }
            if (Prefs.getIntProperty(getActivity(), R.string.checkInId) < 0) {
                Utils.showLongToast(getActivity(), getString(R.string.text_check_in));
                return;
            }
            String strCandidate = edtProductCount.getText().toString();
            String strFeedback = edtFeedback.getText().toString();

            //Candidate is required
            if (strCandidate.length() < 1) {
                Utils.showLongToast(getActivity(), getActivity().getString(R.string.msg_require_candidate));
            } else if (!NetworkUtils.checkNetWork(getActivity())) {
                saveReportToRealm(strCandidate, target, strFeedback, type);
                clearFields();
                Utils.showLongToast(getActivity(), getString(R.string.text_data_cached));
            } else {
                Report report = new Report();
                // User and event ids are read from stored preferences rather than from the form.
                report.user = Prefs.getIntProperty(getActivity(), R.string.userId);
                report.event = Prefs.getIntProperty(getActivity(), R.string.eventId);
                report.quantity = strCandidate;
                // The target sent is the percentage times the entered count, divided by 100 with
                // integer division. For example, "50" and a count of 7 give 350 / 100 = 3.
                report.target = String.valueOf(Integer.parseInt(target) * Integer.parseInt(edtProductCount.getText().toString()) / 100);
                report.note = strFeedback;
                report.type = String.valueOf(type);
                report.brief_opened = Prefs.getBooleanProperty(getActivity(), R.string.briefOpened);
                report.product = productId;
                // The progress dialog shown here is dismissed in both branches of
                // reportResponseCallback.
                Utils.showProgressDialog(getActivity(), getString(R.string.progress_process));
                // The check-in id goes as a separate argument, and the reply arrives in
                // reportResponseCallback.
                new ApiHelper(getActivity(), Config.BASE_URL).sendReport(Prefs.getIntProperty(getActivity(), R.string.checkInId),
                        report, reportResponseCallback);
            }
        }
    };

    private Callback<ReportResponse> reportResponseCallback = new Callback<ReportResponse>() {
        @Override
        public void success(ReportResponse reportResponse, Response response) {
            Utils.dismissDialog();
            // The application's context still stores the reply when the user has left the screen
            // and getActivity() is null.
            Context context = SamplingApplication.getInstance();
            Prefs.setIntProperty(context, R.string.total, reportResponse.total);
            // The label reads the total back from preferences, so it shows the value just stored
            // from the reply.
            tvTotal.setText(String.valueOf(Prefs.getIntProperty(context, R.string.total)));
            clearFields();
            Prefs.setStringProperty(context, R.string.lastSubmitTime, reportResponse.lastSubmit);
            // Storing lastSubmit before this call lets refreshTimeLabel show the new time.
            refreshTimeLabel();
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(SamplingApplication.getInstance(), error);
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the touch listener set next makes the root view take presses
        // on its empty areas.
        View view = inflater.inflate(R.layout.fragment_main_report, null);
        initView(view);
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is filled here, and the first face is clicked so that type and the three
        // face icons start in the same state.
        setupSpinner();
        btnFaceOne.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start opens a Realm instance that is released in onStop, pairing every open with
        // one close.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the survey time label on each resume; it does nothing when the label is absent
        // from the layout.
        refreshSurveyTime();
    }

    private void initView(View view) {
        viewNormalComment = (RelativeLayout) view.findViewById(R.id.viewNormalComment);
        viewSurvey = (LinearLayout) view.findViewById(R.id.viewSurvey);
        btnSurvey = (ImageButton) view.findViewById(R.id.btnSurvey);
        btnSurvey.setOnClickListener(surveyClickListener);
        lblSurveyTime = (TextView) view.findViewById(R.id.lblSurveyTime);
        // Survey mode depends on surveyInfo held on the application class; when it is null, the
        // normal comment area is shown.
        if (SamplingApplication.surveyInfo != null &&
                SamplingApplication.surveyInfo.isSurveyType()) {
            viewNormalComment.setVisibility(View.GONE);
            viewSurvey.setVisibility(View.VISIBLE);
            refreshSurveyTime();
        } else {
            viewNormalComment.setVisibility(View.VISIBLE);
            viewSurvey.setVisibility(View.GONE);
        }

        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        edtFeedback = (EditText) view.findViewById(R.id.txtFeedback);
        tvDayObjectiveValue = (TextView) view.findViewById(R.id.report_tv_objective_value);
        tvTotal = (TextView) view.findViewById(R.id.report_tv_total_value);
        tvChooseProduct = (TextView) view.findViewById(R.id.report_tv_product_choose);
        edtProductCount = (EditText) view.findViewById(R.id.report_edt_product_count);
        lblSubmitTime = (TextView) view.findViewById(R.id.lblSubmitTime);

        spinner = (Spinner) view.findViewById(R.id.report_spinner);
        btnFaceOne = ((ImageButton) view.findViewById(R.id.report_btn_face_one));
        btnFaceTwo = ((ImageButton) view.findViewById(R.id.report_btn_face_two));
        btnFaceThree = ((ImageButton) view.findViewById(R.id.report_btn_face_three));
        btnFaceOne.setOnClickListener(typeClickListener);
        btnFaceTwo.setOnClickListener(typeClickListener);
        btnFaceThree.setOnClickListener(typeClickListener);

        btnConfirm.setOnClickListener(sendReportListener);
        tvChooseProduct.setOnClickListener(chooseProductListener);
        // The day objective and total come from preferences, so they show the last stored values
        // until a server reply updates the total.
        tvDayObjectiveValue.setText(String.valueOf(Prefs.getIntProperty(getActivity(), R.string.objectiveDayCount)));
        tvTotal.setText(String.valueOf(Prefs.getIntProperty(getActivity(), R.string.total)));

        refreshTimeLabel();
    }

    private void refreshSurveyTime() {
        if (lblSurveyTime != null)
            lblSurveyTime.setText(Utils.getSubmitTime(getActivity()));
    }

    private void setupSpinner() {
        String[] targetArray = getResources().getStringArray(R.array.target_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner_item, targetArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        // Sets target from the first entry right away, so it has a value before the listener first
        // fires.
        target = spinner.getAdapter().getItem(0).toString().replace("%", "");
    }

    /**
     * The label is hidden when the fragment is detached, when the user has checked out, or when no
     * last submit time is stored. Otherwise it shows the formatted time.
     */
    public void refreshTimeLabel() {
        if (lblSubmitTime != null) {
            if (getActivity() == null) {
                lblSubmitTime.setVisibility(View.GONE);
            } else if (Prefs.getBooleanProperty(getActivity(), R.string.isCheckout)) {
                lblSubmitTime.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(Prefs.getStringProperty(getActivity(), R.string.lastSubmitTime))) {
                    lblSubmitTime.setVisibility(View.VISIBLE);
                    lblSubmitTime.setText(printHour(Prefs.getStringProperty(getActivity(), R.string.lastSubmitTime)));
                } else {
                    lblSubmitTime.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For example, a stored "…14:05" read as UTC prints as 16:05 on a device two hours ahead. The
     * date moves from "MM/dd/yy" to "MM-dd-yyyy".
     */
    private String printHour(String strSeverTime) {

        String strResult;
        try {
            // The server time is read as UTC with a 24-hour "HH". It is then printed with a 24-hour
            // "HH" in the device's default time zone. If parsing fails, the raw server string is
            // shown unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value = formatter.parse(strSeverTime);

            // No time zone is set on this formatter, so it uses the device default.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");

            strResult = dateFormatter.format(value);
        } catch (ParseException e) {
            e.printStackTrace();
            strResult = strSeverTime;
        }
        return strResult;
    }

    /**
     * Fills the same fields as the online Report, plus a timestamp of the save time. The target
     * uses the same percentage arithmetic as the online path.
     */
    private void saveReportToRealm(String candidate, String target, String feedback, int type) {
        RealmReport report = new RealmReport();
        report.setUser(Prefs.getIntProperty(getActivity(), R.string.userId));
        report.setEvent(Prefs.getIntProperty(getActivity(), R.string.eventId));
        report.setQuantity(candidate);
        report.setTarget(String.valueOf(Integer.parseInt(target) * Integer.parseInt(edtProductCount.getText().toString()) / 100));
        report.setNote(feedback);
        report.setType(String.valueOf(type));
        report.setBrief_opened(Prefs.getBooleanProperty(getActivity(), R.string.briefOpened));
        report.setProduct(productId);
        report.setTimeStamp(System.currentTimeMillis());
        // copyToRealm needs an open write transaction, so the copy is wrapped between begin and
        // commit on the instance opened in onStart.
        realm.beginTransaction();
        realm.copyToRealm(report);
        realm.commitTransaction();
    }

    private void clearFields() {
        edtProductCount.setText("");
        edtFeedback.setText("");
        // Selecting item 0 sets the spinner back to its first percentage, like setupSpinner does
        // on first load.
        spinner.setSelection(0);
        tvChooseProduct.setText(R.string.text_product);
        // Clearing productId makes the next submit require a new product choice.
        productId = -1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for the initial press makes this view receive the rest of that gesture,
        // so it does not pass on to views underneath.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }


    private void processSelectFeedback(View v) {
        // Each face sets its code and shows itself as enabled and the other two as disabled. An
        // unmatched id changes nothing.
        switch (v.getId()) {
            case R.id.report_btn_face_one:
                type = 1;
                btnFaceOne.setImageResource(R.drawable.ic_happy_face_enabled);
                btnFaceTwo.setImageResource(R.drawable.ic_natural_face_disabled);
                btnFaceThree.setImageResource(R.drawable.ic_sad_face_disabled);
                break;
            case R.id.report_btn_face_two:
                type = 2;
                btnFaceOne.setImageResource(R.drawable.ic_happy_face_disabled);
                btnFaceTwo.setImageResource(R.drawable.ic_natural_face_enabled);
                btnFaceThree.setImageResource(R.drawable.ic_sad_face_disabled);
                break;
            case R.id.report_btn_face_three:
                type = 3;
                btnFaceOne.setImageResource(R.drawable.ic_happy_face_disabled);
                btnFaceTwo.setImageResource(R.drawable.ic_natural_face_disabled);
                btnFaceThree.setImageResource(R.drawable.ic_sad_face_enabled);
                break;
        }
    }
}
