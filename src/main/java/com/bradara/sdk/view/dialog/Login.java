/*
 * Takes an account and password, sends them to the login endpoint, and then either reports the
 * result at once or first checks real-name certification, depending on the SDK's real-info code.
 * The login button's listener shows a loading dialog, classifies the account and disables the
 * button. It then calls HttpUtil.login with onLoginCallback, which re-enables the button and, when
 * certification is required, chains to checkIdCardCallback. The account, password, uid, account
 * flag and full login response are kept in fields so the second callback can reuse them. The
 * register, find-password and back buttons open another dialog and dismiss this one.
 */
package com.bradara.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.UserBean;
import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.SharedPreferencesHelper;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.customwidget.CustomEditText;
import com.bradara.sdk.view.customwidget.CustomImageButton;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class Login extends BaseDialog implements View.OnClickListener {
    private ImageView 	  deleteAccount;
    private ImageView 	  deletePwd;
    private Button    	  findPwd;
    private Button 	  	  register;
    private TextView   	  close;
    private TextView      back;
    private View          layoutTop;
    private CustomImageButton login;
    private Context 	  mContext;
    private CustomEditText     etAccount;
    private CustomEditText     etPwd;
    private String   mAccount;
    private String   mPwd;
    private String 	 mUid;
    private JSONObject mJSONObject;
    private LoadingDialog mLoadingDialog;
    /**
     * Set to 1 when the account is 11 digits and to 3 otherwise; it is passed through to
     * EventUtil.loginResult.
     */
    private int mAccountFlag;
    private int mAgeLevel;

    public Login(Context context) {
        super(context);
        mContext = context;
    }



    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_login"));
        init();
    }

    private void init(){
        etAccount = findViewById(ResourceUtil.getId(mContext, "et_account"));
        etPwd = findViewById(ResourceUtil.getId(mContext, "et_pwd"));
        // Each CustomEditText holds its own delete_text view, so the lookup is scoped to the field
        // to get that field's clear button.
        deleteAccount = etAccount.findViewById(ResourceUtil.getId(mContext, "delete_text"));
        deletePwd = etPwd.findViewById(ResourceUtil.getId(mContext, "delete_text"));
        findPwd = findViewById(ResourceUtil.getId(mContext, "find_pwd"));
        layoutTop = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        back = layoutTop.findViewById(ResourceUtil.getId(mContext, "back"));
        close = findViewById(ResourceUtil.getId(mContext, "close"));
        close.setVisibility(View.INVISIBLE);
        etAccount.setIconText("账号：");
        etAccount.setHint("请输入账号");
        etPwd.setHint("请输入密码");
        etPwd.setIconText("密码：");
        register = findViewById(ResourceUtil.getId(mContext, "register"));
        login = findViewById(ResourceUtil.getId(mContext, "login"));
        // Seeds the idfv value with the current epoch milliseconds if none is stored yet, so later
        // reads are not empty.
        if (SharedPreferencesHelper.getInstance().getIdfv(mContext).isEmpty()){
            SharedPreferencesHelper.getInstance().setIdfv(mContext,System.currentTimeMillis()+"");
        }
        login.setClickListener(new CustomImageButton.CustomImageListener() {
            @SuppressLint("NewApi")
            @Override
            public void setListener(View view) {
                // A new loading dialog is made on every tap and kept in mLoadingDialog, which the
                // callbacks dismiss later.
                mLoadingDialog = new LoadingDialog(mContext, "登陆中...", ResourceUtil.getDrawableId(mContext, "ic_dialog_loading"));
                mLoadingDialog.show();
                mAccount = etAccount.getContent().trim();
                mPwd = etPwd.getContent().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // stops here without a request.
                if ((mAccount.isEmpty() || mPwd.isEmpty())) {
                    mLoadingDialog.dismiss();
                    ToastUtil.showToast(mContext, "账号或密码不能为空！");
                }else {
                    UserBean bean = new UserDao().query("_USERNAME", mAccount);
                    // 11位纯数字视为手机号
                    if (mAccount.length() == 11 && Pattern.compile("[0-9]*").matcher(mAccount).matches()) {
                        mAccountFlag = 1;
                    } else{
                        mAccountFlag = 3;
                    }
                    // Stays disabled until onLoginCallback answers, so a second tap cannot start
                    // another request while one is in flight.
                    login.setEnabled(false);
                    HttpUtil.login(mContext, mAccount,
                            mPwd, "", onLoginCallback);
                }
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
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new LoginSelect(mContext).show();
                dismiss();
            }
        });
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        findPwd.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Ids are looked up by name at runtime, so each branch compares against ResourceUtil. Any
        // other id does nothing here.
        int id = view.getId();
        if(id==ResourceUtil.getId(mContext,"register")){
            new Register(mContext).show();
            dismiss();
        }else if(id==ResourceUtil.getId(mContext,"find_pwd")){
            new FindPassword(mContext).show();
            dismiss();
        }

    }


    /**
     * Instantiate callback.
     */
    NetHttpUtil.DataCallback<JSONObject> onLoginCallback = new NetHttpUtil.DataCallback<JSONObject>(){

        // Dismisses the loading dialog and re-enables login before reading the code, so the UI
        // recovers on every server reply. With code "0" the response and uid are stored, and uid
        // defaults to "666666" when absent. realInfoCode 0 then reports success at once, 1 starts
        // a certification check, and any other value takes no further step.
        public void callbackSuccess(JSONObject paramObject) {
            mLoadingDialog.dismiss();
            login.setEnabled(true);
            String code = paramObject.optString("code");
            String msg = paramObject.optString("msg");
            int realInfoCode = GameSDK.getInstance().getRealInfoCode();
            if (code.equals("0")) {
                mJSONObject = paramObject;
                JSONObject jsonData = paramObject.optJSONObject("data");
                mUid =jsonData.optString("uid", "666666");
                if (TextUtils.equals("0", String.valueOf(realInfoCode))) { //不需要实名认证，直接返回主界面
                    EventUtil.loginResult(mContext, mAccount, mPwd, mAccountFlag, paramObject, "0");
                    dismiss();
                } else if (TextUtils.equals("1", String.valueOf(realInfoCode))) {// 需要实名认证,调用接口校验是否需要实名认证
                    HttpUtil.checkCertification(mContext, mUid, checkIdCardCallback);
                }
            } else {
                ToastUtil.showToast(mContext, msg);
            }
        }

        // A network or parsing failure gets the same UI recovery, then the error text is appended
        // to the toast.
        public void callbackError(String error) {
            mLoadingDialog.dismiss();
            login.setEnabled(true);
            ToastUtil.showToast(mContext, "登录失败， " + error);
        }
    };

    /**
     * Instantiate real name identity callback.
     */
    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject paramObject) {
            // Runs only after a successful login with realInfoCode 1, so mJSONObject, mUid,
            // mAccount and mPwd already hold that login's values.
            String code = paramObject.optString("code");
            String msg = paramObject.optString("msg");
            if (TextUtils.equals("0",code)) {
                JSONObject jsonData = paramObject.optJSONObject("data");
                // A missing age defaults to 18, so only an explicit 0 leads to RealNameIdentity.
                // For example, age 25 or no age field at all reports the login directly with the
                // stored response.
                int age = jsonData.optInt("age", 18);
                if (age == 0){ // 年龄为0时需要进行实名认证
                    dismiss();
                    mLoadingDialog.dismiss();
                    // The stored login response, uid and credentials are handed to the identity
                    // dialog together with the tag "phonelogin".
                    new RealNameIdentity(mContext, mJSONObject, mUid, mAccount, mPwd, "phonelogin").show();
                } else {
                    dismiss();
                    mLoadingDialog.dismiss();
                    // 直接进入游戏
                    EventUtil.loginResult(mContext, mAccount, mPwd, mAccountFlag, mJSONObject, "0");
                }
            } else {
                // A non-zero code only shows the server message, and this login dialog stays open.
                mLoadingDialog.dismiss();
                ToastUtil.showToast(mContext, "查询实名认证失败" + msg);
            }
        }

        @Override
        public void callbackError(String error) {
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext, "查询实名认证失败" + error);
        }
    };
}
