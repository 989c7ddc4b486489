package app.core;

import android.view.ViewGroup;

public abstract class LayoutDefaults {
    /**
     * WRAP_CONTENT for both width and height; this single instance is shared by every user.
     */
    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
}
