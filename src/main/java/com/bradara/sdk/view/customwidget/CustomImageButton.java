/*
 * A button that calls its custom listener from performClick, before the normal click handling.
 */
package com.bradara.sdk.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button whose CustomImageListener fires on a tap (while enabled) besides any OnClickListener.
 */
public class CustomImageButton extends Button {

    public interface CustomImageListener {
        void setListener(View v);
    }

    private CustomImageListener mListener;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(CustomImageListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // A disabled button skips the custom listener, but super.performClick still runs.
        if (isEnabled() && mListener != null) {
            mListener.setListener(this);
        }
        // The return value comes only from the standard click path, and the custom listener does
        // not affect it.
        return super.performClick();
    }
}
