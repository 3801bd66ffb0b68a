/*
 * Drives a dialog that checks a phone number with an SMS code and then logs in through phone
 * registration. Tapping the code button starts a countdown and requests an SMS, whose result goes
 * to smsCodecallBack. Entering a four-character code opens a loading dialog and calls
 * phoneNumberRegister, whose result goes to phoneRegisterCallBack. On success that callback stores
 * the token, uid and full response in fields, then either reports the login at once or asks for
 * certification status, which checkIdCardCallback turns into a real-name dialog or a login report.
 * Both of these callbacks dismiss the loading dialog that inputComplete creates, so that dialog
 * must exist before those requests go out.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.utils.SharedPreferencesHelper;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.BaseDialog;
import com.bradara.sdk.view.SecurityCodeView;
import com.bradara.sdk.view.customwidget.CustomTimerButton;

import org.json.JSONObject;

public class PhoneSmsVerification extends BaseDialog implements View.OnClickListener,SecurityCodeView.InputCompleteListener {
    /**
     * Used for resource lookups, toasts and events, and to open the dialogs reached from here.
     */
    private Context mContext;
    private TextView account,back,close;

    private TextView tvAgreement;

    private CustomTimerButton getSmsCode;

    private SecurityCodeView security_code;

    /**
     * mPhoneNum comes from the three-argument constructor. mPassword holds the token and mCuid the
     * uid from a successful registration, and both are passed on to the login or real-name step.
     */
    private String mPhoneNum,mPassword,mCuid;
    /**
     * Created in inputComplete just before the registration request, so it is already set whenever
     * the registration and certification callbacks run.
     */
    private LoadingDialog mLoadingDialog;

    private int mAgeLevel;

    /**
     * Keeps the full registration response so that checkIdCardCallback can hand it to the login
     * report or to the real-name dialog.
     */
    private JSONObject mJSONObject;



    private View layout_top;

    /**
     * Code "0" means the SMS was sent, "20" shows nothing, and any other code or a failed request
     * shows the message and ends the countdown.
     */
    NetHttpUtil.DataCallback<JSONObject> smsCodecallBack = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            String code = json.optString("code");
            String msg = json.optString("msg");
            if (code.equals("0")){
                ToastUtil.showToast(mContext, "验证码发送成功，请注意查收！");
                HttpUtil.baseEven(mContext, ConstantValue.Even.even_phone_regist_codeSendSussec,null);
            }else if("20".equals(code)){

            }else {
                getSmsCode.stopTimer();
                ToastUtil.showToast(mContext,  msg);
            }
        }

        @Override
        public void callbackError(String error) {
            getSmsCode.stopTimer();
            ToastUtil.showToast(mContext, "获取验证码失败，" + error);
        }
    };
    NetHttpUtil.DataCallback<JSONObject> phoneRegisterCallBack = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            String code = json.optString("code");
            String msg = json.optString("msg");
            if (code.equals("0")){
                mJSONObject = json;
                JSONObject jsonData = json.optJSONObject("data");
                // The token is stored as mPassword and later passed in the password position to
                // the login and real-name steps.
                mPassword = jsonData.optString("token");
                String new_user =String.valueOf(jsonData.optInt("new_user"));
                // Falls back to the fixed uid when the response data has no uid.
                mCuid = jsonData.optString("uid", "666666");
                //手机注册登录
                if (SharedPreferencesHelper.getInstance().getIdfv(mContext).isEmpty()) {
                    SharedPreferencesHelper.getInstance().setIdfv(mContext, System.currentTimeMillis()+"");
                }
                // Reports the registration with result 1 before the login path is chosen.
                EventUtil.registerResult(mContext, 1, mPhoneNum);
                // A value of 0 finishes login at once; a value of 1 first queries certification,
                // and the flow continues in checkIdCardCallback.
                int realInfoCode = GameSDK.getInstance().getRealInfoCode();
                if (TextUtils.equals("0", String.valueOf(realInfoCode))) {
                    mLoadingDialog.dismiss();
                    // This dialog is closed before the result is handed to the login report.
                    PhoneSmsVerification.this.dismiss();
                    EventUtil.loginResult(mContext, mPhoneNum, mPassword, 1, json, "1");
                } else if (TextUtils.equals("1", String.valueOf(realInfoCode))) {
                    /*先查询实名认证*/
                    HttpUtil.checkCertification(mContext, mCuid, checkIdCardCallback);
                }
            }else {
                // A non-zero code ends the wait but keeps this dialog open.
                mLoadingDialog.dismiss();

                ToastUtil.showToast(mContext,  msg);
            }
        }

        @Override
        public void callbackError(String error) {
            mLoadingDialog.dismiss();
            ToastUtil.showToast(mContext,  "失败，原因：" + error);
        }
    };

    /**
     * Runs only after a successful phone registration, so mJSONObject, mCuid and mPassword are
     * already set here.
     */
    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject json) {
            String code = json.optString("code");
            String msg = json.optString("msg");
            if (TextUtils.equals("0", code)) {
                JSONObject data = json.optJSONObject("data");
                // A missing age defaults to 18, so only an explicit 0 opens the real-name dialog.
                // For example, age 0 leads to RealNameIdentity, while age 16 or an absent age
                // reports the login directly.
                int age = data.optInt("age", 18);
                if (age == 0) {
                    mLoadingDialog.dismiss();

                    PhoneSmsVerification.this.dismiss();
                    // Hands over the saved response, uid, phone number and token, with
                    // "phonelogin" as the source tag.
                    new RealNameIdentity(mContext, mJSONObject, mCuid, mPhoneNum, mPassword, "phonelogin").show();
                } else {
                    mLoadingDialog.dismiss();

                    PhoneSmsVerification.this.dismiss();
                    EventUtil.loginResult(mContext, mPhoneNum, mPassword, 1, mJSONObject, "1");
                }
            } else {
                mLoadingDialog.dismiss();

                ToastUtil.showToast(mContext,  "查询实名认证失败" + msg);
            }
        }

        @Override
        public void callbackError(String error) {
            mLoadingDialog.dismiss();

            ToastUtil.showToast(mContext,  "查询实名认证失败" + error);
        }
    };
    /**
     * Leaves mPhoneNum null, so the account field shows empty text.
     */
    public PhoneSmsVerification(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Stores the phone number that is shown in the account field and used by both the SMS and
     * registration requests.
     */
    public PhoneSmsVerification(Context context,String phoneNum,String tag) {
        super(context);
        mContext = context;
        mPhoneNum = phoneNum;
    }

    @Override
    protected void subOnCreate() {
        // The layout and view ids are looked up by name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(mContext, "xy_phone_sms_verification"));
        init();
    }

    private void init() {
        account = findViewById(ResourceUtil.getId(mContext, "account"));
        account.setText(mPhoneNum);
        getSmsCode = findViewById(ResourceUtil.getId(mContext, "get_sms_code"));
        layout_top = findViewById(ResourceUtil.getId(mContext, "layout_top"));
        back = layout_top.findViewById(ResourceUtil.getId(mContext, "back"));
        close = layout_top.findViewById(ResourceUtil.getId(mContext, "close"));
        // Hides close but keeps its space in the layout, which leaves back as the way out of the
        // top bar.
        close.setVisibility(View.INVISIBLE);
        tvAgreement = findViewById(ResourceUtil.getId(mContext, "tv_agreement"));
        security_code = findViewById(ResourceUtil.getId(mContext, "security_code"));
        security_code.setInputCompleteListener(this);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reopens the phone entry dialog before closing this one.
                new PhoneRegister(mContext).show();
                PhoneSmsVerification.this.dismiss();

            }
        });


        tvAgreement.setOnClickListener(this);
        getSmsCode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click because they are not compile-time constants here.
        if (id == ResourceUtil.getId(mContext, "get_sms_code")) {
            // The countdown starts before the request is sent; a failed request ends it.
            getSmsCode.startTimer();
            HttpUtil.baseEven(mContext, ConstantValue.Even.even_phone_regist_click_getCodeButton,null);

            // 获取验证码正式接口
            HttpUtil.getVerifyCode(mContext, mPhoneNum, smsCodecallBack);

        } else if (id == ResourceUtil.getId(mContext, "tv_agreement")) {
            new AgreementDialog(mContext, true).show();
        }
    }

    /**
     * Deleting input needs no action.
     */
    @Override
    public void deleteContent(boolean isDelete) {

    }

    @Override
    public void inputComplete(String code) {
        // Empty codes and codes that are not exactly four characters are ignored. For example,
        // "123" sends nothing, while "1234" starts registration.
        if (TextUtils.isEmpty(code) || code.length() != 4) {
        } else {
            // Each complete entry creates a new loading dialog, which the callbacks then dismiss.
            mLoadingDialog = new LoadingDialog(mContext, "登陆中...", ResourceUtil.getDrawableId(mContext, "ic_dialog_loading"));
            mLoadingDialog.show();

            //正式接口
            HttpUtil.phoneNumberRegister(mContext, mPhoneNum, code, phoneRegisterCallBack);

        }
    }
}
