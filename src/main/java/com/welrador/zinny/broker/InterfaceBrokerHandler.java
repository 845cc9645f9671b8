package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZResult;

// SKELETON: the broker helper replaces this file.
public final class InterfaceBrokerHandler {
    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
    }

    public interface InterfaceBroker {
        NZResult<?> request(Activity act, InterfaceRequest request);
    }

    public static class InterfaceRequest {
        public boolean containsParameterKey(String key) {
            throw new UnsupportedOperationException("TODO");
        }

        public Object getParameter(String key) {
            throw new UnsupportedOperationException("TODO");
        }
    }
}
