/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

import java.util.HashMap;
import java.util.Map;

/** An event's attributes and their validator. */
public final class b {

    public final d a = new d();
    public final Map<String, Object> b = new HashMap<>();
}
