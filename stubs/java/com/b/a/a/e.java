/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

import java.util.ArrayList;
import java.util.List;

/** Takes the session's events. */
public final class e {

    public final List<w.a_2> events = new ArrayList<>();

    public synchronized void a(w.a_2 event, boolean flush, boolean important) {
        events.add(event);
    }
}
