/*
 * Registers a new account and then signs the user in through a chain of asynchronous requests. A
 * submit with valid input opens a loading dialog and calls regist. On code "0" it logs in with the
 * same credentials, and then the SDK's real-info code decides whether login finishes at once or a
 * certification query runs first. If that query reports age 0, the dialog closes and opens
 * RealNameIdentity in "phonelogin" mode. The fields mAccount and mPwd are captured at submit,
 * while mCuid and mJSONObject are filled by the login callback. The later callbacks read all four,
 * and each failure path dismisses mLoadingDialog.
 */
package com.bradara.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.customwidget.CustomEditText;
import com.bradara.sdk.view.customwidget.CustomImageButton;

import org.json.JSONObject;

/**
 * 注册的界面
 */
public class Register extends BaseDialog implements View.OnClickListener {

    private CustomEditText etAccount;
    private ImageView deleteAccount;
    private CustomEditText etPwd;
    private ImageView deletePwd;
    private TextView close, back;
    private CheckBox cbPassword;

    private Context mContext;
    /**
     * mAccount and mPwd hold the trimmed input from the last submit and are reused for the
     * automatic login and the login-result events. mCuid comes from the login response.
     */
    private String mAccount,mPwd,mCuid;
    private CustomImageButton registerLogin;
    /**
     * A new instance is created on each valid submit. Every callback's error branch dismisses it.
     */
    private LoadingDialog mLoadingDialog;
    private TextView agreement;
    private int mAgeLevel;
    /**
     * The full login response is kept so the certification callback can pass it on after the
     * dialog finishes.
     */
    private JSONObject mJSONObject;
    private View layoutTop;

    public Register(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_register"));
        init();
    }

