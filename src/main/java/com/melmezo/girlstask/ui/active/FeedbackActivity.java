/*
 * Shows the survey held in SamplingApplication.surveyInfo as a list with one row per question,
 * lets the user answer it, and submits the answers. Each question is paired by index with a
 * ButtonGroup, which binds the widgets of that question's current row and writes each tap straight
 * into the QuestionInfoStruct, so choices live in the question objects rather than in the views.
 * The footer's confirm button gathers one Answer per question. It then either posts them with
 * ApiHelper, where callbackSubmit closes the screen on success, or, with no network, hands them to
 * SurvaySendService to be cached and leaves at once.
 */
package com.melmezo.girlstask.ui.active;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.SamplingApplication;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.QuestionInfoStruct;
import com.melmezo.girlstask.api.response.SurveyInfoStruct;
import com.melmezo.girlstask.model.local.Answer;
import com.melmezo.girlstask.model.local.AnswerSurvey;
import com.melmezo.girlstask.service.SurvaySendService;
import com.melmezo.girlstask.utils.NetworkUtils;
import com.melmezo.girlstask.utils.Utils;

import in.srain.cube.app.XActivity;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackActivity extends XActivity implements View.OnClickListener {
    private TextView lblTitle;
    private ImageButton btnBack;
    private Button btnSubmit;
    private ListView lstView;

    private SurveyInfoStruct survayInfo; //Survay infomation !
    /**
     * One group per question, at the same index as survayInfo.arrQuestions; built once in onCreate
     * and reused by every getView for that position, so a typed comment carries over to rebuilt
     * rows.
     */
    private ArrayList<ButtonGroup> arrButtonGroup;

    private PtrClassicFrameLayout ptrView;
    private QuestionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        // The survey comes from a static field of the application, so it must be set before this
        // activity starts; initQuestionInfo runs before initButtonGroup because the groups are
        // built from arrQuestions.
        survayInfo = SamplingApplication.surveyInfo;
        survayInfo.initQuestionInfo();
        initButtonGroup();

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        lblTitle = (TextView) findViewById(R.id.lblTitle);

        lstView = (ListView) findViewById(R.id.lstView);
        mAdapter = new QuestionAdapter(FeedbackActivity.this, R.layout.item_questionlist_interval);

        // The footer carries the submit button and is added before setAdapter, which older
        // ListView versions require for footers.
        lstView.addFooterView(createFooterView());

        lstView.setAdapter(mAdapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row only dismisses the keyboard; answers are taken by the buttons and
                // text fields inside the row.
                Utils.hideKeyboard(FeedbackActivity.this);
            }
        });

        mAdapter.notifyDataSetChanged();

        ptrView = (PtrClassicFrameLayout) findViewById(R.id.ptrView);
        View viewHeader = new View(this);
        // An empty View as header means a pull shows nothing above the list.
        ptrView.setHeaderView(viewHeader);
        ptrView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh completes at once, so a pull only bounces back and reloads nothing.
                ptrView.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes lstView in place of the given content view, so the check is made against
                // the list's own scroll position.
                return super.checkCanDoRefresh(frame, lstView, header);
            }
        });

        lstView.invalidate();
    }

    /**
     * Builds the footer: a centred button with id btnConfirm, so the activity's onClick treats it
     * as submit. The minimum height is the button height plus 2 × 20dp, matching the top and
     * bottom margins, so the margins keep their room.
     */
    private View createFooterView() {
        RelativeLayout view = new RelativeLayout(this);

        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int)getResources().getDimension(R.dimen.button_height));

        int margin = Utils.dp2px(this, 20);
        lparam.setMargins(margin, margin, margin, margin);
        lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Button btn = new Button(this);
        btn.setId(R.id.btnConfirm);
        btn.setOnClickListener(this);
        btn.setPadding(margin, 0, margin, 0);
        btn.setText(R.string.submit_response);
        btn.setTextColor(getResources().getColor(R.color.white));

        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yesno_selected));
        btn.setLayoutParams(lparam);

        view.addView(btn);
        view.setMinimumHeight((int)getResources().getDimension(R.dimen.button_height) + Utils.dp2px(this, 20)*2);
        return view;
    }

    private void initButtonGroup() {
        arrButtonGroup = new ArrayList<ButtonGroup>();
        for (QuestionInfoStruct qinfo : survayInfo.arrQuestions) {
            ButtonGroup group = new ButtonGroup(qinfo);
            arrButtonGroup.add(group);
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    protected String getCloseWarning() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Also reached after a successful or cached submit, since those paths call onBackPressed.
        arrButtonGroup.clear();

        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return true;
    }

    /**
     * Count and rows come from survayInfo.arrQuestions, not from the adapter's own item list,
     * which nothing here fills.
     */
    class QuestionAdapter extends ArrayAdapter {
        public QuestionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return survayInfo.arrQuestions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused: each call inflates a new row, and ginfo.clear() drops
            // the previous row's views, so a group drives only the row built last. Any type not
            // matched below gets a text row.
            View view;

            LayoutInflater inflater = ((Activity)(getContext())).getLayoutInflater();
            // position indexes both lists, so arrQuestions and arrButtonGroup must stay the same
            // length.
            QuestionInfoStruct qinfo = survayInfo.arrQuestions.get(position);
            ButtonGroup ginfo = arrButtonGroup.get(position);

            if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_INTERVAL) { // interval
                view = inflater.inflate(R.layout.item_questionlist_interval, null);

                ImageButton btnEm1 = (ImageButton) view.findViewById(R.id.btnEm1);
                ImageButton btnEm2 = (ImageButton) view.findViewById(R.id.btnEm2);
                ImageButton btnEm3 = (ImageButton) view.findViewById(R.id.btnEm3);
                ImageButton btnEm4 = (ImageButton) view.findViewById(R.id.btnEm4);
                ImageButton btnEm5 = (ImageButton) view.findViewById(R.id.btnEm5);
                // The group is cleared so it holds only this row's five buttons; addImageButtons
                // then wires them and marks the stored choice.
                ginfo.clear();
                ginfo.addImageButtons(btnEm1, btnEm2, btnEm3, btnEm4, btnEm5);

            } else if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_SELECT ||
                    qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_MULTIPLE) { // single or multiple choice
                view = inflater.inflate(R.layout.item_questionlist_select, null);

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutButton);
                ginfo.clear();
                for (int idx = 0; idx < qinfo.arrText.size(); idx++) {
                    Button btn = new Button(getContext());
                    btn.setText(qinfo.arrText.get(idx));
                    // low byte of the id holds the choice index
                    btn.setId(0x550000 + idx);
                    btn.setBackgroundResource(R.drawable.button_select_normal);

                    btn.setMinLines(1);
                    btn.setMaxLines(10);

                    int px = Utils.dp2px(getContext(), 3);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.width_survay_select_button),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(px, px, px, px);

                    int padding = Utils.dp2px(getContext(), 5);
                    btn.setPadding(padding, px, padding, px);

                    layout.addView(btn, param);
                    ginfo.addMultipleButton(btn);
                }

                // Paints each button from qinfo's selection, so a rebuilt row shows the choices
                // made before it scrolled out of view.
                ginfo.refreshButton();
                layout.invalidate();

            } else if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_BINARY) { // yes / no
                view = inflater.inflate(R.layout.item_questionlist_yesno, null);

                Button btn1 = (Button) view.findViewById(R.id.btnYes);
                Button btn2 = (Button) view.findViewById(R.id.btnNo);
                ginfo.clear();
                // A yes/no row has two buttons; the null third is left out, and addButtons labels
                // them from arrText entries 0 and 1.
                ginfo.addButtons(btn1, btn2, null);

            } else if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_FREEWORD) { // free word
                view = inflater.inflate(R.layout.item_questionlist_freeword, null);
                EditText txtInputer = (EditText) view.findViewById(R.id.txtComment);
                ginfo.clear();
                ginfo.setCommentView(txtInputer);

            } else { // text input
                view = inflater.inflate(R.layout.item_questionlist_text, null);
                EditText txtInputer = (EditText) view.findViewById(R.id.txtComment);
                ginfo.clear();
                ginfo.setCommentView(txtInputer);
            }

            TextView lblQuestion = (TextView) view.findViewById(R.id.lblQuestion);
            // Every row layout must contain lblQuestion, whatever its type.
            lblQuestion.setText(qinfo.strQuestion);

            return view;
        }
    }

    /**
     * button group for one question
     */
    class ButtonGroup implements View.OnClickListener {
        /**
         * Every tap writes its answer into this question object, which the submit loop reads
         * later.
         */
        private final QuestionInfoStruct questioninfo;
        ArrayList<ImageButton> arrImageButons;
        ArrayList<Button> arrButtons;

        /**
         * EditText of the latest free-word or text row, or null until such a row is first built.
         */
        private EditText txtComment;

        /**
         * Only the list matching the type is created: arrImageButons for an interval question,
         * arrButtons for every other type. The other list stays null, which is why clear() checks
         * both.
         */
        ButtonGroup(QuestionInfoStruct qustioninfo) {
            this.questioninfo = qustioninfo;
            if (questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_INTERVAL) {
                arrImageButons = new ArrayList<ImageButton>();
            } else {
                arrButtons = new ArrayList<Button>();
            }
        }

        /**
         * Wires two or three buttons, labels them from arrText by position, then paints the stored
         * choice; arrText needs at least two entries, and a third label is set only when one
         * exists.
         */
        void addButtons(Button btn1, Button btn2, Button btn3) {
            arrButtons.add(btn1);
            btn1.setOnClickListener(this);
            arrButtons.add(btn2);
            btn2.setOnClickListener(this);
            if (btn3 != null) {
                arrButtons.add(btn3);
                btn3.setOnClickListener(this);
            }

            btn1.setText(questioninfo.arrText.get(0));
            btn2.setText(questioninfo.arrText.get(1));
            if (btn3 != null && questioninfo.arrText.size() > 2)
                btn3.setText(questioninfo.arrText.get(2));

            refreshButton();
        }

        /**
         * For choice questions a button's state comes from isSelected at its position; for other
         * types a button is selected when its id equals iSelButtonID, e.g. tapping Yes stores
         * btnYes's id, so only Yes is painted selected.
         */
        private void refreshButton() {
            if (questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_MULTIPLE
                || questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_SELECT) {
                for (int i = 0; i < arrButtons.size(); i++) {
                    setButtonState(arrButtons.get(i), questioninfo.isSelected(i));
                }
            } else {
                for (Button btn : arrButtons) {
                    setButtonState(btn, btn.getId() == questioninfo.iSelButtonID);
                }
            }
        }

        /**
         * set button's selected state
         * @param btn target button
         * @param bSelected true: select this question
         */
        private void setButtonState(Button btn, boolean bSelected) {
            // Choice and yes/no buttons use different drawables in both states; text is white when
            // selected and normal_label colour otherwise.
            if (bSelected) {
                btn.setBackgroundResource((questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_MULTIPLE
                || questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_SELECT) ?
                        R.drawable.button_select_selected : R.drawable.button_yesno_selected);
                btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn.setBackgroundResource((questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_MULTIPLE
                        || questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_SELECT) ?
                        R.drawable.button_select_normal : R.drawable.button_yesno_normal);
                btn.setTextColor(getResources().getColor(R.color.normal_label));
            }
        }

        void addImageButtons(ImageButton btn1, ImageButton btn2, ImageButton btn3, ImageButton btn4, ImageButton btn5) {
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            btn3.setOnClickListener(this);
            btn4.setOnClickListener(this);
            btn5.setOnClickListener(this);

            arrImageButons.add(btn1);
            arrImageButons.add(btn2);
            arrImageButons.add(btn3);
            arrImageButons.add(btn4);
            arrImageButons.add(btn5);

            // With no stored choice (id 0) the first button's id is stored, so an interval
            // question starts with its first option selected and recorded.
            if (questioninfo.iSelButtonID == 0) {
                questioninfo.iSelButtonID = btn1.getId();
            }
            refreshImageButton();
        }

        /**
         * Uses the view's selected state, so the layout's drawables decide how the chosen button
         * looks.
         */
        private void refreshImageButton() {
            for (ImageButton btn : arrImageButons) {
                btn.setSelected(btn.getId() == questioninfo.iSelButtonID);
            }
        }

        /**
         * Used for choice rows; the caller paints them with refreshButton once all are added.
         */
        public void addMultipleButton(Button btn) {
            arrButtons.add(btn);
            btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Utils.hideKeyboard(FeedbackActivity.this);
            // The tapped id is stored for every type; interval and yes/no rows read it back, while
            // choice rows use arrSelected.
            questioninfo.iSelButtonID = v.getId();
            if (questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_MULTIPLE) { // multiple choice: toggle
                // E.g. id 0x550002 masks to 2, the third choice; an index at or beyond
                // arrSelected's size is ignored.
                int idx = v.getId() & 0xff;
                if (idx < questioninfo.arrSelected.size()) {
                    questioninfo.arrSelected.set(idx, !questioninfo.arrSelected.get(idx));
                }
            } else if(questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_SELECT) { // single choice
                int idx = v.getId() & 0xff;
                if (idx < questioninfo.arrSelected.size()) {
                    // Single choice: the tapped index becomes the only true entry, clearing the
                    // previous pick.
                    for (int i=0; i<questioninfo.arrSelected.size(); i++) {
                        if (i == idx) {
                            questioninfo.arrSelected.set(i, true);
                        } else {
                            questioninfo.arrSelected.set(i, false);
                        }
                    }

                }
            }

            if (questioninfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_INTERVAL){
                refreshImageButton();
            }
            else
                refreshButton();
        }

        /**
         * clear all button in using
         */
        public void clear() {
            if (arrButtons != null) {
                arrButtons.clear();
            }
            if (arrImageButons != null) {
                arrImageButons.clear();
            }
        }

        /**
         * A rebuilt row takes over the text typed into the row it replaces.
         */
        public void setCommentView(EditText commentView) {
            if (txtComment != null) {
                commentView.setText(txtComment.getText());
            }
            txtComment = commentView;
        }

        /**
         * Returns "" when no text row exists yet, so a question whose row was never built submits
         * an empty comment.
         */
        public String getComment() {
            return (txtComment == null ? "" : txtComment.getText().toString());
        }

        /**
         * A group without a text view counts as not empty; true only when its view holds no
         * characters.
         */
        public boolean isEmpty() {
            return (txtComment != null? txtComment.getText().length() < 1 : false);
        }
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(this);
        // btnBack leaves the screen; btnConfirm is the footer button built in createFooterView.
        if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnConfirm) {
            // The dialog is dismissed on every outcome: in the cached branch below or in either
            // callback.
            Utils.showProgressDialog(this, "Submitting...");

            AnswerSurvey ansSurvey = new AnswerSurvey();
            ansSurvey.answers = new ArrayList<Answer>();

            // Walks the groups but reads questions by the same index, so both lists must have
            // equal length. A comment takes its answer from the group's EditText; every other type
            // takes it from the selection stored in qinfo, a free word once its EditText is copied
            // there.
            for (int idx = 0; idx < arrButtonGroup.size(); idx++) {
                QuestionInfoStruct qinfo = survayInfo.arrQuestions.get(idx);
                Answer ans = new Answer();

                ans.question = qinfo.iQuestionID;
                if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_FREEWORD) {
                    qinfo.strComment = arrButtonGroup.get(idx).getComment();
                }

                if (qinfo.iQuestionType == QuestionInfoStruct.QUESTION_TYPE_COMMENT) {
                    ButtonGroup group = arrButtonGroup.get(idx);
                    ans.answer = group.getComment();
                } else {
                    ans.answer = qinfo.getSelectedQuestion();
                }

                ansSurvey.answers.add(ans);
            }

            // send or save
            if (!NetworkUtils.checkNetWork(this)) {
                SurvaySendService.saveSurvayInfo(this, ansSurvey);
                Utils.dismissDialog();
                Utils.showLongToast(this, getString(R.string.text_data_cached));
                onBackPressed();
            } else {
                // The request runs asynchronously; the progress dialog stays up until
                // callbackSubmit answers.
                new ApiHelper(this, Config.BASE_URL)
                    .sendAnswer(survayInfo.iSurveyID, ansSurvey, callbackSubmit);
            }
        }
    }

    /**
     * On success the screen closes; on failure only the error is shown and the screen stays open,
     * with the answers still held in the questions, so the user can submit again.
     */
    private retrofit.Callback<Response> callbackSubmit = new retrofit.Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            Utils.dismissDialog();

            // The submit time is recorded only after the server accepts the answers.
            Utils.saveSubmitTime(FeedbackActivity.this);

            onBackPressed();
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();

            Utils.showError(FeedbackActivity.this, error);
        }
    };
}
