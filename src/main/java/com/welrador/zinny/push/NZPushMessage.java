package com.welrador.zinny.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

// SKELETON: the push helper replaces this file.
public class NZPushMessage {
    public static NZPushMessage getPushMessage(Context context, Intent intent) { throw new UnsupportedOperationException(); }
    public String getBigPictureUrl() { return null; }
    public int getNotificationId() { return 0; }
    public PendingIntent getAppPendingIntent() { return null; }
    public CharSequence getTicker() { return null; }
    public CharSequence getContentTitle() { return null; }
    public CharSequence getContentText() { return null; }
    public int getIconId() { return 0; }
    public Bitmap getLargeIcon() { return null; }
    public Uri getSoundUri() { return null; }
    public long[] getVibratePattern() { return new long[0]; }
    public NZPushTheme getTheme() { return NZPushTheme.DEFAULT; }

    public enum NZPushTheme { DEFAULT, GRAY }
}
