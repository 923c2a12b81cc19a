/*
 * Shows a competitor-report web page in a WebView and exposes a JavaScript bridge named
 * "operation" through which the page reads driver data, signs its parameters, gets the location
 * and asks for photos. onCreate picks a URL or inline HTML from the intent, configures the WebView
 * and registers its settings with WebViewManager, and onDestroy unregisters them. Photo requests
 * go out through startActivityForResult. onActivityResult compresses the image into photoFile, and
 * callJsPhotoPicked hands it back to the page as Base64. photoFile is kept across recreation
 * through the "file" key of the saved-state bundle.
 */
package cn.obbetor.market.promotion.ui.activity.compete.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.config.app.AppInfo;
import cn.obbetor.market.promotion.core.manager.AccountManager;
import cn.obbetor.market.promotion.core.manager.LocationHelper;
import cn.obbetor.market.promotion.model.FailedPromotionHelper;
import cn.obbetor.market.promotion.model.driver.DriverInfo;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.activity.HomeActivity;
import cn.obbetor.market.promotion.ui.view.WebViewManager;
import cn.obbetor.market.promotion.util.Base64Utils;
import cn.obbetor.market.promotion.util.BitmapUtils;
import cn.obbetor.market.promotion.util.FileUtils;
import cn.obbetor.market.promotion.util.LogUtil;
import cn.obbetor.market.promotion.util.Md5Util;

import com.activeandroid.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 竞品上报界面
 */
@ViewMapping(R.layout.layout_compete_feedback)
public class CompeteFeedbackActivity extends BaseActivity {

	/**
	 * 密钥
	 */
	private static final String signSecret = "YOUR_SIGN_SECRET";

	/**
	 * 选取文件code
	 */
	private static final int fileChooserRequest = 1;
	private static final int cameraRequest = 2;
	private static final int galleryRequest = 3;

	/**
	 * Used both as the read chunk size and as the starting capacity of the output buffer when a
	 * photo is read back.
	 */
	private static final int bufferSize = 1000;

	private String url;
	/**
	 * Used when the launching intent carries no "url" extra or an empty one.
	 */
	public static String defaultUrl = "";

	private WebViewClient webViewClient = new CompeteWebViewClient(this);
	private WebChromeClient webChromeClient = new CompeteWebChromeClient(this);

	@ViewMapping(R.id.webview)
	WebView webView;
	@ViewMapping(R.id.web_loadingProgress)
	ProgressBar loadingProgress;

	ValueCallback<Uri> filePathCallback;

	private File photoFile;
	private String cameraFilePath;

	private WebSettings webSettings;

	LinkedList<String> history = new LinkedList<String>();

