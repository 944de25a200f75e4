/*
 * Reads the integer response code from a result Bundle's RESPONSE_CODE entry, accepting Integer or
 * Long values.
 */
package com.torvibex.core.billing;

import android.os.Bundle;

@SuppressWarnings("WeakerAccess")
public final class BillingResponseUtils {

  public static int getResponseCode(Bundle bundle) {
    Object value = bundle.get("RESPONSE_CODE");
    int responseCode;
    // A missing entry counts as 0, and a type other than Integer or Long throws.
    if (value == null) {
      responseCode = 0;
    } else if (value instanceof Integer) {
      responseCode = ((Integer) value);
    } else if (value instanceof Long) {
      responseCode = (int) ((Long) value).longValue();
    } else {
      throw new RuntimeException("Unexpected type for bundle response code: "
                                 + value.getClass().getName());
    }
    return responseCode;
  }

}