    private void init() {
        layoutTop = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        // Looked up inside the top bar rather than the whole dialog.
        back= layoutTop.findViewById(ResourceUtil.getId(mContext, "back"));
        close = findViewById(ResourceUtil.getId(mContext, "close"));
        // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
        close.setVisibility(View.INVISIBLE);
        etAccount = findViewById(ResourceUtil.getId(mContext, "et_account"));
        etPwd= findViewById(ResourceUtil.getId(mContext, "et_pwd"));
        // Both fields contain a child with the id "delete_text". Searching within each field gets
        // that field's own clear button.
        deleteAccount = etAccount.findViewById(ResourceUtil.getId(mContext, "delete_text"));
        deletePwd = etPwd.findViewById(ResourceUtil.getId(mContext, "delete_text"));
        etAccount.setIconText("账号:");
        etAccount.setHint("请输入用户名");
        etPwd.setHint("请输入密码");
        etPwd.setIconText("密码:");
        etPwd.showEyeCheckBox();
        registerLogin = findViewById(ResourceUtil.getId(mContext, "register_login"));
        agreement= findViewById(ResourceUtil.getId(mContext, "tv_agreement"));
        agreement.setText(Html.fromHtml("我已阅读并同意游戏<font color=\"#ff0000\">用户协议</font>"));
        cbPassword= etPwd.findViewById(ResourceUtil.getId(mContext, "et_eye"));
        // Syncs password masking with the eye checkbox's starting state; the listener below keeps
        // them in step after that.
        etPwd.setContentToPwd(cbPassword.isChecked());
        cbPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPwd.setContentToPwd(cbPassword.isChecked());
            }
        });


        registerLogin.setClickListener(new CustomImageButton.CustomImageListener() {
            @Override
            @SuppressLint("NewApi")
            public void setListener(View v) {
                // 获取账户
                mAccount = etAccount.getContent().trim();
                // 获取密码
                mPwd= etPwd.getContent().trim();
                // Lengths are measured after trimming, so surrounding spaces do not count.
                int accountLength = mAccount.length();
                int pwdLength =mPwd.length();
                if (!mAccount.isEmpty()&&!mPwd.isEmpty()){
                    // Only the lengths are checked here, and both must be 6 to 22 characters
                    // inclusive. A 5-character account or a 23-character password gets the hint
                    // toast.
                    if ((accountLength>=6&&accountLength<=22)&&(pwdLength>=6&&pwdLength<=22)){
                            // The pattern must match the whole string, so "12345678" is rejected
                            // as all digits while "user123" passes.
                            if (mAccount.matches("[0-9]*")) {
                                ToastUtil.showToast(mContext,"账号名不能为纯数字");

                            } else {
                                mLoadingDialog=new LoadingDialog(mContext,"登陆中...",ResourceUtil.getDrawableId(mContext,
                                        "ic_dialog_loading"));
                                mLoadingDialog.show();
                                // The response goes to onRegisterCallback, which continues the
                                // chain.
                                HttpUtil.regist(mContext, mAccount, mPwd, onRegisterCallback);
                            }
                    }else {
                        ToastUtil.showToast(mContext,"账号或密码支持6-22字母数字下划线组合");
                    }


                }else {
                    ToastUtil.showToast(mContext,"账号或者密码不能为空！");
                }
            }
        });
        // 返回登录界面
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the login dialog first, then closes this one.
                new Login(mContext).show();
                dismiss();
            }
        });
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etAccount.setContent("");
            }
        });
        deletePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPwd.setContent("");
            }
        });
        agreement.setOnClickListener(this);
        registerLogin.setOnClickListener(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        int id = v.getId();
        // Only the agreement view is handled here; the other controls have their own listeners.
        if(id==ResourceUtil.getId(mContext,"tv_agreement")){
            new AgreementDialog(mContext,true).show();
        }
    }
    // 注册的回调
    NetHttpUtil.DataCallback<JSONObject> onRegisterCallback = new NetHttpUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject jsonObject) {
            // Blocks repeat submits while the automatic login runs. The failure branch below and
            // any login response re-enable it.
            registerLogin.setEnabled(false);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if (code.equals("0")) {
                EventUtil.registerResult(mContext, 0, mAccount);
                // Logs in with the credentials just registered; the result arrives in
                // onLoginCallback.
                HttpUtil.login(mContext, mAccount, mPwd, "", onLoginCallback);
            } else {
                registerLogin.setEnabled(true);
                mLoadingDialog.dismiss();
                ToastUtil.showToast(mContext,msg);
            }

        }

        @Override
        public void callbackError(String error) {
            registerLogin.setEnabled(true);
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext,"注册失败： 原因："+error);

        }
    };
    // 登录的回调
    NetHttpUtil.DataCallback<JSONObject> onLoginCallback = new NetHttpUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject jsonObject) {
             registerLogin.setEnabled(true);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if (code.equals("0")) {
                mJSONObject=jsonObject;
                JSONObject object= jsonObject.optJSONObject("data");
                // Falls back to "666666" when the response data has no uid.
                mCuid=object.optString("uid","666666");
               // 0 finishes login immediately and 1 queries certification first. Values other than
               // 0 and 1 take neither branch.
               int  realInfo = GameSDK.getInstance().getRealInfoCode();
                // Comparing the string form of realInfo with "0" is the same as testing realInfo
                // == 0.
                if(TextUtils.equals("0",String.valueOf(realInfo))){
                    mLoadingDialog.dismiss();
                    EventUtil.loginResult(mContext, mAccount, mPwd, 3, jsonObject,"1");
                    dismiss();
                }else if(TextUtils.equals("1",String.valueOf(realInfo))){
                    //  请求实名认证接口
                    HttpUtil.checkCertification(mContext, mCuid, checkIdCardCallback);
                }

            } else {
                registerLogin.setEnabled(true);
                mLoadingDialog.dismiss();
                ToastUtil.showToast(mContext,msg);
            }

        }

        @Override
        public void callbackError(String error) {
            registerLogin.setEnabled(true);
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext, "登录失败，原因：" + error);

        }
    };

    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {

        @Override
        public void callbackSuccess(JSONObject jsonObject) {
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if (TextUtils.equals("0", code)) {
                JSONObject object = jsonObject.optJSONObject("data");
                 // Age defaults to 18 when the key is missing, so such a response finishes login
                 // instead of asking for verification.
                 int age= object.optInt("age", 18);
                if (age==0){
                    //需要进行实名认证
                    mLoadingDialog.dismiss();
                    dismiss();
                    // Hands over the saved login response, uid and credentials so RealNameIdentity
                    // can report the login result after verification succeeds.
                    new RealNameIdentity(mContext,mJSONObject,mCuid,mAccount,mPwd,"phonelogin").show();
                }else {
                    mLoadingDialog.dismiss();
                    dismiss();
                    // Reports the same login result as the direct path where no certification
                    // query is needed.
                    EventUtil.loginResult(mContext, mAccount, mPwd, 3, mJSONObject,"1");

                }
            } else {
                // Restores the button so the user can retry after the query is rejected.
                registerLogin.setEnabled(true);
                mLoadingDialog.dismiss();
                ToastUtil.showToast(mContext, "查询实名认证失败" + msg);
            }
        }

        @Override
        public void callbackError(String s) {
            // A transport failure is handled the same way as a rejected query.
            registerLogin.setEnabled(true);
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext, "查询实名认证失败" +s);
        }
    };


}
