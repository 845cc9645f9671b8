package com.welrador.zinny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import gameserver.GameServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Starts the game-server stand-in and the SDK as a game does, and runs blocking SDK calls. */
final class TestSdk {
    static GameServerStub server;
    static Activity host;
    /** Run by call's loop on the main thread after each idle: the test acting for the user, e.g. on a dialog. */
    static Runnable onIdle = () -> { };

    /** Starts the server (once per JVM), points the manifest's setting at it and calls the start. */
    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static server lives for the whole JVM and is shared by every test; its data file
        // path is relative to the working directory.
        if (server == null) {
            server = new GameServerStub(0, Paths.get("stubs/server/server-data.properties"));
            server.start();
        }
        // Set again on every start, because each test gets a fresh application and package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.welrador.zinny.ServerUrl", server.getUrl());
        // "device-1" is the device id that PushTest reads back from the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CoreImpl.initialize(host);
        return host;
    }

    static <T> T call(Callable<T> call) throws Exception {
        return call(call, activity -> { });
    }

    /**
     * Runs a blocking call on a worker thread while the test thread stands in for Android: it runs
     * the main looper and creates each NZAuthActivity that is started, handing it to onAuthActivity.
     */
    static <T> T call(Callable<T> call, Consumer<Activity> onAuthActivity) throws Exception {
        // The call blocks until the main thread answers, so it runs on a worker while this thread
        // drives the looper; running it here would wait forever.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // After 20 s the loop stops, and task.get throws TimeoutException 1 s later instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            onIdle.run();
            // Robolectric does not launch started activities: only NZAuthActivity intents are
            // created here, and any other started intent is dropped.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && NZAuthActivity.class.getName().equals(started.getComponent().getClassName())) {
                onAuthActivity.accept(Robolectric.buildActivity(NZAuthActivity.class, started).create().get());
            }
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }
}
