/*
 * Checks the main screen after login: the event's products, locations and survey loaded into Realm
 * and SamplingApplication, switching from the task tab to the report tab, the brief links opening
 * the PDF viewer and the video player, logout, and the checks the login form makes. Each test logs
 * in through loginToMain from AppTest against its test server, then reads views, Prefs and the
 * intents the shadow activity recorded.
 */
package com.melmezo.girlstask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melmezo.girlstask.AppTest;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.SamplingApplication;
import com.melmezo.girlstask.model.realm.EventLocation;
import com.melmezo.girlstask.model.realm.EventProduct;
import com.melmezo.girlstask.ui.auth.LoginActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class MainScreenTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenLoadsTheEventIntoEveryTab() throws Exception {
        MainActivity main = loginToMain("anna", "secret7");
        assertEquals("Offer the new teas to shoppers and count the samples you hand out.", text(main, R.id.lblTask));
        assertTrue(main.findViewById(R.id.lblTask).isShown());

        Realm realm = Realm.getDefaultInstance();
        // The event has three products, three locations and survey 5, the survey id the other
        // tests read server answers under.
        assertEquals(3, realm.where(EventProduct.class).findAll().size());
        assertEquals(3, realm.where(EventLocation.class).findAll().size());
        assertEquals(5, SamplingApplication.surveyInfo.iSurveyID);

        main.findViewById(R.id.tabReport).performClick();
        // The tab switch happens through a fragment transaction, so the looper must run before the
        // report views can be found.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.report_tv_objective_value).isShown());
        // Only one tab shows at a time: the task label is hidden once the report tab is open.
        assertFalse(main.findViewById(R.id.lblTask).isShown());
        assertEquals("120", text(main, R.id.report_tv_objective_value));
        // Before any report the objective shows 120 and the total shows 0.
        assertEquals("0", text(main, R.id.report_tv_total_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewSurvey).getVisibility());
    }

    @Test
    public void userWithoutEventSeesNoTask() throws Exception {
        MainActivity main = loginToMain("bea", "secret8");
        // A user with no event gets the no-task message, no products in Realm and no survey info.
        assertEquals(main.getString(R.string.msg_no_task), text(main, R.id.lblTask));
        assertEquals(0, Realm.getDefaultInstance().where(EventProduct.class).findAll().size());
        assertNull(SamplingApplication.surveyInfo);
    }

    @Test
    public void briefOpensThePdfAndTheVideo() throws Exception {
        MainActivity main = loginToMain("anna", "secret7");
        main.findViewById(R.id.btnPDFLink).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        // The PDF button passes the link as the "link" extra and records in Prefs that the brief
        // was opened.
        assertEquals("https://media.example/brief.pdf", pdf.getStringExtra("link"));
        assertTrue(Prefs.getBooleanProperty(app, R.string.briefOpened));

        // The viewer is built from the exact intent the main screen started, so it reads the same
        // extra.
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, pdf).setup().get();
        WebView web = (WebView) viewer.findViewById(R.id.webPdf);
        // The PDF link is loaded into the WebView as the value of a url= parameter; only the end
        // of the URL is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=https://media.example/brief.pdf"));
        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());

        main.findViewById(R.id.btnVideoLink).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        ShadowVideoView shadowVideo = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("https://media.example/brief.mp4", shadowVideo.getVideoURIString());
        // The player starts the video as soon as it opens.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        MainActivity main = loginToMain("anna", "secret7");
        main.findViewById(R.id.btnLogout).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout empties the token, removes the event id and sets login_out, then finishes the
        // main screen and opens the login screen.
        assertEquals("", Prefs.getStringProperty(app, R.string.token_key));
        assertFalse(Prefs.contains(app, R.string.eventId));
        assertTrue(Prefs.getBooleanProperty(app, R.string.login_out));
    }

    @Test
    public void loginFormRefusesOfflineAndEmptyInput() {
        setOnline(false);
        // The network is checked before the fields: valid input still gets the network error while
        // offline.
        LoginActivity activity = typeLogin("anna", "secret7");
        assertEquals(activity.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        activity = typeLogin("", "secret7");
        assertEquals(activity.getString(R.string.msg_require_username), ShadowToast.getTextOfLatestToast());
        activity = typeLogin("anna", "");
        assertEquals(activity.getString(R.string.msg_require_password), ShadowToast.getTextOfLatestToast());
        // After failed checks the login screen stays open and no token is stored.
        assertFalse(activity.isFinishing());
        assertEquals("", Prefs.getStringProperty(app, R.string.token_key));
    }
}
