/*
 * A confirmation dialog for the pay page with leave and stay buttons. Leaving reports the order id
 * held by JSplugin to GameSDK and finishes the activity.
 */
package com.bradara.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.JSplugin;

/**
 * Asks whether to leave the pay page; leaving reports the order like close_webview does.
 */
public class ExitDailog extends BaseDialog {
    private Context mContext;
    private Activity mActivity;

    public ExitDailog(Context context, Activity activity) {
        super(context);
        mContext = context;
        mActivity = activity;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_exit_pay"));
        findViewById(ResourceUtil.getId(mContext, "btn_leave")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The id is null if the page has not called setXy_orderid since the bridge was
                // created.
                GameSDK.getInstance().onPayResult(JSplugin.getXy_orderid());
                // Finishes the activity given to the constructor, which may differ from the
                // dialog's context.
                mActivity.finish();
            }
        });
        findViewById(ResourceUtil.getId(mContext, "btn_stay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staying only closes the dialog, and the page and its activity remain.
                dismiss();
            }
        });
    }
}
