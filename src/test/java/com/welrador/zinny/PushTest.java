/*
 * Tests push handling under Robolectric. Logging in must store a push token and the device id on
 * the server. A c2dm RECEIVE broadcast must post a notification whose text, vibration, sound, tap
 * target, layout, icon and big picture follow the extras. receive turns key/value pairs into that
 * broadcast and reads back the notification with the same id.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrador.zinny.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered in setUp as the MAIN/LAUNCHER activity, and the posted notification's
     * contentIntent is expected to open exactly this component.
     */
    private final ComponentName game = new ComponentName(app, "com.example.game.GameActivity");

    /** The game's launcher activity (a library has none). */
    @Before
    public void setUp() throws Exception {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(game, launcher);
    }

    @Test
    public void loginRegistersPushToken() throws Exception {
        // Framework permissions that Robolectric does not know.
        for (String name : new String[] {"android.permission.INTERNET", "android.permission.USE_CREDENTIALS",
                "android.permission.VIBRATE", "com.google.android.c2dm.permission.RECEIVE"}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        }
        TestSdk.start();
        assertTrue(TestSdk.call(() -> NZAuth.login(TestSdk.host, "zd3")).isSuccess());
        // device-1 is the ANDROID_ID that TestSdk.start writes, so the zd3 player is looked up by
        // the device's id, which is also expected back as deviceId.
        String playerId = TestSdk.server.playerIdOf("zd3", "device-1");
        Map<String, String> fields = TestSdk.server.playerFields(playerId);
        // The token reaches the server after login returns, so the server's fields are re-read
        // every 20 ms for up to 10 s. If it never comes, get returns null and the next assert
        // fails with a NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; !fields.containsKey("pushToken")
                && System.currentTimeMillis() < end; fields = TestSdk.server.playerFields(playerId)) {
            Thread.sleep(20);
        }
        assertTrue(fields.get("pushToken").endsWith(":418530927614"));
        assertEquals("device-1", fields.get("deviceId"));
    }

    @Test
    public void messagePostsNotification() throws Exception {
        // With "0, 300,200" the spaces around the commas must be tolerated: the pattern has to
        // come out as {0, 300, 200}.
        Notification notification = receive("7", "title", "Hello", "message", "World", "vibrate", "0, 300,200",
                "sound", "content://media/internal/audio/media/1");
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello", notification.tickerText.toString());
        assertArrayEquals(new long[] {0, 300, 200}, notification.vibrate);
        // The message's own sound and vibration replace the defaults.
        assertEquals(0, notification.defaults);
        assertEquals(game, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertNotEquals(R.layout.zinny_sdk_notification, notification.contentView.getLayoutId());
    }

    @Test
    public void grayThemeUsesSdkLayout() throws Exception {
        // The GRAY theme selects both the SDK's notification layout and its app icon as the small
        // icon.
        Notification notification = receive("8", "title", "Hello", "theme", "GRAY");
        assertEquals(R.layout.zinny_sdk_notification, notification.contentView.getLayoutId());
        assertEquals(R.drawable.zinny_sdk_app_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void bigPictureIsDownloaded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        int deadPort;
        // Binding a socket to port 0 and closing it at once gives a port with nothing listening,
        // so the download from it fails. The notification must still be posted, only without
        // EXTRA_PICTURE.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
            assertTrue(receive("9", "title", "Hello", "bigPictureUrl", url).extras.containsKey(Notification.EXTRA_PICTURE));
            String dead = "http://127.0.0.1:" + deadPort + "/picture.png";
            assertFalse(receive("10", "title", "Hello", "bigPictureUrl", dead).extras.containsKey(Notification.EXTRA_PICTURE));
        } finally {
            // stop(0) in finally shuts the server down without delay even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Sends a push with these extras as an ordered broadcast, as Android does, to the manifest's
     * receiver, and answers the notification that is posted by the time the broadcast ends.
     */
    private Notification receive(String id, String... extras) throws Exception {
        // id is both the notificationId extra and, parsed as an int, the key used to fetch the
        // notification, so it must be a numeric string.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationId", id);
        // extras are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // One-element arrays let the anonymous result receiver hand values back, since captured
        // locals must be effectively final.
        Notification[] atEnd = new Notification[1];
        boolean[] ended = new boolean[1];
        // The result receiver runs after every receiver of the ordered broadcast, so the
        // notification it reads is the one posted during delivery.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                atEnd[0] = manager.getNotification(Integer.parseInt(id));
                ended[0] = true;
            }
        }, null, 0, null, null);
        // Broadcasts are delivered on the main looper, so it is run until the result receiver has
        // fired, for up to 10 s. On timeout, receive returns null.
        for (long end = System.currentTimeMillis() + 10000; !ended[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return atEnd[0];
    }
}
