package com.welrador.zinny;

// SKELETON: the terms helper replaces this file.
public final class NZTerms {
    public static boolean hasNewTerms() {
        throw new UnsupportedOperationException("TODO");
    }
}
