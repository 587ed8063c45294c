/*
 * Receives Firebase Cloud Messaging messages and turns each data payload into a link notification
 * through NetFileApp.showLinkNotification.
 */
package com.belneTra;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class NetfileFCMService extends FirebaseMessagingService {

    public NetfileFCMService() {
    }
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// 메시지 수신
		remoteMessage.getFrom();
		// Keys missing from the data payload come back null and are passed on as null.
		Map<String, String> data = remoteMessage.getData();
		String title = data.get("TITLE");
		String message = data.get("MSG");
		String linkUrl =  data.get("LINKURL");
		showNotification(getApplicationContext(), title, message, linkUrl);
	}

	private void showNotification(Context context, String title, String message,String linkurl)
	{
		// Picks an id from 0 to 9, so a message drawing an id already showing replaces that
		// notification.
		int notificationId = (new Random()).nextInt(10);
		NetFileApp.showLinkNotification(notificationId, title,message,linkurl);
	}

}
