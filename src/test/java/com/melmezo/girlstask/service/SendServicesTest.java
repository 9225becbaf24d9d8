/*
 * Checks that the three send services upload the data cached while offline once the network comes
 * back. Each test first fills Realm or the "sampling" survey preferences. networkReturns then
 * switches the shadow network on, broadcasts the change, idles the main looper and runs every
 * service that was started, one at a time, through run. The assertions then read what the test
 * server recorded and what is left in Realm and Prefs. A second networkReturns call in most tests
 * shows that items already handled neither start their service again nor reach the server twice.
 */
package com.melmezo.girlstask.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melmezo.girlstask.AppTest;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.local.Answer;
import com.melmezo.girlstask.model.local.AnswerSurvey;
import com.melmezo.girlstask.model.realm.EventPhoto;
import com.melmezo.girlstask.model.realm.RealmReport;

import fieldserver.FieldServer;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendServicesTest extends AppTest {

    /** The network returns: the manifest's receivers get the broadcast; the services they start run. */
    private Set<String> networkReturns() {
        // The network must be up before the broadcast, so that receivers checking connectivity
        // when they get it see it online.
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches manifest receivers only when the main looper runs; without this
        // idle the started-service queue would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        // Each getNextStartedService call takes an intent off the shadow queue, so a later call
        // sees only services started after this one. Since the queue is read again after every
        // run, a service that starts another is handled in the same pass. The set holds short
        // names such as ".service.PhotoSendService".
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
            run(intent);
        }
        return started;
    }

    /**
     * Robolectric does not run the service's worker thread, so the service is built, created and
     * its onHandleIntent called on the test thread; all its work is done when run returns. Any
     * component that is neither the photo nor the report service is treated as SurvaySendService.
     */
    private void run(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (name.equals(PhotoSendService.class.getName())) {
            Robolectric.buildService(PhotoSendService.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(ReportSendService.class.getName())) {
            Robolectric.buildService(ReportSendService.class, intent).create().get().onHandleIntent(intent);
        } else {
            Robolectric.buildService(SurvaySendService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    /** A photo as ActiveFragment keeps it while offline. */
    private EventPhoto cachePhoto() throws Exception {
        // The temp file holds exactly five bytes, which is the length the photo test later reads
        // back from the server.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        EventPhoto photo = new EventPhoto();
        photo.setPath(file.getPath());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(photo);
        realm.commitTransaction();
        return photo;
    }

    /** A report as ReportFragment keeps it while offline. */
    private RealmReport cacheReport(int product, String quantity, long timeStamp) {
        RealmReport report = new RealmReport();
        // User 7, event 3, target "1" and type "1" are the same for every cached report; only
        // product, quantity and time stamp vary between calls.
        report.setUser(7);
        report.setEvent(3);
        report.setProduct(product);
        report.setQuantity(quantity);
        report.setTarget("1");
        report.setType("1");
        report.setTimeStamp(timeStamp);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(report);
        realm.commitTransaction();
        return report;
    }

    /**
     * Builds a survey with a single answer; answer is an Object, so the tests can send both a
     * String and an int.
     */
    private static AnswerSurvey survey(int question, Object answer) {
        AnswerSurvey survey = new AnswerSurvey();
        survey.answers = new ArrayList<>();
        Answer given = new Answer();
        given.question = question;
        given.answer = answer;
        survey.answers.add(given);
        return survey;
    }

    private int remaining(Class<? extends io.realm.RealmObject> clazz) {
        // Counts every stored object of the class in the default Realm, so a 0 means the service
        // deleted all the items it handled.
        return Realm.getDefaultInstance().where(clazz).findAll().size();
    }

    @Test
    public void photoServiceUploadsTheCachedPhotos() throws Exception {
        // The photo is uploaded under the check-in id, so a GPS fix and a check-in must come
        // first.
        setFix(45.7655, 4.8790);
        checkIn(loginToMain("anna", "secret7"));
        EventPhoto photo = cachePhoto();
        // A one-element array lets the anonymous receiver increment a counter that the test can
        // read afterwards.
        final int[] sent = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0]++;
            }
        }, new IntentFilter(PhotoSendService.PHOTO_ACTION));

        assertTrue(networkReturns().contains(".service.PhotoSendService"));
        assertTrue(photo.isUploaded());
        assertEquals(1, sent[0]);
        // The server keys photos by check-in id; the first photo stored there must be the five
        // bytes cachePhoto wrote.
        assertEquals(5, server.photos(Prefs.getIntProperty(app, R.string.checkInId)).get(0).length);
        // With nothing left to upload, a second network return no longer starts the photo service.
        assertFalse(networkReturns().contains(".service.PhotoSendService"));
    }

    @Test
    public void reportServiceSendsTheCachedReports() throws Exception {
        setFix(45.7655, 4.8790);
        checkIn(loginToMain("anna", "secret7"));
        // With no cached report, the report service is not started, so its start depends on cached
        // data and not only on the broadcast.
        assertFalse(networkReturns().contains(".service.ReportSendService"));
        cacheReport(11, "3", 2000);
        cacheReport(12, "4", 1000);

        assertTrue(networkReturns().contains(".service.ReportSendService"));
        assertEquals(0, remaining(RealmReport.class));
        // The stored total is 7, the sum of the two cached quantities 3 and 4.
        assertEquals(7, Prefs.getIntProperty(app, R.string.total));
        assertFalse(Prefs.getStringProperty(app, R.string.lastSubmitTime).isEmpty());
    }

    @Test
    public void surveyServiceSendsEachSavedSurveyOnce() throws Exception {
        // No check-in here: sending surveys needs only a logged-in user.
        loginToMain("anna", "secret7");
        SurvaySendService.saveSurvayInfo(app, survey(51, "smooth"));
        SurvaySendService.saveSurvayInfo(app, survey(54, 3));

        assertTrue(networkReturns().contains(".service.SurvaySendService"));
        // Survey id 5 is the event's survey; the server keeps one entry per submission, in the
        // order the surveys were saved.
        assertEquals(2, server.answers(5).size());
        assertEquals("smooth", server.answers(5).get(0).get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(3, server.answers(5).get(1).get(0).getAsJsonObject().get("answer").getAsInt());
        // After two saved surveys lastSendID is 1; the failure test shows it stays -1 while the
        // only save is unsent and becomes 0 once it is handled.
        assertEquals(1, Prefs.getIntProperty(app, R.string.lastSendID));

        // A second pass must not send the two surveys again, so the count stays at 2.
        networkReturns();
        assertEquals(2, server.answers(5).size());
    }

    @Test
    public void networkFailureKeepsItemsAndErrorAnswersDropThem() throws Exception {
        setFix(45.7655, 4.8790);
        checkIn(loginToMain("anna", "secret7"));
        EventPhoto photo = cachePhoto();
        cacheReport(11, "2", 1000);
        SurvaySendService.saveSurvayInfo(app, survey(51, "fine"));

        // The greedy pattern removes everything up to the last colon, so a URL ending in ":8080"
        // gives the port 8080.
        int port = Integer.parseInt(server.url().replaceFirst(".*:", ""));
        // With the server stopped every request fails, which is the network failure this test
        // needs.
        server.stop();
        try {
            networkReturns();
        } finally {
            // The new server runs on the same port even if networkReturns throws, so later
            // requests in this test still reach a server.
            server = new FieldServer(port);
        }
        // A failed request leaves the photo marked not uploaded and keeps the photo and the report
        // in Realm.
        assertFalse(photo.isUploaded());
        assertEquals(1, remaining(EventPhoto.class));
        assertEquals(1, remaining(RealmReport.class));
        assertEquals(-1, Prefs.getIntProperty(app, R.string.lastSendID));

        // The new server knows no session: every item gets an error answer and is dropped.
        networkReturns();
        assertEquals(0, remaining(EventPhoto.class));
        assertEquals(0, remaining(RealmReport.class));
        assertEquals(0, Prefs.getIntProperty(app, R.string.lastSendID));
        // The dropped survey's answer key is removed from the "sampling" preferences.
        assertNull(app.getSharedPreferences("sampling", 0).getString("answer0_0", null));
    }
}
