package com.welrador.zinny.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrador.zinny.NZLog;

/**
 * Downloads images through Universal Image Loader.
 */
public final class ImageDownloader {

    private static final String TAG = "ImageDownloader";

    private ImageDownloader() {
    }

    /**
     * Initializes the image loader with its default configuration; later calls do nothing.
     */
    public static synchronized void initialize(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Loads the image on the loader's threads; the listener hears the result on the calling
     * thread's looper when it is the main thread.
     */
    public static void downloadImage(String url, ImageLoadingListener listener) {
        NZLog.d(TAG, "downloadImage: " + url);
        ImageLoader.getInstance().loadImage(url, listener);
    }
}
