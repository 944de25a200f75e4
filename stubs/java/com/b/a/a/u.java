/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

/** The analytics session. */
public final class u {

    public final e b = new e();
}
