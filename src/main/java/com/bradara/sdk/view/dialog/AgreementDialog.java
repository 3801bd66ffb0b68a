/*
 * Shows a terms dialog whose body is rendered as HTML. It prefers the protocol string held by the
 * GameSDK singleton and falls back to a bundled raw resource when that string is empty.
 * subOnCreate inflates the layout, colours the title and body, and makes the agreement row close
 * the dialog.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.phone.AppUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.BaseDialog;

public class AgreementDialog extends BaseDialog {

    private Context context;

    public AgreementDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    public AgreementDialog(Context context, int width, int height) {
        super(context, width, height);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    /**
     * The boolean argument is never read, so this constructor behaves the same as the
     * single-argument one.
     */
    public AgreementDialog(Context context, boolean flag) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(context, "xy_agreement"));
        TextView title = findViewById(ResourceUtil.getId(context, "fy_dialog_terms_tv_title"));
        title.setTextColor(Color.BLACK);
        TextView content = findViewById(ResourceUtil.getId(context, "fy_dialog_terms_tv_content"));
        content.setTextColor(0xff777777);
        // The bundled text is read on every creation, even when the server string ends up being
        // shown.
        String localTerms = AppUtil.getRaw(context, ResourceUtil.getRawId(context, "xy_agreement"));
        String terms = GameSDK.getInstance().getProtocolStr();
        LinearLayout agree = findViewById(ResourceUtil.getId(context, "ll_agreement"));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // 服务器获取不到用本地的
        if(!TextUtils.isEmpty(terms)){
            Log.e("sss",terms);
            content.setText(Html.fromHtml
                    (terms));
        } else {
            content.setText(Html.fromHtml
                    (localTerms));
        }
    }
}
