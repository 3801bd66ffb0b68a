/*
 * Offers one-tap login with the account that UserDao marks as last logged in, plus a switch to
 * LoginSelect. Pressing enter copies that account's name and password into fields, shows a loading
 * dialog, disables the button and calls HttpUtil.login with onLoginCallback. A successful reply
 * either finishes through EventUtil.loginResult or, when GameSDK asks for real-name checks,
 * queries certification with checkIdCardCallback. That callback then opens RealNameIdentity or
 * finishes the login. Both callbacks read the fields that were set before the login call, so those
 * fields must be filled first.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.UserBean;
import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;

import org.json.JSONObject;

/**
 * Logs in again with the last account saved by UserDao, or goes to LoginSelect for another one.
 */
public class QuickLogin extends BaseDialog {
    private Context mContext;
    private Button enter;
    private String mAccount, mPwd, mUid;
    private int mAccountFlag;
    private JSONObject mJSONObject;
    private LoadingDialog mLoadingDialog;

    public QuickLogin(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_quick_login"));
        // The query gives null when no saved account carries the flag; the name is then shown
        // empty and enter goes to LoginSelect instead.
        final UserBean ub = new UserDao().query("_LAST_LOGIN_FLAG", "1");
        TextView account = findViewById(ResourceUtil.getId(mContext, "tv_account"));
        account.setText(ub == null ? "" : ub.getUserName());
        enter = findViewById(ResourceUtil.getId(mContext, "btn_enter"));
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ub == null) {
                    toLoginSelect();
                    return;
                }
                // These are kept in fields because both callbacks pass them on. For the flag,
                // "13800000000" (11 digits) gives 1 and "player2" gives 3.
                mAccount = ub.getUserName();
                mPwd = ub.getPassword();
                // 11位纯数字视为手机号, as in Login
                mAccountFlag = (mAccount.length() == 11 && mAccount.matches("[0-9]*")) ? 1 : 3;
                mLoadingDialog = new LoadingDialog(mContext, "登陆中...", ResourceUtil.getDrawableId(mContext, "ic_dialog_loading"));
                mLoadingDialog.show();
                // The button stays disabled until a reply arrives, so a second tap cannot start a
                // second login; both branches of onLoginCallback enable it again.
                enter.setEnabled(false);
                HttpUtil.login(mContext, mAccount, mPwd, "", onLoginCallback);
            }
        });
        findViewById(ResourceUtil.getId(mContext, "switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginSelect();
            }
        });
    }

    private void toLoginSelect() {
        new LoginSelect(mContext).show();
        dismiss();
    }

    /**
     * Field initialisers run at construction, so both callbacks exist before subOnCreate refers to
     * them.
     */
    NetHttpUtil.DataCallback<JSONObject> onLoginCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            mLoadingDialog.dismiss();
            enter.setEnabled(true);
            String code = json.optString("code");
            if (TextUtils.equals("0", code)) {
                mJSONObject = json;
                // The uid falls back to "666666" when data has none, and it is the value the
                // certification query is sent with.
                mUid = json.optJSONObject("data").optString("uid", "666666");
                int realInfoCode = GameSDK.getInstance().getRealInfoCode();
                // Any realInfoCode other than 0 or 1 leaves the dialog open with enter re-enabled
                // and no further step.
                if (realInfoCode == 0) {
                    EventUtil.loginResult(mContext, mAccount, mPwd, mAccountFlag, json, "0");
                    dismiss();
                } else if (realInfoCode == 1) {
                    HttpUtil.checkCertification(mContext, mUid, checkIdCardCallback);
                }
            } else {
                ToastUtil.showToast(mContext, json.optString("msg"));
            }
        }

        @Override
        public void callbackError(String error) {
            mLoadingDialog.dismiss();
            enter.setEnabled(true);
            ToastUtil.showToast(mContext, "登录失败， " + error);
        }
    };

    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            if (TextUtils.equals("0", json.optString("code"))) {
                dismiss();
                // A missing age defaults to 18, so only an explicit 0 opens RealNameIdentity,
                // which is given the saved login reply, the uid and the credentials.
                if (json.optJSONObject("data").optInt("age", 18) == 0) {
                    new RealNameIdentity(mContext, mJSONObject, mUid, mAccount, mPwd, "phonelogin").show();
                } else {
                    EventUtil.loginResult(mContext, mAccount, mPwd, mAccountFlag, mJSONObject, "0");
                }
            } else {
                ToastUtil.showToast(mContext, "查询实名认证失败" + json.optString("msg"));
            }
        }

        // After a refused or failed query the dialog stays open with enter enabled, so the user
        // can try again.
        @Override
        public void callbackError(String error) {
            ToastUtil.showToast(mContext, "查询实名认证失败" + error);
        }
    };
}
