package com.bradara.sdk.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.utils.phone.Phoneuitl;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.JSplugin;
import com.bradara.sdk.view.dialog.ExitDailog;
import com.bradara.sdk.view.dialog.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeMap;

/**
 * 支付页面
 *
 */
public class XyPayActivity extends Activity{

	private CircleWebView wv;
	private ProgressBar pb;
	private Handler jsHandler;
	private String payOrderId = null;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK-wide flag picks landscape when true and portrait otherwise.
		if (GameSDK.getInstance().getOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		setContentView(ResourceUtil.getLayoutId(this, "xy_pay_layout"));
		initScreenSize();
		initWidget();
	}

	/**
	 * 初始化屏幕尺寸
	 */
	private void initScreenSize() {
		// The window attributes are read before Phoneuitl.getScreenFlag(this) and the same object
		// is written back after it.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		
		Phoneuitl.getScreenFlag(this);
	
		this.getWindow().setAttributes(params);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWidget() {
		wv = findViewById(ResourceUtil.getId(this, "wv"));
		pb = findViewById(ResourceUtil.getId(this, "pb"));
		findViewById(ResourceUtil.getId(this, "close_webview")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order id reported on close comes from JSplugin's static getter, not from
				// payOrderId read from the intent.
				GameSDK.getInstance().onPayResult(JSplugin.getXy_orderid());
				finish();
			}
		});
		
		String url = getIntent().getStringExtra(ConstantValue.WEBVIEWURL);
		payOrderId = getIntent().getStringExtra(ConstantValue.PAYORDERID);

		// With a missing or empty URL nothing is loaded and neither the JS bridge nor the client
		// is installed, leaving a blank view.
		if (!TextUtils.isEmpty(url)) {
			// checkURL returns at once and the page only loads later in onPostExecute on the main
			// thread, so the bridge and client set below are in place before the first load.
			checkURL(wv, url);
			// Page scripts reach the JSplugin instance under the name "WebViewJs".
			wv.addJavascriptInterface(new JSplugin(this, jsHandler),
					"WebViewJs");
			wv.requestFocus();
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					System.out.println("onPageStarted = " + url);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					System.out.println("shouldOverrideUrlLoading = " + url);
					// The marker is matched as a substring anywhere in the URL. Intent.parseUri
					// builds the intent, and clearing the component and selector while adding
					// BROWSABLE leaves resolution to activities that accept browsable links.
					if (parseScheme(url)) {
						try {
							Uri.parse(url);
							Intent intent = Intent.parseUri(url,  Intent.URI_INTENT_SCHEME );  
							intent.addCategory(Intent.CATEGORY_BROWSABLE);  
							intent.setComponent(null);  
							intent.setSelector(null);
							startActivity(intent);  
						} catch (Exception e) {
							e.printStackTrace();
						} 
					} else if(url.contains("weixin://wap/pay")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra(ConstantValue.WEBVIEWURL)).getHost())) {
						view.loadUrl(url);
					} else {
						// 其他域名的页面交给浏览器打开，不带WebViewJs接口
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					// Always returns true, so the web view never navigates by itself; the branches
					// above decide every destination.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		}
	}

	//拦截URL进行解析跳转
	public static boolean skipScheme(Context context, String newurl) {
		// Only URLs containing "scheme" are examined. The params part from DealeUrl is split into
		// a map, and its "scheme" entry becomes an ACTION_VIEW intent. skipped turns true once
		// that intent is built, while starting it also needs at least one resolving activity.
		// context must be an Activity for the cast.
		boolean skipped = false;
		if (!TextUtils.isEmpty(newurl) && newurl.contains("scheme")){
			String params = DealeUrl.dealUrl(newurl).params;
			if (!TextUtils.isEmpty(params)){
				TreeMap<String,String> treeMap= DealeUrl.getMapFromString(params);
				if(treeMap.containsKey("scheme")) {
					String scheme = treeMap.get("scheme");
					try {
						// If decoding fails, the undecoded value is used.
						scheme = URLDecoder.decode(scheme, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
						if (apps.size() > 0){
							((Activity)context).startActivityIfNeeded(intent, -1);
						}
						skipped = true;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return skipped;
	}
	
	
	/** 
	 * 解析支付宝scheme开头
	 * @param url	传入时url
	 * @return	true-该url可被解析 false-该url不能被解析
	 */  
	public boolean parseScheme(String url) { 
		// Case-sensitive substring test; a null url throws.
		return url.contains("alipays://platformapi/startApp");
	}
	
	private void checkURL(final WebView wv, final String url) {
		// A null or empty URL returns without probing or loading anything.
		if(url==null || url.equals("")) return;
		AsyncTask<String, Void, Integer> checkHttpCode = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... param) {
				// -1 stays the result when the URL is malformed or the connection fails, which
				// routes the view to the error page.
				int httpCode = -1;
				try {
					URL url = new URL(param[0]);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the read timeout is set; the connect timeout keeps its default.
					conn.setReadTimeout(8000);
					httpCode = conn.getResponseCode();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return httpCode;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(pb.getVisibility()==View.VISIBLE) {
					pb.setVisibility(View.INVISIBLE);
				}
				// Only 200 and 302 count as reachable; for example, 404, 500 or the -1 failure
				// value all load the bundled error.html.
				if(result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_MOVED_TEMP){
					wv.loadUrl("file:///android_asset/error.html");
				}
				else{
					// The URL originally passed in is loaded, not any redirect target.
					wv.loadUrl(url);
				}
			}
		};
		checkHttpCode.execute(url);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back shows ExitDailog and consumes the key, so the activity is not finished here; other
		// keys get the default handling.
		new ExitDailog(this, this).show();
		return true;
	}
}
