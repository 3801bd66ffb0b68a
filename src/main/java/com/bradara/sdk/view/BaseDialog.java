/*
 * Base for the SDK's dialogs. It drops the title bar, calls the subclass hook to set content, then
 * applies the stored window size, which is WRAP_CONTENT unless the constructor got one.
 */
package com.bradara.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog without a title; subclasses set their content in subOnCreate, then the window is sized.
 */
public abstract class BaseDialog extends Dialog {
    private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it precedes super.onCreate
        // and subOnCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        subOnCreate();
        // Runs after subOnCreate, so the size is applied to a window that already holds its
        // content.
        getWindow().setLayout(mWidth, mHeight);
    }

    protected abstract void subOnCreate();
}
