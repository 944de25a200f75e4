/*
 * Builds an ACTION_SEND intent of the given MIME type, with no extras or target set.
 */
package com.torvibex.core.util;

import android.content.Intent;

public final class ShareUtils {

    public static Intent createShareIntent(String mimeType) {
        return new Intent(Intent.ACTION_SEND).setType(mimeType);
    }
}
