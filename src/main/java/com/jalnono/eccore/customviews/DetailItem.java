/*
 * A FrameLayout that creates and holds one ImageButton in code; callers change its image through
 * setButtonResource.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A view holding the favourite button.
 */
public class DetailItem extends FrameLayout {

    private final ImageButton mButton;

    public DetailItem(Context context) {
        this(context, null);
    }

    public DetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is made in code and gets none of the XML attributes, which apply only to the
        // frame.
        mButton = new ImageButton(context);
        addView(mButton);
    }

    /**
     * Sets the image of the button.
     *
     * @param resId drawable resource
     */
    public void setButtonResource(int resId) {
        mButton.setImageResource(resId);
    }
}
