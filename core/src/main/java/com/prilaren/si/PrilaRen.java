/*
 * Keeps one app key for the whole process in a static field, where null means unset.
 */
package com.prilaren.si;

/**
 * Holds the app key that the app sets once. Statistics sends it and records errors only while it
 * is set.
 */
public class PrilaRen {

    /**
     * volatile, so a key set on one thread is seen by others, such as the one running the timed
     * send.
     */
    private static volatile String appKey = null;

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
