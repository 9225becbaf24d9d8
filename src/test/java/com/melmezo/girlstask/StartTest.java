/*
 * Tests of app start and login against the FieldServer: counter seeding in the Application, the
 * login form on a fresh install, the jump to MainActivity when a token is stored, and both an
 * accepted and a refused login.
 */
package com.melmezo.girlstask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.ui.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startSeedsCountersOnceAndShowsTheLoginForm() {
        // A fresh install has lastRegisterID seeded to 0 and lastSendID to -1.
        assertEquals(0, Prefs.getIntProperty(app, R.string.lastRegisterID));
        assertEquals(-1, Prefs.getIntProperty(app, R.string.lastSendID));
        Prefs.setIntProperty(app, R.string.lastSendID, 4);
        // Running onCreate again keeps the 4 written above, so seeding does not overwrite a stored
        // value.
        app.onCreate();
        assertEquals(4, Prefs.getIntProperty(app, R.string.lastSendID));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btnLogin).isShown());
        assertFalse(activity.isFinishing());
        // With no token stored the form stays and no other screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedTokenForwardsToMainActivity() {
        // Any stored token, here "abc", makes LoginActivity forward at once, with no server reply
        // awaited.
        Prefs.setStringProperty(app, R.string.token_key, "abc");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensMainActivity() throws Exception {
        final LoginActivity activity = typeLogin("anna", "secret7");
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's reply for this user is saved to Prefs: user id 7, event id 3, the typed
        // name and a 32-character token.
        assertEquals(7, Prefs.getIntProperty(app, R.string.userId));
        assertEquals(3, Prefs.getIntProperty(app, R.string.eventId));
        assertEquals("anna", Prefs.getStringProperty(app, R.string.userName));
        assertEquals(32, Prefs.getStringProperty(app, R.string.token_key).length());
    }

    @Test
    public void refusedLoginKeepsTheScreenAndShowsTheServerError() throws Exception {
        final LoginActivity activity = typeLogin("anna", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's "detail" text, as Utils.showError picks for an HTTP
        // error.
        assertEquals("Unable to log in with provided credentials.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("wrong", ((TextView) activity.findViewById(R.id.txtPassword)).getText().toString());
        // No token is stored after a refusal.
        assertEquals("", Prefs.getStringProperty(app, R.string.token_key));
    }
}
