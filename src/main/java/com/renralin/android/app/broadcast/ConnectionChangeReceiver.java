/*
 * Ties NewMessageService to connectivity. On every connectivity broadcast it starts the service if
 * any network is active. With no network it stops the service and cancels any alarm aimed at that
 * service.
 */
package com.renralin.android.app.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renralin.android.app.service.NewMessageService;

/**
 * 通知网络状态变化
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, which selects the stop branch.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        Intent serviceIntent = new Intent(context, NewMessageService.class);
        // Any non-null network starts the service, even one still connecting. Calling startService
        // on a running service only sends it another start command.
        if (activeNetInfo != null) {
            context.startService(serviceIntent);
            System.out.println("开启服务");
        } else {
            context.stopService(serviceIntent);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, NewMessageService.class);
            // cancel removes only alarms whose PendingIntent matches this one: same service
            // component, request code 0, extras ignored.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    alarmIntent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }

}
