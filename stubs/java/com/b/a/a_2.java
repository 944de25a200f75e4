/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a;

import java.util.ArrayList;
import java.util.List;

/** The crash reporting kit: it keeps the log lines and keys it is given. */
public final class a_2 {

    public static final List<String> log = new ArrayList<>();

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void a(String key, String value) {
        log.add(key + "=" + value);
    }

    public static void a(String message) {
        log.add(message);
    }
}
