package com.torvibex.core.util;

import com.torvibex.core.arch.App;

/**
 * Base for helpers that need the application context in static methods.
 */
@SuppressWarnings("ConstantConditions")
public class AppContextHolder {

  /**
   * Captured once, when the class initializes. Later changes to App's instance are not seen.
   */
  protected static App appContext = App.getInstance();

}
