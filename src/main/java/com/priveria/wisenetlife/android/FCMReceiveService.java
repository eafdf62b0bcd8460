/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications, and only while the
 * push-notification preference is on. onMessageReceived logs the message and then takes one of two
 * paths: a notification payload goes to the title/body overload, and any other message goes to the
 * data-map overload. Both overloads get the NotificationManager, call NotificationAgent.setChannel
 * before posting, and build the Notification through Util.setNotification. The notification id is
 * an event constant, so a later message with the same id replaces the notification already shown.
 */
package com.priveria.wisenetlife.android;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priveria.libs.hbird.io.NotificationAgent;
import com.priveria.wisenetlife.android.common.Invariable;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.common.Util;

import java.util.Map;

public class FCMReceiveService extends FirebaseMessagingService {

    private static final String TAG = "FCMReceiveService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            if(SavePreferences.getPushNotification()){
                // The preference is read on every message, so switching it off suppresses all
                // further notifications without unregistering from FCM.
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }

        }

        // Otherwise handle the data payload.
        else{
            // This branch is reached only when there is no notification payload, so a message
            // carrying both kinds is shown from its title and body alone.
            if ( remoteMessage.getData() != null) {
                Log.d(TAG, "Message Data title : " + remoteMessage.getData().get("title"));
                Log.d(TAG, "Message Data body : " + remoteMessage.getData().get("body"));

                if(SavePreferences.getPushNotification()){
                    sendNotification(remoteMessage.getData());
                }
            }
        }
    }

    private void sendNotification(Map<String, String> data){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationAgent.setChannel(mNotificationManager);

        // The id depends on which key is present with a non-null value, and it is tested in this
        // order. A map holding both ChannelEvent and SystemEvent gets Event_Move, and a map
        // holding neither falls back to Event_Cloud.
        int eventId = 0;
        if(data.get("ChannelEvent") != null){
            eventId = Invariable.Event_Move;
        }else if(data.get("SystemEvent") != null) {
            eventId = Invariable.Event_System;
        }else{
            eventId = Invariable.Event_Cloud;
        }

        if(eventId != 0){
            mNotificationManager.notify(eventId, Util.setNotification(WisenetLifeApplication.getContext(), data, 0));
        }
    }

    private void sendNotification(String title, String body) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationAgent.setChannel(mNotificationManager);
        // Title/body notifications always use the Event_Move id, so they replace, and are replaced
        // by, notifications from ChannelEvent data messages.
        mNotificationManager.notify(Invariable.Event_Move, Util.setNotification(WisenetLifeApplication.getContext(), title, body, 0));

    }
}
