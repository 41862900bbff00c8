/*
 * Stand-in for the Kochava attribution tracker (com.kochava.base.Tracker), which no package
 * registry serves. It keeps the configuration it is given and sends nothing anywhere.
 */
package com.kochava.base;

import android.content.Context;

public final class Tracker {

    private static Configuration configuration;

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static final class Configuration {
        final Context context;
        String appGuid;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
