/*
 * Hosts a WebView that loads the address in WebEntrace.url inside an otherwise blank activity and
 * answers the page's file-upload requests from the system chooser. onCreate sets a plain View as
 * the content and records it and the activity in static fields. onStartService needs those fields
 * to find the parent FrameLayout and add the WebView on top of it, on the UI thread. The chrome
 * client prompts for geolocation and stores file callbacks, and the view client keeps http and
 * https navigation inside the WebView and closes the activity on about:blank. openChooserActivity
 * starts the picker under FILE_CHOOSER_RESULT_CODE, and onActivityResult routes the result to
 * whichever stored callback is set, clearing it after delivery.
 */
package com.privirix.qcuniwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class EmptyActivity extends Activity {

	/**
	 * These are static so the Runnable in onStartService can reach them; they point at the most
	 * recently created instance and are never cleared.
	 */
	public static View currentView;
	public static Activity currActivity;
	private static final  String TAG = "WebEntrace";
	// 在UI线程创建WebView，加入当前视图的父布局并加载WebEntrace.url
	public void onStartService(){
		 // gurl only decides whether the fallback URL is used; the load itself reads
		 // WebEntrace.url again inside the Runnable.
		 gurl =WebEntrace.url;
		EmptyActivity.currActivity.runOnUiThread(new Runnable() {
			public void run() {
					webView = new WebView(EmptyActivity.currActivity);//可以在布局中写
					webView.setId(10086);
					EmptyActivity.currentView.setBackgroundColor(Color.TRANSPARENT);
					// This software layer type is replaced by the hardware layer set just before
					// loading, so it only applies during setup.
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					ViewParent parent = EmptyActivity.currentView.getParent();
					if (parent != null ){
						// The cast requires the content View's parent to be a FrameLayout; adding
						// the WebView after the blank View stacks it on top.
						FrameLayout layout = (FrameLayout)parent;
						layout.setBackgroundColor(Color.TRANSPARENT);//这玩意居然让层级叠加
						layout.addView(webView);
						webView.setWebChromeClient(new WebChromeClient(){
							@Override
							public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
								super.onGeolocationPermissionsShowPrompt(origin, callback);
								// 由用户决定是否允许该网页获取位置
								new AlertDialog.Builder(EmptyActivity.currActivity)
										.setMessage(origin + " 请求获取您的位置信息")
										.setPositiveButton("允许", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The third argument false means the choice is not
												// kept beyond the current page, so later requests
												// from this origin prompt again.
												callback.invoke(origin, true, false);
											}
										})
										.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												callback.invoke(origin, false, false);
											}
										})
										.show();
							}
							@Override
							public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
								return super.onJsAlert(view, url, message, result);
							}
							
							@Override
							public void onShowCustomView(View view,CustomViewCallback callback) {
								super.onShowCustomView(view, callback);
							}
							@Override
							public boolean onShowFileChooser(
									WebView webView, ValueCallback<Uri[]> filePathCallback,
									FileChooserParams fileChooserParams) {
								// The callback is stored before the chooser opens so that
								// onActivityResult can deliver the picked URIs; returning true
								// tells WebView that this callback will be answered.
								uploadMessageAboveL = filePathCallback;
								Log.i(TAG, "onShowFileChooser start: ======================================================");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									fileChooserParams.getAcceptTypes();
									String type = "*/*";
									Log.i(TAG, "点击的type："+type);
									openChooserActivity(type);
									Log.i(TAG, "onShowFileChooser end: ======================================================");
								}
								return true;
							}

							public void openFileChooser(ValueCallback<Uri> uploadMsg)
							{
								// These single-URI callbacks are only stored; onActivityResult
								// fills one when a chooser result arrives and no array callback is
								// waiting.
								uploadMessage = uploadMsg;
							}

							public void openFileChooser( ValueCallback<Uri> uploadMsg,  String acceptType , String capture)
							{
								uploadMessage = uploadMsg;
							}
							
						});
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
							}
							
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
								Log.i(TAG, "onPageStarted: 当前启动的web地址为："+url);
								
							}
							//WebViewClient帮助WebView处理各种通知、请求事件。确保或使用自定 WebViewClient
							@Override
							public boolean shouldOverrideUrlLoading(WebView view,
																	String url) {
								Log.i(TAG, "shouldOverrideUrlLoading: 当前要load的网页地址为："+url);
								// This is a prefix match, so "about:blank" and any longer URL
								// starting with it, such as "about:blank#x", finish the activity
								// instead of loading.
								if(url.startsWith("about:blank"))
								{
										Log.i(TAG, "shouldOverrideUrlLoading: 当前要跳转到blank网页，用户要关闭当前页面");
										currActivity.finish();
										return true;
								}
								else if(url.startsWith("http://") || url.startsWith("https://") ) {
									// http and https links load in this same WebView, while
									// returning false for other schemes leaves them to the
									// WebView's default handling.
									view.loadUrl(url);
									return true;
								}
								return false;
								// 返回true，webview就不加载该网址了(最终效果就是不会在该webview中显示网页),如果是false，就是执行系统默认值
								// 在此可以对url进行过滤判断
							}
							
							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
								// Every branch ends in handler.cancel(), so any SSL error stops
								// the load whatever its primary error type.
								switch (error.getPrimaryError()) {
									case SslError.SSL_UNTRUSTED:
										handler.cancel();
										break;
									case SslError.SSL_INVALID:
										handler.cancel();
										break;
								}
								handler.cancel();
							}
						});
						
						webSettings = webView.getSettings();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
							try {
								// Reflection looks up the static setWebContentsDebuggingEnabled
								// and invokes it with a null receiver, so remote debugging follows
								// BuildConfig.DEBUG; any failure is swallowed.
								Class<?> clazz = Class.forName("android.webkit.WebView");
								Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
								if (method != null) {
									method.setAccessible(true);
									method.invoke(null, BuildConfig.DEBUG);
								}
							} catch (Exception e) {
							}
						}
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);
						webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setJavaScriptEnabled(true);
						webSettings.setSupportZoom(true);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setDisplayZoomControls(false);
						// This cache mode is overwritten by LOAD_NO_CACHE a few lines later, so
						// the later setting decides caching.
						webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						webSettings.setAllowFileAccess(true);
						webSettings.setAllowFileAccessFromFileURLs(false);
						webSettings.setAllowUniversalAccessFromFileURLs(false);
						webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
						webSettings.setDomStorageEnabled(true);
						webSettings.setLoadsImagesAutomatically(true);
						webSettings.setDefaultTextEncodingName("utf-8");
						webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Compatibility mode lets an https page load some insecure
                            // subresources, following the WebView's own rules.
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
						webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
						// A null address falls back to a fixed default URL.
						if(gurl==null){
						webView.loadUrl("https://www.baidu.com/");
						}else{
						webView.loadUrl(WebEntrace.url);
						}
					}else {
						Log.e("异常报错：", "run: 获取parent失败");
					}
			}
		});
	}
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		Log.i("WebEntrace", "onActivityResultAboveL: 进入多文件上传方法");
		// Only the chooser request is handled, and only while an array callback is waiting;
		// otherwise nothing is delivered.
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
			return;
		// results stays null on cancel or a missing intent, and null is still passed on so the
		// page sees the upload as cancelled.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			Log.i("WebEntrace", "onActivityResultAboveL: resultCode == Activity.RESULT_OK");
			if (intent != null) {
				Log.i("WebEntrace", "onActivityResultAboveL: intent != null");
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					Log.i("WebEntrace", "onActivityResultAboveL: clipData != null");
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
						Log.i("WebEntrace", "用户选择的文件路径: " + results[i]);
					}
				}
				// A data string replaces any clip list: a pick that returns three clip items plus
				// a data URI ends with a one-element array.
				if (dataString != null) {
					Log.i("WebEntrace", "onActivityResultAboveL: results = " + dataString);
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		// Clearing the field stops a later result from reaching a callback that was already
		// answered and lets the next chooser start fresh.
		uploadMessageAboveL = null;
	}
	
	/**
	 * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream;
	 * the chooser title is the type followed by " Chooser".
	 */
	final void openChooserActivity(String type){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		Log.i(TAG, "openChooserActivity: ====================================== type = "+type);
		i.setType(type);
		startActivityForResult(Intent.createChooser(i, type +" Chooser"), FILE_CHOOSER_RESULT_CODE);
	}
	private final static int FILE_CHOOSER_RESULT_CODE = 101;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(TAG, "onActivityResult: 进入func "+"requestCode = "+requestCode + "  resultCode = "+resultCode);
		if(requestCode==FILE_CHOOSER_RESULT_CODE){
			Log.i(TAG, "onActivityResult:收到选择文件夹文件的消息 requestCode = FILE_CHOOSER_RESULT_CODE");
			// With no callback waiting, the result is dropped.
			if (uploadMessage == null && uploadMessageAboveL == null){
				return;
			}
			Uri result=intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			Log.i(TAG, "onActivityResult: 获取到的文件地址："+result);
			// The array callback takes precedence; the single-URI callback gets only
			// intent.getData(), or null when the pick was cancelled or returned no intent.
			if(uploadMessageAboveL!=null)	{
				Log.i(TAG, "onActivityResult: 进入 uploadMessageAboveL分支 "+uploadMessageAboveL);
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
			else if(uploadMessage!=null)	 	{
				Log.i(TAG, "onActivityResult: 进入 uploadMessage分支 "+uploadMessage);
				uploadMessage.onReceiveValue(result);
				uploadMessage=null;
			}
		}
	}


	WebView webView ;
	WebSettings webSettings ;
	ValueCallback<Uri> uploadMessage;
	ValueCallback<Uri[]> uploadMessageAboveL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The blank View gives onStartService a child whose parent is the window's content frame,
		// and both static fields must be set before onStartService runs because its Runnable reads
		// them.
		currentView = new View(this);
		setContentView(currentView);
		currActivity=this;
		this.onStartService();
	}
	String gurl;
	
	
}
