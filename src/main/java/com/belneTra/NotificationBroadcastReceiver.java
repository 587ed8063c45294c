/*
 * Posts a high-importance, head-up notification for each broadcast it receives, taking the title
 * and message from the intent's extras. Each call first makes sure the NetFile_HeadUp channel
 * exists. It then builds the notification on that channel with NetFileApp's main PendingIntent as
 * the tap action and a full-screen intent to MainTabNew.
 */
package com.belneTra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	// Important Info 알림채널 (High 레벨로 위에서 아래로 내려오게 함)
	private void createHeadUpChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 오레오 Only
			NotificationChannel notificationChannel = new NotificationChannel(
					"NetFile_HeadUp", "NetFile Down Service",
					NotificationManager.IMPORTANCE_HIGH);
			// Register the channel with the system. You can't change the
			// importance or other notification behaviors after this.

			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			// 중요 알림을 위한 채널생성
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 중요 정보를 위한 알림채널 생성
		createHeadUpChannel(context);
		// The intent must carry extras, since getExtras() is used without a check; a missing title
		// or message key gives null text.
		String title = intent.getExtras().getString("title");
		String message = intent.getExtras().getString("message");

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NetFile_HeadUp")
						.setSmallIcon(R.drawable.icon_16)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
					    .setCategory("msg")
						.setContentIntent(NetFileApp.mainPendingIntent)
						.setAutoCancel(true);
		// Besides the tap action, a full-screen intent to MainTabNew is attached; its intent
		// carries no extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context , 0, new Intent(context, MainTabNew.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setFullScreenIntent(pendingIntent, true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// The fixed id 123 makes each new broadcast replace the previous head-up notification
		// rather than add another.
		notificationManager.notify(123, builder.build());
	}
}
