/* Stand-in for Firebase Crash Reporting, which cannot be had here: it keeps the log lines it is given. */
package com.google.firebase.crash;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrash {

    public static final List<String> log = new ArrayList<>();

    public static void report(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void log(String message) {
        log.add(message);
    }
}
