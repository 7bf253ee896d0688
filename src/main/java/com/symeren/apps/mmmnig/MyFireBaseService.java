/*
 * Turns each incoming Firebase message into a system notification and a stored row.
 * onMessageReceived takes the id and title from the data payload and the body from the
 * notification payload. If there is a notification payload, sendNotification shows it with a tap
 * action that opens NotisActivity. Every message is then written to nots_tb through
 * MySqliteDb.insNotis, stamped with the arrival time. NotisFragment later reads these rows back.
 */
package com.symeren.apps.mmmnig;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyFireBaseService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";

    ClassUtils cls=null;
    MySqliteDb sql=null;
    public MyFireBaseService() {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Both helpers are rebuilt for each message, so sendNotification relies on cls having been
        // set here first.
        cls=new ClassUtils(getApplicationContext());
        sql=new MySqliteDb(getApplicationContext());

            String notid="";
            String nottitle="";
            String notmsg="";

            cls.showLog("MyFirebaseMsgService    From: " + remoteMessage.getFrom());

            // Without a data payload, notid and nottitle stay "". Because nid is UNIQUE with ON
            // CONFLICT IGNORE, only the first of several such messages is stored.
            if (remoteMessage.getData().size() > 0)
            {
                cls.showLog("MyFirebaseMsgService    Message data payload: " + remoteMessage.getData());
                notid=remoteMessage.getData().get("nid").toString();
                nottitle=remoteMessage.getData().get("ntitle").toString();
            }

            // The stored message text comes only from the notification body. A data-only message
            // is saved with notmsg "" and shows nothing on screen.
            if (remoteMessage.getNotification() != null)
            {
                cls.showLog("MyFirebaseMsgService    Message Notification Body: " + remoteMessage.getNotification().getBody());
                notmsg=remoteMessage.getNotification().getBody();
                sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
            }

            // Milliseconds since the epoch, kept as a decimal string to match the VARCHAR ntime
            // column.
            String nottime=""+new Date().getTime();
            // Runs whether or not a notification was shown. A repeated nid is silently dropped by
            // the table's conflict rule.
            sql.insNotis(new NotisMe(notid,nottitle,notmsg,nottime));

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageTitle,String messageBody)
    {
        Intent intent = new Intent(this, NotisActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setLargeIcon(cls.getNoteLargIcon())
                .setSmallIcon(cls.getNoteSmalIcon())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(0x006400)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the one still on screen rather than
        // stacking.
        notificationManager.notify(0 , notificationBuilder.build());
    }
}
