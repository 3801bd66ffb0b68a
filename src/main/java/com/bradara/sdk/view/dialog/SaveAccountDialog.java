/*
 * Shows the xy_save_account notice. Its OK button only closes the dialog, and nothing else happens
 * when it is pressed.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.view.View;

import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.BaseDialog;

/**
 * Tells that the new account and password were saved as a picture.
 */
public class SaveAccountDialog extends BaseDialog {
    private Context mContext;

    public SaveAccountDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_save_account"));
        findViewById(ResourceUtil.getId(mContext, "btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
