/*
 * Shows a dialog that the back key and outside touches cannot close, so the logout button is its
 * only way out. The button asks GameSDK to log the user out and then closes the dialog. The layout
 * and the button listener are set up in subOnCreate.
 */
package com.bradara.sdk.view.dialog;

import android.app.Activity;
import android.view.View;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.BaseDialog;

/**
 * Says today's play time is up; its button logs the user out.
 */
public class NoticeUserLogoutDialog extends BaseDialog {
    private Activity mActivity;

    public NoticeUserLogoutDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setCancelable(false);
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mActivity, "xy_notice_logout"));
        findViewById(ResourceUtil.getId(mActivity, "btn_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is requested before dismiss, so the dialog never closes without the
                // logout call having been made.
                GameSDK.getInstance().logout();
                dismiss();
            }
        });
    }
}
