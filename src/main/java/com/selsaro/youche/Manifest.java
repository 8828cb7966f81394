/*
 * Holds two permission name strings as constants in the nested permission class, so code can refer
 * to them instead of repeating literals.
 */
package com.selsaro.youche;

public final class Manifest {

  public static final class permission {
    public static final String STATUS_BAR_SERVICE =
        "android.permission.STATUS_BAR_SERVICE";

    public static final String JPUSH_MESSAGE =
            "com.selsaro.youche.permission.JPUSH_MESSAGE";
  }
}
