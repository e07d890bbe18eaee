// Stand-in for the crash-reporting service's SDK, which no registry serves: it takes the
// registration and reports nothing.
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {
    private PgyCrashManager() {
    }

    public static void register(Context context) {
    }
}
