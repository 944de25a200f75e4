/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

/** A custom event: its name and attributes. */
public final class k {

    public final String c;
    public final b b = new b();

    public k(String name) {
        c = name;
    }

    @Override
    public String toString() {
        return c + b.b;
    }
}
