/*
 * Shows a real-name verification dialog that takes a name and an ID number, checks both locally
 * and sends them with the user id to the certification request. The layout is inflated in
 * subOnCreate, which then calls init to bind the views, so the fields exist only after the dialog
 * is created. The server answer arrives in onVerifyCallback. When the code is "0", the type given
 * at construction picks the next step: finish a login, reopen payment, or do nothing. Other codes
 * only show a toast and leave the dialog open so the user can try again.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.customwidget.CustomEditText;

import org.json.JSONObject;

/**
 * Description ： 实名认证
 */
public class RealNameIdentity extends BaseDialog implements View.OnClickListener {
    private Button btn_submit;
    private Context mContext;
    private CustomEditText et_name, et_id;
    /**
     * User id sent with the certification request.
     */
    private String mCuid;
    private String TAG = "RealNameIdentity";
    private String mAccount;
    private String password;
    /**
     * Compared against "quicklogin", "pay" and "phonelogin" after a successful check. Any other
     * value takes no branch and leaves the dialog open.
     */
    private String type;
    private JSONObject mJSONObject;

    /**
     * Used where no login result is reported: mAccount, password and mJSONObject stay null, and
     * they are read only in the login branches of the callback.
     */
    public RealNameIdentity(Context context, String cuid, String type) {
        super(context);
        this.mContext = context;
        this.mCuid = cuid;
        this.type = type;
    }

    public RealNameIdentity(Context context, JSONObject jsonObject, String cuid, String account, String pwd, String type) {
        super(context);
        this.mContext = context;
        this.mCuid = cuid;
        this.mAccount = account;
        this.password = pwd;
        this.type = type;
        this.mJSONObject = jsonObject;

    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void init() {
        et_name = findViewById(ResourceUtil.getId(mContext, "et_name"));
        et_id = findViewById(ResourceUtil.getId(mContext, "et_id"));
        // toString on the Spanned keeps only the plain text, so the field gets the label without
        // the font markup.
        et_name.setText(Html.fromHtml("<font color=\"FFD52828\" size='25px'>姓名：</font>").toString());
        et_name.setHint("请输入真实姓名");
        et_name.setLineHide();
        et_name.setContentColor("#000000");
        et_name.hideDelete();
        et_name.hideHistoryImageView();
        et_id.setHint("请输入身份证号码");
        et_id.hidePromptGone();
        et_id.hideHistoryImageView();
        et_id.setLineHide();
        et_id.setContentColor("#000000");
        et_id.setText("身份证：");
        et_id.hideDelete();

        btn_submit = findViewById(ResourceUtil.getId(mContext, "btn_submit"));
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext, "btn_submit")) {
            String userName = et_name.getContent().trim();
            String userCard = et_id.getContent().trim();
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userCard)) {
                ToastUtil.showToast(getContext(), "姓名和身份证号不能为空");
                return;
            } else {
                Log.e("userName", userName);
                // The whole name must consist of one or more characters in U+4E00 to U+9FA5. A
                // name with a Latin letter or a space is rejected.
                if (!userName.matches("(^[\\u4e00-\\u9fa5]+$)")) {
                    ToastUtil.showToast(getContext(), "姓名不合法，请重新输入");

                    return;
                }
                // Accepts exactly 15 digits, or 17 digits followed by a digit, X or x. For
                // example, 17 digits plus "x" passes, while 16 digits fails.
                if (!userCard.matches("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)")) {
                    ToastUtil.showToast(getContext(), "身份证号不合法");
                    return;
                }

                // Asynchronous; the dialog stays open until onVerifyCallback reports back.
                HttpUtil.certification(mContext, mCuid, userName, userCard, onVerifyCallback);

            }

        }
    }

    //实名认证
    NetHttpUtil.DataCallback<JSONObject> onVerifyCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject jsonObject) {
            // optString returns an empty string for a missing key, so a response without code
            // falls through to the final else branch.
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if (TextUtils.equals("0", code)) {
                if (TextUtils.equals("quicklogin", type)) {
                    // Dismisses before the next screen opens so the two dialogs do not stack.
                    dismiss();
                    new SaveAccountDialog(mContext).show();
                    // Passes on the account, password and login response captured by the
                    // six-argument constructor.
                    EventUtil.loginResult(mContext, mAccount, password, 2, mJSONObject, "1");
                } else if (TextUtils.equals("pay", type)) {
                    dismiss();
                    GameSDK.getInstance().openPay();
                } else if (TextUtils.equals("phonelogin", type)) {
                    dismiss();
                    EventUtil.loginResult(mContext, mAccount, password, 2, mJSONObject, "1");
                }


            } else if (TextUtils.equals("-1", code)) {
                ToastUtil.showToast(getContext(), "必传参数为空=" + msg);
            } else if (TextUtils.equals("-4", code)) {
                ToastUtil.showToast(getContext(), "用户已经实名，暂不支持修改=" + msg);
            } else if (TextUtils.equals("-2", code)) {

                ToastUtil.showToast(getContext(), "身份证校验失败=" + msg);
            } else if (TextUtils.equals("-3", code)) {
                ToastUtil.showToast(getContext(), "未查到用户信息=" + msg);
            } else {
                ToastUtil.showToast(getContext(), "身份证校验失败=" + msg);
            }
        }

        @Override
        public void callbackError(String s) {
            // Reached when the request itself fails rather than the server rejecting the data.
            ToastUtil.showToast(getContext(), "身份验证失败，" + s);
        }
    };

    @Override
    protected void subOnCreate() {
        // The layout is resolved by name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_realname_identity"));
        init();

    }
}
