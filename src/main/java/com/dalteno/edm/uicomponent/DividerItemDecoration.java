/*
 * Lets the support library divider be created with a Context and an AttributeSet. The attributes
 * are ignored and the orientation is always vertical.
 */
package com.dalteno.edm.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A line between the rows of a vertical list, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        super(context, VERTICAL);
    }
}
