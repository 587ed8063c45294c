/*
 * Restarts FDownloadService with a RESTART command when it receives the
 * ACTION.RESTART.FDownloadService broadcast; any other action is ignored.
 */
package com.belneTra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class RestartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION.RESTART.FDownloadService")) {
            Log.i( "000 FDownloadService", "ACTION.RESTART.FDownloadService " );
            // From Android O a background app must use startForegroundService, which obliges the
            // service to enter the foreground soon after starting; older versions use
            // startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent intent2 = new Intent(context, FDownloadService.class);
                intent2.putExtra("p_value", "RESTART");
                context.startForegroundService(intent2);
            } else {
                Intent intent2 = new Intent(context, FDownloadService.class);
                intent2.putExtra("p_value", "RESTART");
                context.startService(intent2);
            }
        }
    }
}
