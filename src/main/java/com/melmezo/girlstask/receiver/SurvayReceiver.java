/*
 * On each broadcast, starts SurvaySendService whenever NetworkUtils.checkNetWork reports a
 * connection, without checking whether any survey data is stored.
 */
package com.melmezo.girlstask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmezo.girlstask.service.SurvaySendService;
import com.melmezo.girlstask.utils.NetworkUtils;

public class SurvayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.checkNetWork(context))
            context.startService(new Intent(context, SurvaySendService.class));
    }
}
