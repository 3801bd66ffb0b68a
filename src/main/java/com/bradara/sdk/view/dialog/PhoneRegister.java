/*
 * Builds the first step of phone registration: a phone field with a clear button, a back arrow
 * that reopens LoginSelect, and a next button. The next button checks the number and passes it to
 * PhoneSmsVerification in "register" mode. Every way out opens the next dialog first and then
 * dismisses this one.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.view.View;

import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.customwidget.CustomEditText;

/**
 * Asks for an 11-digit phone number, then opens PhoneSmsVerification for it.
 */
public class PhoneRegister extends BaseDialog {
    private Context mContext;

    public PhoneRegister(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_phone_register"));
        final CustomEditText etPhone = findViewById(ResourceUtil.getId(mContext, "et_phone"));
        etPhone.setIconText("手机号：");
        etPhone.setHint("请输入手机号");
        // The clear icon lives inside the CustomEditText, so it is looked up on that view and not
        // on the dialog.
        etPhone.findViewById(ResourceUtil.getId(mContext, "delete_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setContent("");
            }
        });
        View layoutTop = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        // The close icon is hidden but keeps its space, so back and next are the only on-screen
        // ways out.
        layoutTop.findViewById(ResourceUtil.getId(mContext, "close")).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(ResourceUtil.getId(mContext, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginSelect(mContext).show();
                dismiss();
            }
        });
        findViewById(ResourceUtil.getId(mContext, "btn_next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getContent().trim();
                // String.matches must match the whole string. After trim, "13800000000" passes,
                // while "1380000000" (ten digits) or "138 0000 0000" (inner spaces) shows the
                // toast and leaves the dialog open.
                if (phone.matches("[0-9]{11}")) {
                    new PhoneSmsVerification(mContext, phone, "register").show();
                    dismiss();
                } else {
                    ToastUtil.showToast(mContext, "请输入11位手机号");
                }
            }
        });
    }
}
