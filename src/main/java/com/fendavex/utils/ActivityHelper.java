package com.fendavex.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the keyboard hidden until a field is tapped.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
