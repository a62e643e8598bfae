package brivinia.praise.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import brivinia.praise.Activity.BookMarkActivity;
import brivinia.praise.R;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "Notification Message data: " + remoteMessage.getData());

        // Reads the "loc" and "threshold" data keys. A missing key is concatenated as the text
        // "null".
        sendNotification(
                remoteMessage.getData().get("loc")+
                        this.getResources().getString(R.string.notification_part1)+
                        remoteMessage.getData().get("threshold")+
                        this.getResources().getString(R.string.notification_part2));
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    //create and send notification
    private void sendNotification(String messageText) {
        //intent for routing
        Intent intent = new Intent(this, BookMarkActivity.class);
        // CLEAR_TOP brings an existing BookMarkActivity to the front and finishes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int num = new Random().nextInt(9000000) + 1000000;
        // FLAG_ONE_SHOT lets this PendingIntent be used only once. Its own request code (num) keeps
        // it apart from other notifications' PendingIntents, so each one opens the bookmarks.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, num /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        //build notification
        // nextInt(9000000) gives 0 to 8999999. Adding 1000000 gives 1000000 to 9999999, always
        // seven digits. The same number is used as the request code and the notification id; all
        // notifications share one channel.
        String CHANNEL_ID = "bookmark_threshold";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.theme2_logo)
                        .setContentText(messageText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification posts only to a channel that has been created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is random, so a new notification normally appears next to earlier ones instead of
        // replacing them.
        notificationManager.notify(num, notificationBuilder.build());
    }
}
