/*
 * Paints the given activity's status bar black through its window.
 */
package com.example.util;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarUtil {

    public static void setStatusBarBlack(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }
}
