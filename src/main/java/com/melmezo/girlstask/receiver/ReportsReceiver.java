/*
 * When a broadcast arrives and the network check passes, starts ReportSendService if Realm holds
 * at least one RealmReport. Every stored report counts, since RealmReport has no uploaded flag.
 */
package com.melmezo.girlstask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmezo.girlstask.model.realm.RealmReport;
import com.melmezo.girlstask.service.ReportSendService;
import com.melmezo.girlstask.utils.NetworkUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class ReportsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.checkNetWork(context)){
            Realm realm = Realm.getDefaultInstance();
            // Closing the Realm on each branch releases the default instance opened here before
            // returning.
            RealmResults<RealmReport> realmReports = realm.where(RealmReport.class).findAll();
            if (realmReports != null && !realmReports.isEmpty()) {
                realm.close();
                context.startService(new Intent(context, ReportSendService.class));
            }else {
                realm.close();
            }


        }
    }
}
