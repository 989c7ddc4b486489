package app.core;

import android.view.ViewGroup;

public abstract class LayoutDefaults {
    /**
     * -2 is WRAP_CONTENT for both width and height; this single instance is shared by every user.
     */
    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(-2, -2);
}
