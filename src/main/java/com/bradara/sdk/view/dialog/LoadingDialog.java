/*
 * A progress dialog whose text and picture are passed in at construction and applied once in
 * subOnCreate, which BaseDialog.onCreate calls.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.BaseDialog;

/**
 * Small dialog with a picture and a line of text, shown while a request runs.
 */
public class LoadingDialog extends BaseDialog {
    private Context mContext;
    private String mText;
    private int mDrawableId;

    /**
     * drawableId is a resource id, such as one from ResourceUtil.getDrawableId. Both values are
     * used only when the dialog is first created, so they cannot be changed afterwards.
     */
    public LoadingDialog(Context context, String text, int drawableId) {
        super(context);
        mContext = context;
        mText = text;
        mDrawableId = drawableId;
    }

    @Override
    protected void subOnCreate() {
        // The layout must contain loading_image and loading_text, or the casts below dereference
        // null.
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_loading_dialog"));
        ((ImageView) findViewById(ResourceUtil.getId(mContext, "loading_image"))).setImageResource(mDrawableId);
        ((TextView) findViewById(ResourceUtil.getId(mContext, "loading_text"))).setText(mText);
    }
}
