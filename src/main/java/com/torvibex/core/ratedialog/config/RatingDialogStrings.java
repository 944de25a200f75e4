/*
 * Holds the four strings shown in a rating dialog and returns them through RatingConfig. The
 * no-argument constructor leaves all four null. The byte constructor fills them from the
 * storage-permission error resources. The fields are package-private so that
 * RatingDialogConfigBase can assign them. Only the title and message getters can be overridden.
 */
package com.torvibex.core.ratedialog.config;

import com.torvibex.core.arch.model.data.BaseModel;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public class RatingDialogStrings extends BaseModel implements RatingConfig {
    String title;
    String message;
    String cancelLabel;
    String actionLabel;

    public RatingDialogStrings() {}

    /**
     * The byte only selects this overload; its value is never read.
     */
    public RatingDialogStrings(byte ignored) {
        title = StringUtils.getString(R.string.error_title_storage_permission_is_needed_for_file_pick);
        message = StringUtils.getString(R.string.error_message_storage_permission_is_needed_for_file_pick);
        cancelLabel = StringUtils.getString(R.string.cancel);
        actionLabel = StringUtils.getString(R.string.error_action_grant_permission);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public final String getCancelText() {
        return cancelLabel;
    }

    @Override
    public final String getActionText() {
        return actionLabel;
    }
}
