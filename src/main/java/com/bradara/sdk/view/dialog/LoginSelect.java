/*
 * Entry dialog offering quick registration, phone registration, login with an existing account, or
 * a return to quick login for a previously used account. On creation it fires a register-event
 * request, shows the back button only if the local database has a row flagged as the last login,
 * and hides close. Quick register makes a random password, ensures a device identifier and asks
 * the server for an account. onGetAccountCallBack then logs in with those credentials through
 * onLoginCallback, which either reports success straight away or chains to checkIdCardCallback,
 * depending on the SDK's real-info code. mAccount, mPassword, mUid and mJSONObject carry state
 * between these chained callbacks.
 */
package com.bradara.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.UserBean;
import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.SDKTools;
import com.bradara.sdk.utils.SharedPreferencesHelper;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginSelect extends BaseDialog implements View.OnClickListener {
    private Button quickRegister;
    private ImageView phoneRegister;
    private Button existAccount;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelative_layout;
    private TextView close;
    /**
     * Static, so this time is shared by all LoginSelect instances; onClick writes it on each
     * quick-register tap.
     */
    private static long lastClickTime;
    private TextView back;
    private View layoutTop;
    private LoadingDialog mLoadingDialog;
    private String mUid;
    private String mAccount;
    private String mPassword;
    private JSONObject mJSONObject;
    private Context mContext;
    private int mAgeLevel;
    public LoginSelect(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void subOnCreate() {
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_login_select"));
        init();
    }

    private void init() {
        quickRegister = findViewById(ResourceUtil.getId(mContext, "quick_register"));
        phoneRegister = findViewById(ResourceUtil.getId(mContext, "phone_register"));
        existAccount = findViewById(ResourceUtil.getId(mContext, "exist_account"));
        layoutTop = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        back = layoutTop.findViewById(ResourceUtil.getId(mContext, "back"));
        mProgressBar = findViewById(ResourceUtil.getId(mContext, "prograss_bar"));
        mRelative_layout = findViewById(ResourceUtil.getId(mContext, "relative_layout"));
        // The outcome of the register-event request is only logged, and nothing in this dialog
        // waits for it.
        HttpUtil.getRegisterEvent(mContext,new NetHttpUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.e("aaa","aaa");
            }

            @Override
            public void callbackError(String error) {
                Log.e("aaa","bbb"+error);
            }
        });
        // 查询上次登录的用户
        UserBean ub = new UserDao().query("_LAST_LOGIN_FLAG", "1");
        if(ub == null) {
            back.setVisibility(View.INVISIBLE);
        } else {
            back.setVisibility(View.VISIBLE);
        }

        // Close starts invisible, but its listener still records a close event and dismisses the
        // dialog if the view is ever shown.
        close = findViewById(ResourceUtil.getId(mContext, "close"));
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HttpUtil.baseEven(mContext, ConstantValue.Even.closeeven_regist_meum_three_icon, null);
                dismiss();
            }
        });
        quickRegister.setOnClickListener(this);
        phoneRegister.setOnClickListener(this);
        existAccount.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Ids are looked up by name at runtime, so each branch compares against ResourceUtil. Any
        // other id does nothing.
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext, "quick_register")) {
            mLoadingDialog = new LoadingDialog(mContext, "注册中...", ResourceUtil.getDrawableId(mContext, "ic_dialog_loading"));
            mLoadingDialog.show();
            mProgressBar.setVisibility(View.INVISIBLE);
            quickRegister.setEnabled(false);
            long currentTime = System.currentTimeMillis();
            // The generated password is kept in mPassword because onGetAccountCallBack and the
            // later callbacks reuse it once the server assigns a username.
            mPassword = SDKTools.randomPassword(4);
            SharedPreferences preferences = mContext.getSharedPreferences("deviceno", Context.MODE_PRIVATE);
            // If "deviceno_flag" has never been stored, an empty string is sent as idfa.
            String idfa = preferences.getString("deviceno_flag", "");
            Log.e("idfaaaa",idfa+"==");
            // Seeds idfv with the current epoch milliseconds when none is stored, using the same
            // rule as Login, so the value read next is never empty.
            if (SharedPreferencesHelper.getInstance().getIdfv(mContext).isEmpty()){
                SharedPreferencesHelper.getInstance().setIdfv(mContext,System.currentTimeMillis()+"");
            }
            String idfv = SharedPreferencesHelper.getInstance().getIdfv(mContext);
            HttpUtil.getQuickRegisterButtonClickEvent(mContext, null);
            // quickRegister stays disabled until onGetAccountCallBack answers, and that callback
            // dismisses the mLoadingDialog created above.
            HttpUtil.getAccount(mContext, mPassword, idfa, idfv, onGetAccountCallBack);
            lastClickTime = currentTime;
        } else if (id == ResourceUtil.getId(mContext, "phone_register")) {
            HttpUtil.baseEven(mContext, ConstantValue.Even.even_phone_regist_1step, null);
            new PhoneRegister(mContext).show();
            dismiss();
        } else if (id == ResourceUtil.getId(mContext, "exist_account")) {
            new Login(mContext).show();
            dismiss();
        }else if(id == ResourceUtil.getId(mContext, "back")){
            new QuickLogin(mContext).show();
            dismiss();
        }
    }

    NetHttpUtil.DataCallback<JSONObject> onGetAccountCallBack = new NetHttpUtil.DataCallback<JSONObject>(){

        @Override
        public void callbackSuccess(JSONObject paramObject) {
            // The loading dialog, progress bar and button are restored first, so a null or failed
            // reply still leaves the screen usable.
            mLoadingDialog.dismiss();
            mProgressBar.setVisibility(View.INVISIBLE);
            quickRegister.setEnabled(true);
            if(paramObject==null){
                HttpUtil.sendQuickQuestMessage(mContext, "快速注册时返回信息为空", null);
            } else{
                String code = paramObject.optString("code");
                String msg = paramObject.optString("msg");
                // optString gives "" when username is missing, so trim never sees null.
                mAccount = paramObject.optString("username").trim();
                if (code.equals("0")) {
                    // On success the new credentials go both to SaveAccountView, through a map,
                    // and to a follow-up login. This dialog is dismissed at once, while
                    // onLoginCallback still reads its fields.
                    EventUtil.registerResult(mContext, 2,mAccount);
                    Map<String, String> map = new HashMap<>();
                    map.put("mUserName",mAccount);
                    map.put("mPassword",mPassword);
                    HttpUtil.login(mContext,  mAccount, mPassword, "", onLoginCallback);
                    new SaveAccountView(mContext, map);
                    dismiss();

                } else {
                    // Any non-zero code sends the whole response to sendQuickQuestMessage and
                    // shows the server message.
                    HttpUtil.sendQuickQuestMessage(mContext, "code不为空===" + paramObject.toString(), null);
                    ToastUtil.showToast(mContext, msg);
                }
            }
        }

        @Override
        public void callbackError(String error) {
            mLoadingDialog.dismiss();
            mProgressBar.setVisibility(View.INVISIBLE);
            quickRegister.setEnabled(true);
            HttpUtil.sendQuickQuestMessage(mContext, error, null);
            ToastUtil.showToast(mContext, "失败， " + error);
        }
    };

    NetHttpUtil.DataCallback<JSONObject> onLoginCallback = new NetHttpUtil.DataCallback<JSONObject>(){

        @Override
        public void callbackSuccess(JSONObject paramObject) {
            String code = paramObject.optString("code");
            String msg = paramObject.optString("msg");
            int realInfoCode = GameSDK.getInstance().getRealInfoCode();
            if (TextUtils.equals("0",code)) {
                mJSONObject = paramObject;
                JSONObject jsonData = paramObject.optJSONObject("data");
                mUid =jsonData.optString("uid", "666666");
                if (TextUtils.equals("0", String.valueOf(realInfoCode))) {
                    mLoadingDialog.dismiss();
                    new SaveAccountDialog(mContext).show();
                    EventUtil.loginResult(mContext, mAccount, mPassword, 2, paramObject, "1");
                } else if (TextUtils.equals("1", String.valueOf(realInfoCode))) {
                    HttpUtil.checkCertification(mContext, mUid, checkIdCardCallback);
                }
            } else {
                ToastUtil.showToast(mContext, msg);
            }
        }

        @Override
        public void callbackError(String error) {
            // The failure is shown only as a toast.
            ToastUtil.showToast(mContext, "登录失败， " + error);
        }
    };

    /**
     * Instantiate real name identity callback.
     */
    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject paramObject) {
            // An age of 0 opens RealNameIdentity with the tag "quicklogin". Any other age,
            // including a missing one read as 18, dismisses the loading dialog, shows
            // SaveAccountDialog and reports success the same way as the path with no
            // certification.
            String code = paramObject.optString("code");
            String msg = paramObject.optString("msg");
            if (TextUtils.equals("0",code)) {
                JSONObject jsonData = paramObject.optJSONObject("data");
                int age = jsonData.optInt("age", 18);
                if (age == 0){// 年龄为0时需要进行实名认证
                    new RealNameIdentity(mContext, mJSONObject, mUid, mAccount, mPassword, "quicklogin").show();
                } else {
                    mLoadingDialog.dismiss();
                    new SaveAccountDialog(mContext).show();
                    EventUtil.loginResult(mContext,mAccount,mPassword, 2, mJSONObject, "1");
                }
            } else {
                // A non-zero code from the certification check only shows the server message after
                // dismissing the loading dialog.
                mLoadingDialog.dismiss();
                ToastUtil.showToast(mContext, "查询实名认证失败" + msg);
            }
        }
        @Override
        public void callbackError(String error) {
            // A failed certification request likewise ends with a toast, and no save or login
            // report takes place.
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext, "查询实名认证失败" + error);
        }
    };

}
