/*
 * Subclass of the library's material spinner that only passes on the two-argument constructor,
 * which is the one used when the view is inflated from XML.
 */
package com.template.UI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's indeterminate spinner: the material one of the materialprogressbar library.
 */
public class MaterialProgressBar extends me.zhanghai.android.materialprogressbar.MaterialProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
