/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

/** The analytics kit; its session exists once the kit is set up. */
public final class a_2 {

    public static a_2 instance;
    public u a_5;

    public static a_2 c() {
        return instance;
    }
}
