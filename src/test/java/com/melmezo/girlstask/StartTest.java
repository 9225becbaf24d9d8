package com.melmezo.girlstask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melmezo.girlstask.ui.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsLoginForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(activity.findViewById(R.id.btnLogin));
        assertEquals(-1, Prefs.getIntProperty(RuntimeEnvironment.getApplication(), R.string.lastSendID));
    }
}
