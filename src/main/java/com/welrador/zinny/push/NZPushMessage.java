package com.welrador.zinny.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * A push message read from the extras of a GCM push intent (all values are strings):
 * <ul>
 * <li>title: the notification's title</li>
 * <li>message: its text</li>
 * <li>ticker: the ticker text (the title when not given)</li>
 * <li>notificationId: an int; a message with the id of an earlier one replaces it (0 when not given)</li>
 * <li>bigPictureUrl: a picture shown in the expanded notification</li>
 * <li>sound: a sound URI (the default sound when not given)</li>
 * <li>vibrate: comma-separated millis, e.g. "0,300,200,300" (the default vibration when not given)</li>
 * <li>theme: a {@link NZPushTheme} name (DEFAULT when not given or unknown)</li>
 * </ul>
 * The notification opens the app's launch activity and shows the app's icon.
 */
public class NZPushMessage {

    private static final String TAG = "NZPushMessage";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TICKER = "ticker";
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_BIG_PICTURE_URL = "bigPictureUrl";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_THEME = "theme";

    /**
     * Notification look: DEFAULT is the system's; any other theme uses the SDK's layout.
     */
    public enum NZPushTheme {
        DEFAULT, GRAY
    }

    private int notificationId;
    private PendingIntent appPendingIntent;
    private CharSequence ticker;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private int iconId;
    private String bigPictureUrl;
    private Uri soundUri;
    private long[] vibratePattern = new long[0];
    private NZPushTheme theme = NZPushTheme.DEFAULT;

    private NZPushMessage() {
    }

    /**
     * Builds the message from the intent's string extras and the app's own launch activity and
     * icon. A notificationId or vibrate value that is not a number throws NumberFormatException
     * out of this method.
     */
    public static NZPushMessage getPushMessage(Context context, Intent intent) {
        NZPushMessage message = new NZPushMessage();
        message.contentTitle = intent.getStringExtra(KEY_TITLE);
        message.contentText = intent.getStringExtra(KEY_MESSAGE);
        String ticker = intent.getStringExtra(KEY_TICKER);
        // A missing or empty ticker falls back to the title, which may itself be null.
        message.ticker = TextUtils.isEmpty(ticker) ? message.contentTitle : ticker;

        String notificationId = intent.getStringExtra(KEY_NOTIFICATION_ID);
        if (!TextUtils.isEmpty(notificationId)) {
            // Surrounding spaces are allowed, so " 7 " gives 7. Without the extra the id stays 0,
            // so such messages all share id 0.
            message.notificationId = Integer.parseInt(notificationId.trim());
        }

        message.bigPictureUrl = intent.getStringExtra(KEY_BIG_PICTURE_URL);

        String sound = intent.getStringExtra(KEY_SOUND);
        if (!TextUtils.isEmpty(sound)) {
            message.soundUri = Uri.parse(sound);
        }

        String vibrate = intent.getStringExtra(KEY_VIBRATE);
        if (!TextUtils.isEmpty(vibrate)) {
            // The split drops trailing empty strings, so "0,300," gives two entries. An empty
            // entry in the middle, as in "1,,2", fails to parse.
            String[] millis = vibrate.split(",");
            // "0,300,200,300" becomes {0, 300, 200, 300}: wait 0, vibrate 300, pause 200, vibrate
            // 300.
            message.vibratePattern = new long[millis.length];
            for (int i = 0; i < millis.length; i++) {
                message.vibratePattern[i] = Long.parseLong(millis[i].trim());
            }
        }

        String theme = intent.getStringExtra(KEY_THEME);
        // The match ignores case, so "gray" selects GRAY. A null or unknown name matches nothing
        // and leaves DEFAULT.
        for (NZPushTheme value : NZPushTheme.values()) {
            if (value.name().equalsIgnoreCase(theme)) {
                message.theme = value;
            }
        }

        // This is 0 when the application declares no icon.
        message.iconId = context.getApplicationInfo().icon;

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launcher activity has no launch intent, and the pending intent then stays
        // null.
        if (launchIntent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists only from API 23. Android 12 and later refuse a PendingIntent
            // that states neither immutable nor mutable.
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every message share and update one
            // PendingIntent.
            message.appPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, flags);
        }
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public PendingIntent getAppPendingIntent() {
        return appPendingIntent;
    }

    public CharSequence getTicker() {
        return ticker;
    }

    public CharSequence getContentTitle() {
        return contentTitle;
    }

    public CharSequence getContentText() {
        return contentText;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * The message carries no large icon, so this is null and the notification shows the small
     * icon.
     */
    public Bitmap getLargeIcon() {
        return null;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    /**
     * Never null; empty when the message gives no pattern.
     */
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    public NZPushTheme getTheme() {
        return theme;
    }

    @Override
    public String toString() {
        // The output includes the title and text, so logging it writes the message content.
        return TAG + "{notificationId=" + notificationId + ", title=" + contentTitle + ", text=" + contentText
                + ", ticker=" + ticker + ", bigPictureUrl=" + bigPictureUrl + ", sound=" + soundUri
                + ", vibrate=" + Arrays.toString(vibratePattern) + ", theme=" + theme + "}";
    }
}
