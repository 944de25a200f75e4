/*
 * Supplies the receiver, the subject and the hint of a feedback form.
 */
package com.torvibex.core.prefs.feedback;

public interface FeedbackSource {

    String getReceiver();

    String getSubject();

    String getHint();
}
