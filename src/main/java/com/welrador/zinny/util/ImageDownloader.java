package com.welrador.zinny.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

// SKELETON: the push helper replaces this file.
public final class ImageDownloader {
    public static void initialize(Context context) { }
    public static void downloadImage(String url, ImageLoadingListener listener) { }
}
