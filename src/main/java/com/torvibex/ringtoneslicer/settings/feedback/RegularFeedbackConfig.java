/*
 * Same receiver and hint as FeedbackConfig, but with the regular email subject instead of the
 * premium one.
 */
package com.torvibex.ringtoneslicer.settings.feedback;

import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public final class RegularFeedbackConfig extends FeedbackConfig {

    @Override
    public final String getSubject() {
        return StringUtils.getString(R.string.feedback_subject_regular_email);
    }
}
