/* Stand-in for the Answers analytics library (obfuscated names, as AnswersLogger calls them), which
   cannot be had here: it keeps the events in memory. */
package a.a.a.a;

import android.content.Context;

/** Sets up the kits it is given. */
public final class c {

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            if (kit instanceof com.b.a.a.a_2) {
                com.b.a.a.a_2.instance = (com.b.a.a.a_2) kit;
                com.b.a.a.a_2.instance.a_5 = new com.b.a.a.u();
            }
        }
    }

    /** The logger, which here prints nothing. */
    public static Object a() {
        return null;
    }
}
