/*
 * Singleton behind the account layer. init stores the activity, aid and listener, and fetches the
 * real-name switch and agreement text. login picks a dialog based on the local account table. pay
 * may run a real-name check before openPay launches the web pay page. Session state lives in
 * mUserModel, which logout and the float switch button clear. Results return through the
 * ISdkListener set in init.
 */
package com.bradara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bradara.sdk.bean.GameData;
import com.bradara.sdk.bean.PayParams;
import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.interfaces.ISdkListener;
import com.bradara.sdk.model.UserModel;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.dialog.QuickLogin;
import com.bradara.sdk.view.dialog.RealNameIdentity;
import com.bradara.sdk.view.web.XyPayActivity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

// Account SDK entry: init, login dialogs, session, float button, pay page
public class GameSDK {
    /**
     * getInstance is synchronized, so concurrent first calls still create only one instance.
     */
    private static GameSDK instance;
    private Activity mActivity;
    /**
     * openPay starts the pay page from this activity, which can differ from mActivity.
     */
    private Activity mPayActivity;
    private String mAid;
    private ISdkListener mListener;
    /**
     * 0 until the init reply sets it; only 1 turns on the real-name check in pay.
     */
    private int mRealInfoCode;
    private String mProtocolStr;
    /**
     * Cleared by logout and by the switch button. pay reads the uid from it and uses "" when it is
     * null.
     */
    private UserModel mUserModel;
    /**
     * The last order passed to pay. openPay reads it, so calling openPay before any pay throws
     * NullPointerException.
     */
    private PayParams mPayParams;
    private Button mFloatButton;
    /**
     * Records whether the float button was visible at pause, so resume can restore it.
     */
    private boolean mShowOnResume;

    public static synchronized GameSDK getInstance() {
        if (instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }

    // Asks the account server for the real-name switch and the agreement text
    public void init(Activity activity, String aid, ISdkListener listener) {
        mActivity = activity;
        mAid = aid;
        mListener = listener;
        HttpUtil.init(activity, aid, new NetHttpUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                // Code "0" reports 13 even when data is missing; mRealInfoCode and mProtocolStr
                // then keep their old values. Any other code, or a network error, reports 14.
                if (TextUtils.equals("0", json.optString("code"))) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        mRealInfoCode = data.optInt("real_name", 0);
                        mProtocolStr = data.optString("protocol");
                    }
                    // The listener passed to init must not be null, since both branches call it
                    // unchecked.
                    mListener.onInitCallback(13, "init success");
                } else {
                    mListener.onInitCallback(14, json.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                mListener.onInitCallback(14, error);
            }
        });
    }

    public void setSDKListener(ISdkListener listener) {
        mListener = listener;
    }

    public ISdkListener getSDKListener() {
        return mListener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAid() {
        return mAid;
    }

    public int getRealInfoCode() {
        return mRealInfoCode;
    }

    public String getProtocolStr() {
        return mProtocolStr;
    }

    public void setUserModel(UserModel userModel) {
        mUserModel = userModel;
    }

    public boolean getOrientation() {
        // Only landscape yields true; portrait or an undefined orientation yields false.
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // QuickLogin when an account was logged in before, else LoginSelect
    public void login() {
        // UserDao opens with the activity stored by init, so login needs init first.
        if (new UserDao().query("_LAST_LOGIN_FLAG", "1") != null) {
            new QuickLogin(mActivity).show();
        } else {
            new LoginSelect(mActivity).show();
        }
    }

    public void logout() {
        // The session and float button are cleared before the listener gets code 15.
        mUserModel = null;
        hideFloatButton();
        mListener.onLogoutCallback(15, "logout");
    }

    public void showFloatButton(Activity activity) {
        // A new button is made only when none exists or when the old one belongs to another
        // activity, for example after the activity is recreated. Otherwise the existing button is
        // just shown again.
        if (mFloatButton == null || mFloatButton.getContext() != activity) {
            mFloatButton = new Button(activity);
            mFloatButton.setText("切换");
            mFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same clearing as logout, but reports onSwitchAccountCallback rather than
                    // code 15.
                    mUserModel = null;
                    hideFloatButton();
                    mListener.onSwitchAccountCallback();
                }
            });
            activity.addContentView(mFloatButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        mFloatButton.setVisibility(View.VISIBLE);
    }

    public void hideFloatButton() {
        if (mFloatButton != null) {
            mFloatButton.setVisibility(View.GONE);
        }
    }

    public void onSDKPause() {
        // Records visibility before hiding, so resume re-shows the button only if it was visible
        // before.
        mShowOnResume = mFloatButton != null && mFloatButton.getVisibility() == View.VISIBLE;
        hideFloatButton();
    }

    public void onSDKResume() {
        if (mShowOnResume) {
            // The flag is cleared so that a second resume without a pause does not show the button
            // again.
            mShowOnResume = false;
            mFloatButton.setVisibility(View.VISIBLE);
        }
    }

    // Real-name check first when the switch is 1, then the pay page
    public void pay(final Activity activity, PayParams params) {
        mPayActivity = activity;
        mPayParams = params;
        // Any value other than 1, including the default 0, skips the check and opens pay at once.
        if (mRealInfoCode != 1) {
            openPay();
            return;
        }
        final String uid = mUserModel == null ? "" : mUserModel.getUid();
        HttpUtil.checkCertification(activity, uid, new NetHttpUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                if (TextUtils.equals("0", json.optString("code"))) {
                    JSONObject data = json.optJSONObject("data");
                    // A missing age counts as 18, so only an explicit 0 opens RealNameIdentity. A
                    // missing data object opens the pay page.
                    if (data != null && data.optInt("age", 18) == 0) {
                        new RealNameIdentity(activity, uid, "pay").show();
                    } else {
                        openPay();
                    }
                } else {
                    // On failure the user sees a toast; no pay page opens and the listener gets no
                    // callback.
                    ToastUtil.showToast(activity, "查询实名认证失败" + json.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                ToastUtil.showToast(activity, "查询实名认证失败" + error);
            }
        });
    }

    public void openPay() {
        PayParams p = mPayParams;
        // LinkedHashMap keeps insertion order, so the encoded query lists keys in the order
        // written below.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("uid", p.getsUid());
        query.put("aid", p.getAid());
        query.put("price", String.valueOf(p.getPrice()));
        query.put("order_id", p.getOrderID());
        query.put("product_name", p.getProductName());
        query.put("server_name", p.getServerName());
        query.put("extension", p.getExtension());
        query.put("cps_id", p.getCps_id());
        query.put("order_ctype", p.getOrder_ctype());
        Intent intent = new Intent(mPayActivity, XyPayActivity.class);
        // The page URL is PAY_URL + "?" + the encoded fields. The order id is also passed as its
        // own extra.
        intent.putExtra(ConstantValue.WEBVIEWURL, ConstantValue.PAY_URL + "?" + NetHttpUtil.encode(query));
        intent.putExtra(ConstantValue.PAYORDERID, p.getOrderID());
        mPayActivity.startActivity(intent);
    }

    /**
     * Forwards only the order id; no result code is attached.
     */
    public void onPayResult(String orderId) {
        mListener.onPayCallback(orderId);
    }

    public void onqueryAntiAddictionCallback(int code, String result) {
        mListener.onqueryAntiAddictionCallback(code, result);
    }

    public void uploadGameData(GameData data) {
        // A null callback means nothing handles the server's reply.
        HttpUtil.uploadGameData(mActivity, data, null);
    }
}
