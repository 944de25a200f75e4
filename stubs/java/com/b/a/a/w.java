/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

import java.util.Map;

/** A session event. */
public final class w {

    public enum b { CUSTOM }

    public static final class a_2 {

        public final b type;
        public String d;
        public Map<String, Object> e;

        public a_2(b type) {
            this.type = type;
        }
    }
}
