/*
 * Holds a log tag and an Android log priority and prints messages at that priority. Auth logging
 * also requires the tag with an -auth suffix to be loggable.
 */
package com.mellerex.ad;

import android.os.SystemProperties;
import android.util.Log;

final class LogSettings {
      String tag;
      int level;

      void println(String message) {
        Log.println(level, tag, message);
      }

      boolean isLoggable() {
        return Log.isLoggable(tag, level);
      }

      // Auth details are only logged on non-secure builds
      boolean isAuthLoggable() {
        return "0".equals(SystemProperties.get("ro.secure")) && Log.isLoggable(tag + "-auth", level);
      }
}
