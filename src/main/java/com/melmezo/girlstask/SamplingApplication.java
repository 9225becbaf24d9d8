/*
 * Sets up process-wide state once when the app starts: crash reporting, two counters seeded on the
 * first launch, and the default Realm configuration. It then keeps itself in a static field for
 * code that has no Context, such as EventParser writing to Prefs.
 */
package com.melmezo.girlstask;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.melmezo.girlstask.api.response.SurveyInfoStruct;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SamplingApplication extends Application {
    private static SamplingApplication instance;
    public static SurveyInfoStruct surveyInfo;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // The flag reads false only until it has been stored, because getBooleanProperty defaults
        // to false, so the counters are seeded once and are not reset here on later launches.
        boolean bInited = Prefs.getBooleanProperty(this, R.string.initSurvayFlag);
        if (!bInited) {
            Prefs.setBooleanProperty(this, R.string.initSurvayFlag, true);

            Prefs.setIntProperty(this, R.string.lastRegisterID, 0);
            Prefs.setIntProperty(this, R.string.lastSendID, -1);
        }

        // When the schema does not match, the local database is deleted instead of migrated, so
        // stored rows can be lost after a model change.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this).name(getString(R.string.realm_name)).deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // The instance is assigned last, so getInstance returns null until onCreate reaches this
        // point.
        instance = this;
    }

    public static SamplingApplication getInstance(){
        return instance;
    }
}
