/*
 * A password-reset dialog: the user enters a phone number, requests an SMS code, then submits the
 * code and a new password. get_code checks the number, starts the button's countdown and calls
 * HttpUtil.getVerifyCode, and btn_submit checks the fields and calls HttpUtil.findPassword. Both
 * replies arrive on the main thread, where a code of "0" means success. A failed code request
 * stops the countdown so the user can retry at once, and a successful reset or the back button
 * replaces this dialog with Login.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.customwidget.CustomEditText;
import com.bradara.sdk.view.customwidget.CustomTimerButton;

import org.json.JSONObject;

/**
 * Sets a new password for a phone account with an SMS code; back returns to Login.
 */
public class FindPassword extends BaseDialog {
    private Context mContext;
    private CustomEditText etPhone, etCode, etPwd;
    private CustomTimerButton getCode;

    public FindPassword(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Finds a row, sets its label and hint, hides its history icon and makes its delete icon clear
     * the field. It must run after setContentView, since findViewById searches the dialog's
     * content.
     */
    private CustomEditText edit(String id, String label, String hint) {
        final CustomEditText et = findViewById(ResourceUtil.getId(mContext, id));
        et.setIconText(label);
        et.setHint(hint);
        et.hideHistoryImageView();
        et.findViewById(ResourceUtil.getId(mContext, "delete_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setContent("");
            }
        });
        return et;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_find_password"));
        etPhone = edit("et_phone", "手机号：", "请输入手机号");
        etCode = edit("et_code", "验证码：", "请输入验证码");
        etPwd = edit("et_new_pwd", "新密码：", "6-22位新密码");
        etPwd.showEyeCheckBox();
        final CheckBox eye = etPwd.findViewById(ResourceUtil.getId(mContext, "et_eye"));
        // Applies the mask for the eye box's initial state, so the field matches it before any
        // tap.
        etPwd.setContentToPwd(eye.isChecked());
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPwd.setContentToPwd(eye.isChecked());
            }
        });
        View layoutTop = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        // close is made invisible, not gone, so it keeps its space in the top bar.
        layoutTop.findViewById(ResourceUtil.getId(mContext, "close")).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(ResourceUtil.getId(mContext, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Login(mContext).show();
                dismiss();
            }
        });
        getCode = findViewById(ResourceUtil.getId(mContext, "get_code"));
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getContent().trim();
                // Only exactly 11 digits pass, so inner spaces or a leading + fail, e.g. "138 0000
                // 0000".
                if (!phone.matches("[0-9]{11}")) {
                    ToastUtil.showToast(mContext, "请输入11位手机号");
                    return;
                }
                // The countdown starts before the request, so repeated taps are blocked while it
                // is in flight.
                getCode.startTimer();
                HttpUtil.getVerifyCode(mContext, phone, onCodeCallback);
            }
        });
        findViewById(ResourceUtil.getId(mContext, "btn_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getContent().trim();
                String code = etCode.getContent().trim();
                String pwd = etPwd.getContent().trim();
                if (phone.isEmpty() || code.isEmpty() || pwd.isEmpty()) {
                    ToastUtil.showToast(mContext, "手机号、验证码和新密码不能为空");
                } else if (pwd.length() < 6 || pwd.length() > 22) {
                    ToastUtil.showToast(mContext, "密码支持6-22位字母数字下划线组合");
                } else {
                    HttpUtil.findPassword(mContext, phone, code, pwd, onFindCallback);
                }
            }
        });
    }

    /**
     * A field initializer, so it exists before subOnCreate hands it out. It reads getCode, which
     * is set by the time any reply can arrive.
     */
    NetHttpUtil.DataCallback<JSONObject> onCodeCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            // optString turns a numeric 0 into "0" as well, so both forms count as success.
            if ("0".equals(json.optString("code"))) {
                ToastUtil.showToast(mContext, "验证码发送成功，请注意查收！");
            } else {
                // Stopping the timer re-enables get_code at once after a refused request.
                getCode.stopTimer();
                ToastUtil.showToast(mContext, json.optString("msg"));
            }
        }

        @Override
        public void callbackError(String error) {
            getCode.stopTimer();
            // error is the exception text from NetHttpUtil, shown to the user unchanged.
            ToastUtil.showToast(mContext, "获取验证码失败，" + error);
        }
    };

    NetHttpUtil.DataCallback<JSONObject> onFindCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            if ("0".equals(json.optString("code"))) {
                ToastUtil.showToast(mContext, "密码修改成功，请重新登录");
                new Login(mContext).show();
                dismiss();
            } else {
                // On a refused reset the dialog stays open with the fields kept, so the user can
                // correct them and resubmit.
                ToastUtil.showToast(mContext, json.optString("msg"));
            }
        }

        @Override
        public void callbackError(String error) {
            ToastUtil.showToast(mContext, "修改失败，原因：" + error);
        }
    };
}
