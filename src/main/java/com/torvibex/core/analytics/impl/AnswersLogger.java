/*
 * Forwards logger calls to a library set up once in the constructor. Custom events get their
 * attributes copied one at a time, each checked before it is added, and then handed to a session
 * handler, but only if one exists. Exceptions, user properties and log lines go straight to static
 * calls. Timed events come from TimedEventLogger, which reports them through logEvent.
 */
package com.torvibex.core.analytics.impl;

import android.content.Context;

import com.b.a.a.e;
import com.b.a.a.k;
import com.b.a.a.u;
import com.b.a.a.w;

import java.util.Locale;
import java.util.Map;

public final class AnswersLogger extends TimedEventLogger {

    public AnswersLogger(Context context) {
        a.a.a.a.c.a(context, new com.b.a.a_2(), new com.b.a.a.a_2());
    }

    @Override
    public final void logEvent(String name, Map<String, String> attributes) {
        k event = new k(name);
        // With null attributes the event is still built and sent, just with no attributes.
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                String value = attributes.get(key);
                // Validate the attribute and skip it once the attribute limit is reached
                com.b.a.a.b eventAttributes = event.b;
                // A pair is dropped without notice here when either its key or its value fails its
                // check.
                if (!eventAttributes.a.a(key, "key") && !eventAttributes.a.a(value, "value")) {
                    String validKey = eventAttributes.a.a(key);
                    String validValue = eventAttributes.a.a(value);
                    com.b.a.a.d validator = eventAttributes.a;
                    Map<String, Object> values = eventAttributes.b;
                    boolean limitReached;
                    // If the limit is N and N keys are already stored, a new key is skipped. A key
                    // that is already present is still replaced, because containsKey lets it
                    // through.
                    if (values.size() >= validator.a_5 && !values.containsKey(validKey)) {
                        String limitMessage = String.format(Locale.US, "Limit of %d attributes reached, skipping attribute",
                                validator.a_5);
                        validator.a(new IllegalArgumentException(limitMessage));
                        limitReached = true;
                    } else {
                        limitReached = false;
                    }
                    if (!limitReached) {
                        eventAttributes.b.put(validKey, validValue);
                    }
                }
            }
        }

        com.b.a.a.a_2 answers = com.b.a.a.a_2.c();
        // If this field is null, the event is dropped and nothing is reported.
        if (answers.a_5 != null) {
            u session = answers.a_5;
            a.a.a.a.c.a();
            new StringBuilder("Logged custom event: ").append(event);
            e handler = session.b;
            final w.a_2 builder = new w.a_2(w.b.CUSTOM);
            // The builder takes the event's field c and the same attribute map that the loop above
            // filled.
            builder.d = event.c;
            builder.e = event.b.b;
            handler.a(builder, false, false);
        }
    }

    @Override public final void logException(String message, Exception ex) {
        com.b.a.a_2.a(ex);
    }

    @Override public final void setUserProperty(String name, String value) {
        com.b.a.a_2.a(name, value);
    }

    @Override public final void log(String message) {
        com.b.a.a_2.a(message);
    }
}
