/*
 * Checks the report tab and the survey. fillReport picks a product in ProductDialog, a target, a
 * face and a count through the views, and btnConfirm sends the report. The tests then check the
 * server total, the cached report when offline, and the order of the refusals. answerSurvey opens
 * FeedbackActivity, answers six questions with the different kinds of input, rebuilds the rows and
 * confirms. The tests then check the answers the server got, or the keys saved in the "sampling"
 * preferences when offline.
 */
package com.melmezo.girlstask.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.melmezo.girlstask.AppTest;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.RealmReport;
import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.ui.active.FeedbackActivity;
import com.melmezo.girlstask.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity openReportTab(boolean checkedIn) throws Exception {
        // The fix is set before login so that openReportTab(true) can check in.
        setFix(45.7655, 4.8790);
        MainActivity main = loginToMain("anna", "secret7");
        // Passing false opens the tab without a check-in, which the refusal test needs.
        if (checkedIn) {
            checkIn(main);
        }
        main.findViewById(R.id.tabReport).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /** Picks a product in ProductDialog, the target at the given spinner row, the second face and a count. */
    private void fillReport(MainActivity main, int productRow, String count) {
        main.findViewById(R.id.report_tv_product_choose).performClick();
        shadowOf(main.getMainLooper()).idle();
        // ProductDialog is a platform DialogFragment, so it lives in getFragmentManager and not in
        // the support manager; its rows are in the dialog's window, not in the main screen's
        // views.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("ProductDialog");
        RecyclerView rows = (RecyclerView) dialog.getDialog().findViewById(R.id.dialog_rv);
        // Without a layout pass the RecyclerView has no child rows to count or click.
        layOut(rows);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(productRow).performClick();
        shadowOf(main.getMainLooper()).idle();

        ((Spinner) main.findViewById(R.id.report_spinner)).setSelection(1);
        main.findViewById(R.id.report_btn_face_two).performClick();
        ((EditText) main.findViewById(R.id.report_edt_product_count)).setText(count);
        ((EditText) main.findViewById(R.id.txtFeedback)).setText("busy day");
        // The looper runs so that the updates posted by the clicks and text changes are applied
        // before the report is confirmed.
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void reportIsSentAndTheServerTotalShown() throws Exception {
        MainActivity main = openReportTab(true);
        fillReport(main, 1, "10");
        assertEquals("Black tea Leaf", text(main, R.id.report_tv_product_choose));
        main.findViewById(R.id.btnConfirm).performClick();
        // The server returns the running total: 10 after the first report, then 10 + 5 = 15 after
        // the second.
        waitFor(() -> text(main, R.id.report_tv_total_value).equals("10"));
        assertTrue(main.findViewById(R.id.lblSubmitTime).isShown());
        assertTrue(text(main, R.id.lblSubmitTime).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        // After a successful send the count is cleared and the product label goes back to its
        // prompt.
        assertEquals("", text(main, R.id.report_edt_product_count));
        assertEquals(main.getString(R.string.text_product), text(main, R.id.report_tv_product_choose));

        fillReport(main, 0, "5");
        main.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> text(main, R.id.report_tv_total_value).equals("15"));

        // The user leaves before the reply arrives: it is still stored.
        Prefs.clearPreferences(app, R.string.lastSubmitTime);
        fillReport(main, 0, "3");
        main.findViewById(R.id.btnConfirm).performClick();
        mainController.pause().stop().destroy();
        // The activity is destroyed before the reply, yet the total in Prefs still reaches 18,
        // that is 10 + 5 + 3.
        waitFor(() -> Prefs.getIntProperty(app, R.string.total) == 18);
        assertFalse(Prefs.getStringProperty(app, R.string.lastSubmitTime).isEmpty());
    }

    @Test
    public void offlineReportIsCachedWithItsTarget() throws Exception {
        MainActivity main = openReportTab(true);
        // Product row 2 is stored as product 13, with count 7 and the feedback text as its note.
        fillReport(main, 2, "7");
        setOnline(false);
        main.findViewById(R.id.btnConfirm).performClick();
        assertEquals(main.getString(R.string.text_data_cached), ShadowToast.getTextOfLatestToast());
        RealmResults<RealmReport> reports = Realm.getDefaultInstance().where(RealmReport.class).findAll();
        assertEquals(1, reports.size());
        assertEquals("7", reports.get(0).getQuantity());
        assertEquals("5", reports.get(0).getTarget());
        assertEquals("2", reports.get(0).getType());
        assertEquals(13, reports.get(0).getProduct());
        assertEquals("busy day", reports.get(0).getNote());
    }

    @Test
    public void reportRefusesWithoutProductCheckInOrCount() throws Exception {
        MainActivity main = openReportTab(false);
        // With nothing filled in, the first refusal asks for a product.
        main.findViewById(R.id.btnConfirm).performClick();
        assertEquals(main.getString(R.string.text_choose_product), ShadowToast.getTextOfLatestToast());

        fillReport(main, 0, "4");
        // With product and count filled but no check-in, the check-in refusal comes next.
        main.findViewById(R.id.btnConfirm).performClick();
        assertEquals(main.getString(R.string.text_check_in), ShadowToast.getTextOfLatestToast());

        // Setting checkInId directly passes the check-in check without a server call, so only the
        // empty count is left to refuse.
        Prefs.setIntProperty(app, R.string.checkInId, 1);
        ((EditText) main.findViewById(R.id.report_edt_product_count)).setText("");
        main.findViewById(R.id.btnConfirm).performClick();
        assertEquals(main.getString(R.string.msg_require_candidate), ShadowToast.getTextOfLatestToast());
        // No refused tap cached a report or changed the shown total.
        assertEquals(0, Realm.getDefaultInstance().where(RealmReport.class).findAll().size());
        assertEquals("0", text(main, R.id.report_tv_total_value));
    }

    /** Opens FeedbackActivity from the survey button and answers every question as a user would. */
    private FeedbackActivity answerSurvey(MainActivity main) {
        main.findViewById(R.id.btnSurvey).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FeedbackActivity survey = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ListView list = (ListView) survey.findViewById(R.id.lstView);
        layOut(list);
        // Seven rows are laid out; only the first six get answers.
        assertEquals(7, list.getChildCount());
        ((EditText) list.getChildAt(0).findViewById(R.id.txtComment)).setText("smooth taste");
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.layoutButton)).getChildAt(1).performClick();
        ViewGroup multiple = (ViewGroup) list.getChildAt(2).findViewById(R.id.layoutButton);
        multiple.getChildAt(0).performClick();
        // In row 2 two buttons are pressed; the chosen options are sent joined by '#', for example
        // "Green#Mint".
        multiple.getChildAt(2).performClick();
        list.getChildAt(3).findViewById(R.id.btnEm4).performClick();
        // Row 3 sends the pressed face number as text, "4"; row 4 sends "No".
        list.getChildAt(4).findViewById(R.id.btnNo).performClick();
        ((EditText) list.getChildAt(5).findViewById(R.id.txtComment)).setText("More mint please");
        // Rows scrolled out of sight and back are built anew.
        list.invalidateViews();
        // The rows are rebuilt before confirming, so the answers must be kept outside the row
        // views to survive.
        layOut(list);
        survey.findViewById(R.id.btnConfirm).performClick();
        return survey;
    }

    @Test
    public void surveyAnswersReachTheServerAndTheTimeShows() throws Exception {
        MainActivity main = openReportTab(true);
        FeedbackActivity survey = answerSurvey(main);
        // The survey screen finishes only after the server reply.
        waitFor(() -> survey.isFinishing());
        assertEquals(1, server.answers(5).size());
        JsonArray answers = server.answers(5).get(0);
        String[] expected = {"smooth", "Black", "Green#Mint", "4", "No", "More mint please"};
        assertEquals(expected.length, answers.size());
        for (int i = 0; i < expected.length; i++) {
            // Question ids run from 51 to 56 in row order.
            assertEquals(51 + i, answers.get(i).getAsJsonObject().get("question").getAsInt());
            assertEquals(expected[i], answers.get(i).getAsJsonObject().get("answer").getAsString());
        }

        // Pausing and resuming lets the main screen show the stored survey time in its label.
        mainController.pause().resume();
        assertFalse(Utils.getSubmitTime(app).isEmpty());
        assertEquals(Utils.getSubmitTime(app), text(main, R.id.lblSurveyTime));
    }

    @Test
    public void offlineSurveyIsSavedForLater() throws Exception {
        MainActivity main = openReportTab(true);
        setOnline(false);
        FeedbackActivity survey = answerSurvey(main);
        assertTrue(survey.isFinishing());
        // Offline, the screen finishes at once without a progress dialog and shows the cached-data
        // toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.text_data_cached), ShadowToast.getTextOfLatestToast());
        // One saved survey sets lastRegisterID to 1; its rows are saved under question0_N and
        // answer0_N keys, so the first question is 51.
        assertEquals(1, Prefs.getIntProperty(app, R.string.lastRegisterID));
        SharedPreferences saved = app.getSharedPreferences("sampling", 0);
        assertEquals(51, saved.getInt("question0_0", 0));
        assertEquals("smooth", saved.getString("answer0_0", null));
        assertEquals("Green#Mint", saved.getString("answer0_2", null));
        // The unanswered seventh row is stored with question 0; the default -1 would show if the
        // key were missing.
        assertEquals(0, saved.getInt("question0_6", -1));
        assertTrue(server.answers(5).isEmpty());
    }
}
