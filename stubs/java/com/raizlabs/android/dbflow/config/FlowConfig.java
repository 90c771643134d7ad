// Stand-in for DBFlow 4 (not served by any registry), written from the app's calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/** Carries the application context that FlowManager opens the databases with. */
public final class FlowConfig {
    final Context context;

    FlowConfig(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public FlowConfig build() {
            return new FlowConfig(context);
        }
    }
}
