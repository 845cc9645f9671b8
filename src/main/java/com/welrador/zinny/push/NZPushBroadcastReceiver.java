/*
 * Shows an incoming push message as a system notification. onReceive turns the intent into an
 * NZPushMessage. When the message carries a big picture URL, it downloads the picture first and
 * calls handlePushMessage from the download callbacks; otherwise it calls handlePushMessage
 * directly. handlePushMessage builds the notification with the API the running Android version
 * offers, may swap in a custom themed layout, applies the message's own sound and vibration, and
 * posts it under the message's notification ID. Exceptions in both methods are logged rather than
 * propagated.
 */
package com.welrador.zinny.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.ImageDownloader;
import com.welrador.zinny.util.ResourceUtil;

/**
 * Push 메시지 수신을 위한 BroadcastReceiver 클래스
 * <p/>
 * <div class="ko"> 메시지 수신 시 Push 메시지를 표시한다. </div>
 *
 * @see NZPushMessage
 */
public class NZPushBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NZPushBroadcastReceiver";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This catch covers parsing and starting the download; exceptions raised later inside the
        // callbacks are caught by handlePushMessage itself.
        try {

            final NZPushMessage pushMessage = NZPushMessage.getPushMessage(context, intent);
            // With a big picture URL, the notification is posted only from a download callback;
            // failure and cancellation still post it without the picture. goAsync keeps the
            // broadcast alive until a callback has posted it.
            if (!TextUtils.isEmpty(pushMessage.getBigPictureUrl())) {
                ImageDownloader.initialize(context);
                // After goAsync, each callback that ends the load calls finish once after posting;
                // if none did, the broadcast would stay pending until the system times it out.
                final PendingResult pendingResult = goAsync();
                ImageDownloader.downloadImage(pushMessage.getBigPictureUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Only logs; nothing is posted when loading starts.
                        NZLog.d(TAG, "onLoadingStarted: " + imageUri);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        NZLog.d(TAG, "onLoadingFailed: " + failReason);
                        handlePushMessage(context, pushMessage, null);
                        pendingResult.finish();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        NZLog.d(TAG, "onLoadingComplete: " + bitmap);
                        // The bitmap is shown as BigPictureStyle only on Jelly Bean and later;
                        // older devices post the notification without it.
                        handlePushMessage(context, pushMessage, bitmap);
                        pendingResult.finish();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        NZLog.d(TAG, "onLoadingCancelled: " + s);
                        handlePushMessage(context, pushMessage, null);
                        pendingResult.finish();
                    }
                });

            } else {
                // Here the notification is posted inside onReceive itself, so getPendingResult is
                // still non-null when handlePushMessage reaches its result code step.
                handlePushMessage(context, pushMessage, null);
            }

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * TargetApi only silences lint about the Jelly Bean calls; the SDK_INT checks inside keep them
     * from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handlePushMessage(Context context, NZPushMessage pushMessage, Bitmap bigPicture) {
        NZLog.d(TAG, "handlePushMessage: " + pushMessage);

        if (context == null || pushMessage == null) {
            return;
        }

        try {
            int notificationId = pushMessage.getNotificationId();
            PendingIntent appPendingIntent = pushMessage.getAppPendingIntent();
            CharSequence ticker = pushMessage.getTicker();
            CharSequence contentTitle = pushMessage.getContentTitle();
            CharSequence contentText = pushMessage.getContentText();
            int iconId = pushMessage.getIconId();
            Bitmap largeIconBitmap = pushMessage.getLargeIcon();
            Uri notificationSound = pushMessage.getSoundUri();
            long[] vibratePattern = pushMessage.getVibratePattern();
            // One timestamp feeds both setWhen and the time text of the themed layout, so the two
            // always show the same moment.
            long when = System.currentTimeMillis();

            Notification notification;
            // There are three paths. Honeycomb up to, but not including, Jelly Bean uses
            // Notification.Builder with getNotification. Jelly Bean and later add the big picture
            // and PRIORITY_MAX and use build. Older devices use NotificationCompat.Builder without
            // picture or priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(appPendingIntent);
                builder.setTicker(ticker);
                builder.setSmallIcon(iconId);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                builder.setContentTitle(contentTitle);
                builder.setContentText(contentText);
                builder.setWhen(when);
                // Default sound and vibration are set first; the message's own sound and vibrate
                // values replace them below on the built Notification.
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                // e.g. on API 16 with a downloaded bitmap the expanded notification shows the
                // picture; on API 11 to 15 the bitmap is ignored.
                if (bigPicture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                    bigPictureStyle.bigPicture(bigPicture);
                    builder.setStyle(bigPictureStyle);
                    NZLog.i(TAG, "Set BigPictureStyle");
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // PRIORITY_MAX ranks this notification above lower priority ones in the
                    // notification shade.
                    builder.setPriority(Notification.PRIORITY_MAX);
                    notification = builder.build();
                } else {
                    // getNotification is the pre-Jelly Bean name of build on Notification.Builder.
                    notification = builder.getNotification();
                }
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentIntent(appPendingIntent);
                builder.setTicker(ticker);
                builder.setSmallIcon(iconId);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                builder.setContentTitle(contentTitle);
                builder.setContentText(contentText);
                builder.setWhen(when);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                notification = builder.build();
            }

            NZPushMessage.NZPushTheme theme = pushMessage.getTheme();
            // Any theme other than DEFAULT replaces the builder's layout with a custom RemoteViews
            // layout. GRAY also recolors it; other themes keep the layout's own colors.
            if (theme != NZPushMessage.NZPushTheme.DEFAULT) {
                String packageName = context.getPackageName();
                RemoteViews remoteViews = new RemoteViews(packageName, R.layout.zinny_sdk_notification);
                // The root view gets the same click PendingIntent as the builder's content intent,
                // so tapping the custom layout opens the same target.
                remoteViews.setOnClickPendingIntent(R.id.zinny_sdk_notification, appPendingIntent);

                // The layout's icon uses the message's large icon bitmap when there is one and
                // falls back to the small icon resource.
                if (largeIconBitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.zinny_sdk_notification_icon, largeIconBitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.zinny_sdk_notification_icon, iconId);
                }

                remoteViews.setTextViewText(R.id.zinny_sdk_notification_title, contentTitle);
                remoteViews.setTextViewText(R.id.zinny_sdk_notification_content, contentText);

                // The format comes from a string resource and is applied to the same when value;
                // e.g. a format of kk:mm shows 14:05.
                String timeFormat = ResourceUtil.getString(context, R.string.zinny_sdk_notification_time_format);
                String timeString = DateFormat.format(timeFormat, when).toString();
                remoteViews.setTextViewText(R.id.zinny_sdk_notification_time, timeString);

                if (theme == NZPushMessage.NZPushTheme.GRAY) {
                    // RemoteViews can only invoke view methods by name, so the root background is
                    // set through a named setBackgroundColor call.
                    remoteViews.setInt(R.id.zinny_sdk_notification, "setBackgroundColor",
                            ResourceUtil.getColor(context, R.color.zinny_sdk_notification_gray_bg));

                    remoteViews.setTextColor(R.id.zinny_sdk_notification_title,
                            ResourceUtil.getColor(context, R.color.zinny_sdk_notification_gray_title_text));
                    remoteViews.setTextColor(R.id.zinny_sdk_notification_content,
                            ResourceUtil.getColor(context, R.color.zinny_sdk_notification_gray_content_text));
                    remoteViews.setTextColor(R.id.zinny_sdk_notification_time,
                            ResourceUtil.getColor(context, R.color.zinny_sdk_notification_gray_time_text));
                }

                // The layout is assigned after building, so it replaces the standard collapsed
                // layout the builder produced.
                notification.contentView = remoteViews;
            }

            // Clearing DEFAULT_SOUND is needed because, while that flag is set, the system plays
            // the default sound instead of notification.sound.
            if (notificationSound != null) {
                notification.sound = notificationSound;
                notification.defaults &= ~Notification.DEFAULT_SOUND;
            }

            // The same rule applies to vibration: a non-empty pattern clears DEFAULT_VIBRATE, and
            // an empty pattern keeps the default vibration.
            if (vibratePattern.length >= 1) {
                notification.vibrate = vibratePattern;
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            }

            // AUTO_CANCEL removes the notification when it is tapped, and SHOW_LIGHTS allows the
            // LED. OR-ing keeps any flags the builder already set.
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same notificationId replaces the earlier notification with
            // that ID instead of adding a second one.
            manager.notify(notificationId, notification);

            // After goAsync the receiver holds no result to set; the download callbacks finish it.
            if (getPendingResult() != null) {
                setResultCode(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
}
