/*
 * Supplies the feedback dialog with receiver, subject and hint text read from string resources.
 * Only getSubject is left non-final, so subclasses such as RegularFeedbackConfig can swap the
 * subject.
 */
package com.torvibex.ringtoneslicer.settings.feedback;

import com.torvibex.core.arch.dialog.config.DialogConfig;
import com.torvibex.core.prefs.feedback.FeedbackSource;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public class FeedbackConfig extends DialogConfig implements FeedbackSource {

    @Override
    public final String getReceiver() {
        return StringUtils.getString(R.string.feedback_receiver);
    }

    @Override
    public String getSubject() {
        return StringUtils.getString(R.string.feedback_subject_premium_email);
    }

    @Override
    public final String getHint() {
        return StringUtils.getString(R.string.feedback_hint);
    }
}
