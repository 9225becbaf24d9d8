/*
 * Sends queued reports from Realm to the server, oldest first, and deletes each record once it has
 * been handled. Each report is copied into a plain Report for the request. Each server reply
 * overwrites the stored last-submit time and total. A network-kind Retrofit failure closes Realm
 * and stops with the rest still queued. Any other Retrofit failure deletes that report unsent.
 */
package com.melmezo.girlstask.service;

import android.app.IntentService;
import android.content.Intent;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.ReportResponse;
import com.melmezo.girlstask.model.local.Report;
import com.melmezo.girlstask.model.realm.RealmReport;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import retrofit.RetrofitError;

public class ReportSendService extends IntentService {
    private Realm realm;
    /**
     * The report in progress. The catch block reads it to delete the record when the error is not
     * a network one.
     */
    private RealmReport realmReport;

    public ReportSendService() {
        super(ReportSendService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        realm=Realm.getDefaultInstance();
        RealmList<RealmReport> localReports=getLocalList();
        for(int i=0;i<localReports.size();i++){
            try{
                realmReport=localReports.get(i);
                // Values are copied out of the managed Realm object into a plain Report, which is
                // the type sendReportSync takes.
                Report report=new Report();
                report.user=realmReport.getUser();
                report.event=realmReport.getEvent();
                report.quantity=realmReport.getQuantity();
                report.target=realmReport.getTarget();
                report.note=realmReport.getNote();
                report.type=realmReport.getType();
                report.brief_opened=realmReport.isBrief_opened();
                report.product= realmReport.getProduct();

                int checkInId=Prefs.getIntProperty(ReportSendService.this,R.string.checkInId);
                ReportResponse reportResponse = new ApiHelper(ReportSendService.this, Config.BASE_URL).sendReportSync(checkInId, report);
                // Both preferences are overwritten on every successful send, so only the last
                // reply's values remain.
                Prefs.setStringProperty(this, R.string.lastSubmitTime, reportResponse.lastSubmit);
                Prefs.setIntProperty(this, R.string.total, reportResponse.total);

                realm.beginTransaction();
                realmReport.removeFromRealm();
                realm.commitTransaction();
            }catch (RetrofitError ex){
                if (ex.getKind() == RetrofitError.Kind.NETWORK) {
                    realm.close();
                    stopSelf();
                    return;
                }else{
                    realm.beginTransaction();
                    realmReport.removeFromRealm();
                    realm.commitTransaction();
                }
            }
        }
        realm.close();
    }

    private RealmList<RealmReport> getLocalList(){
        // Sorting on timeStamp sends reports in the order they were saved. The copy keeps the
        // walked list fixed while records are removed.
        RealmResults<RealmReport> reports=realm.where(RealmReport.class).findAllSorted("timeStamp");
        RealmList<RealmReport> localReports=new RealmList<>();
        localReports.addAll(reports);
        return localReports;
    }

}