	/**
	 * Serializes null values and skips protected, private and transient fields. So a map whose
	 * "name" is null still produces "name":null in the JSON.
	 */
	private static Gson gson = new GsonBuilder().serializeNulls()
			.excludeFieldsWithModifiers(Modifier.PROTECTED, Modifier.PRIVATE,
					Modifier.TRANSIENT).setDateFormat("yyyyMMddHHmmss").create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		// Without a logged-in driver the screen closes at once, and none of the WebView setup
		// below runs.
		DriverInfo driver = AccountManager.getDriver();
		if (null == driver) {
			finish();
		} else {

			String content = null;
			Intent intent = getIntent();
			if (intent != null) {
				url = intent.getStringExtra("url");
				content = intent.getStringExtra("content");

			}
			if (TextUtils.isEmpty(url)) {
				url = defaultUrl;
			}

			loadingProgress.setClickable(false);

			// 初始化view
			webView.requestFocus();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			// An initial scale of 100 means 100 percent, so the page starts unzoomed.
			webView.setInitialScale(100);
			String userAgent = webView.getSettings().getUserAgentString();

			StringBuilder sb = new StringBuilder(userAgent);
			// Appends " EDitui/" and the app's version name to the default user agent, so every
			// request from this WebView carries the version.
			sb.append(" EDitui/").append(AppInfo.getVersionName());
			webView.getSettings().setUserAgentString(sb.toString());

			configureWebSettings();
			// When the intent brings HTML content, that content is shown instead of the URL, but
			// the URL is still recorded in history.
			if (TextUtils.isEmpty(content)) {
				history.add(url);
				webView.loadUrl(url);
			} else {
				history.add(url);
				// A null base URL means relative links in the inline HTML have no page address to
				// resolve against.
				webView.loadDataWithBaseURL(null, content, "text/html",
						"UTF-8", null);
			}
			this.findViewById(R.id.btn_back).setOnClickListener(
					new BackButtonListener(this));

			if (null != savedInstanceState) {
				photoFile = new File(savedInstanceState.getString("file"));
			}
			photoFile = new File(Environment.getExternalStorageDirectory(),
					"camera_editui_photo_h5.jpg");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		WebViewManager.getInstance().unregister(webSettings);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The local copy is taken after the early return, so each branch below works on the file
		// chosen in onCreate or restored from the bundle.
		File photoFile = this.photoFile;
		switch (requestCode) {
		case fileChooserRequest:
			if (this.filePathCallback != null) {
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
						: intent.getData();
				// No returned data with an OK result is read as a camera capture. The image is
				// then taken from cameraFilePath, which createCameraIntent set, and announced to
				// the media scanner.
				if (result == null && intent == null
						&& resultCode == Activity.RESULT_OK) {
					File cameraFile = new File(cameraFilePath);
					if (cameraFile.exists()) {
						result = Uri.fromFile(cameraFile);
						Intent scanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(scanIntent);
					}
				}
				// The callback is used once and then cleared, so a later result cannot reach a
				// stale page callback.
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
			break;
		case galleryRequest:
			if (intent != null) {
				if (intent.getData() != null) {
					Bitmap bitmap = null;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), intent.getData());

						// The gallery image is first decoded and written into photoFile. It is
						// then compressed onto the same path before it is sent to the page.
						BitmapUtils.saveBitmap(bitmap, photoFile);

						FileUtils.compressImage(photoFile.getAbsolutePath(),
								this.photoFile.getAbsolutePath());
						callJsPhotoPicked();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Recycled whether or not saving succeeded, since the bytes now live in the
					// file.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			break;
		case cameraRequest:
			// The camera app wrote straight to photoFile (see takePhoto), so only compression and
			// the callback to the page remain.
			FileUtils.compressImage(photoFile.getAbsolutePath(),
					this.photoFile.getAbsolutePath());
			callJsPhotoPicked();
			break;

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.debug("WebViewActivity onRestoreInstanceState ");
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the path written under "file" in onSaveInstanceState.
		photoFile = new File(savedInstanceState.getString("file"));
	}

	private void configureWebSettings() {
		WebSettings webSettings = webView.getSettings();

		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(this.getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Caps the app cache at 10 * 1024 * 1024 = 10,485,760 bytes.
		webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(this.getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath());

		// Registered here and unregistered in onDestroy. The field keeps the same object so both
		// calls get the same instance.
		WebViewManager.getInstance().register(webSettings);
		this.webSettings = webSettings;
		// Pages reach the bridge as window.operation. getOperationParams always returns the "{}"
		// built by buildEmptyParams.
		webView.addJavascriptInterface(
				new JsOperationBridge(buildEmptyParams(), this), "operation");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// The back key is always consumed (ret stays true) and goes to handleBack instead of
		// closing the activity.
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.debug("WebViewActivity onSaveInstanceState ");
		super.onSaveInstanceState(outState);
		outState.putString("file", photoFile.getAbsolutePath());
	}

	/**
	 * Builds a chooser whose main intent picks any openable file and whose extra option is the
	 * camera. Building the camera intent also sets cameraFilePath, which the fileChooserRequest
	 * branch reads later.
	 */
	final Intent createFileChooserIntent() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath()
				+ File.separator + "browser-photos");
		// The photo path is <DCIM>/browser-photos/<current millis>.jpg, so each capture gets a
		// fresh name.
		cameraDataDir.mkdirs();
		cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cameraFilePath)));
		return cameraIntent;
	}

	final void handleBack() {
		// Steps back through the WebView's own history first, and only leaves through
		// finishWithLogout when there is nowhere left to go back.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishWithLogout();
		}
	}

	/**
	 * 调用照相功能
	 */
	public void getPicFromCamera() {
		LogUtil.debug("WebViewActivity getPicFromCamera");
		// Bridge methods are called on a WebView background thread, so the camera launch is moved
		// to the UI thread.
		runOnUiThread(new CameraLaunchRunnable(this));
	}

	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image to photoFile. The result comes back under
		// cameraRequest.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, cameraRequest);
	}

	final void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, "\u9009\u62e9\u7167\u7247"),
				galleryRequest);
	}

	/**
	 * 地理位置功能
	 * 
	 * @return
	 */
	public String getGeoPosition() {
		JSONObject json = new JSONObject();
		try {
			// Returns "{}" when no location is known, else an object such as
			// {"latitude":31.2,"longitude":121.5}. A JSONException is swallowed, leaving whatever
			// was already added.
			FailedPromotionHelper location = LocationHelper.getLocation();
			if (null != location) {
				json.put("latitude", location.latitude);
				json.put("longitude", location.longitude);
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}

	private String buildEmptyParams() {
		JSONObject params = new JSONObject();
		return params.toString();
	}

	// 将照片以Base64形式回传给页面
	private void callJsPhotoPicked() {

		LogUtil.debug("WebViewActivity call js method");

		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(photoFile);
			bos = new ByteArrayOutputStream(bufferSize);

			byte[] buffer = new byte[bufferSize];
			int readBytes = 0;
			// Reads the whole file into memory in chunks of bufferSize bytes. A 2,500-byte photo
			// takes three reads of 1000, 1000 and 500 bytes.
			while ((readBytes = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, readBytes);
			}
			byte[] origin = bos.toByteArray();
			LogUtil.debug("WebViewActivity length origin:" + origin.length);
			String b64str = new String(Base64Utils.encode(origin));
			// Passes the Base64 text as a single-quoted string argument to the page function
			// photoPickerSuccess. If reading fails, the page is never called and the error is only
			// printed.
			webView.loadUrl("javascript:photoPickerSuccess('" + b64str + "')");
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} finally {
			// Both streams are closed whether the read succeeded or failed.
			IOUtils.closeQuietly(bos);
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Holds the activity as a plain Activity and casts it to CompeteFeedbackActivity for the photo
	 * and location calls. It is only built in configureWebSettings with this activity.
	 */
	final static class JsOperationBridge {

		private String operationParams;
		private Activity activity;

		JsOperationBridge(String operationParams, Activity activity) {
			this.operationParams = operationParams;
			this.activity = activity;
		}

		@JavascriptInterface
		public String getOperationParams() {
			return operationParams;
		}

		@JavascriptInterface
		public void goBackToWorkBench() {
			// The finishing check keeps a repeated call from opening HomeActivity a second time.
			// The current screen is closed after the launch.
			if (null != activity && !activity.isFinishing()) {
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}

		@JavascriptInterface
		public String getDriverInfo() {
			DriverInfo driver = AccountManager.getDriver();
			String accessToken = driver.token;
			HashMap<String, String> map = new HashMap<String, String>();
			// The id is turned into a string by concatenation, so the result looks like
			// {"id":"7","name":"…","token":"…"}. The key order follows the HashMap.
			map.put("id", "" + driver.id);
			map.put("name", driver.name);
			map.put("token", accessToken);
			return gson.toJson(map);
		}

		@JavascriptInterface
		public String getSig(String sign) {

			// Parsing into a TreeMap sorts the keys, so the signature does not depend on the order
			// the page sent them in.
			TreeMap<String, String> stringValMap = gson.fromJson(sign,
					new StringMapTypeToken(this).getType());

			StringBuilder reportInfo = new StringBuilder();
			// Joins each key with its value, and a null or empty value adds only the key. For
			// {"b":"2","a":"1"} this gives "a1b2" before the secret is appended and the MD5 is
			// taken.
			for (Map.Entry<String, String> entry : stringValMap.entrySet()) {
				reportInfo.append(entry.getKey()).append(
						TextUtils.isEmpty(entry.getValue()) ? "" : entry
								.getValue());
			}
			return Md5Util.md5(reportInfo.append(signSecret).toString());
		}

		@JavascriptInterface
		public void getPicFromCamera() {
			LogUtil.debug("WebViewActivity getPicFromCamera");
			((CompeteFeedbackActivity) activity).getPicFromCamera();
		}

		@JavascriptInterface
		public String getGeoPosition() {

			return ((CompeteFeedbackActivity) activity).getGeoPosition();
		}

		@JavascriptInterface
		public void takePhoto() {
			// Runs on the bridge thread, unlike getPicFromCamera, which hops to the UI thread.
			LogUtil.debug("WebViewActivity getPicFromCamera");
			((CompeteFeedbackActivity) activity).takePhoto();
		}
	}

}
