/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package com.b.a.a;

/** Checks event attributes: no nulls, at most 20 attributes of at most 100 characters. */
public final class d {

    public final int a_5 = 20;

    public boolean a(Object value, String name) {
        if (value == null) {
            a(new NullPointerException(name + " must not be null"));
            return true;
        }
        return false;
    }

    public String a(String value) {
        return value.length() > 100 ? value.substring(0, 100) : value;
    }

    public void a(RuntimeException e) {
        System.out.println(e.getMessage());
    }
}
