/*
 * Hosts the game player as the main screen and bridges it to native services. onCreate wires the
 * Facebook login, billing and Google sign-in callbacks. It then configures the player, registers
 * the named handlers script can call, and initializes the player with a URL built from device
 * data. Finally it shows the player with a splash image on top. Most replies go back through
 * sendToJs under the request name plus "-js". Login, purchase, price, token, hot-update and reward
 * results arrive later from their callbacks, while logout and update requests finish the activity
 * with a hot-update flag.
 */
package com.hg.happydessertsSea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.help.Notifications.XXFirebaseMessagingService;
import com.hg.happydessertsSea.AD.ADActivity;

import java.io.File;

import player.GamePlayer;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import app.googlepay.GooglePayManager;
import app.googlepay.GoogleSignInHelper;
import app.tracking.AnalyticsManager;
import userinfo.UserInfoManager;
import facebook.FacebookInitializer;
import facebook.FacebookLoginManager;
import util.AppUtil;
import util.HotUpdateCallback;

public class MainActivity extends ADActivity {
	private final String tag = MainActivity.class.getSimpleName();
	/**
	 * Created in onCreate; the lifecycle methods and every bridge handler dereference it.
	 */
	private GamePlayer gamePlayer;
	/**
	 * Splash image shown over the player from showBackground until script calls DSHideBackground;
	 * stays null if onCreate returned early.
	 */
	private ImageView backgroundView = null;

	/**
	 * Passes LoadingActivity.mainRequestCode as the result code with extra "hot" set to result,
	 * then finishes. DSLogout uses false and DSGoHot uses true.
	 */
	private void setHotUpdateResult(boolean result) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("hot", result);
		setResult(LoadingActivity.mainRequestCode, resultIntent);
		finish();
	}

	/**
	 * Replies to a DSCheckHotUpdate request with the string "true" or "false".
	 */
	private void sendHotUpdateCheckResult(boolean result) {
		sendToJs("DSCheckHotUpdate-js", result ? "true" : "false");
	}

	/**
	 * Hook that MainApplication.exitApplication calls on registered activities. Exceptions from
	 * exit are printed, not thrown, so a caller looping over activities keeps going.
	 */
	@Override
	public void closeActivity() {
		try {
			gamePlayer.exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both login helpers receive every result, whatever its request code.
		FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		// GoogleConnect
		GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.keepScreenOn(this);
		// Facebook results reply on DSLoginFaceBook-js: user info on success, {errorCode, msg}
		// with the helper's code on error, and errorCode 1 on cancel. The DSLoginFaceBook handler
		// sends code 3 itself.
		FacebookLoginManager.getInstance().init(this, new FacebookLoginManager.FacebookLoginCallback() {

			@Override
			public void onError(int error, String msg) {
				Log.i(tag, "DSLoginFaceBook fail " + msg);
				try {
					JSONObject json = new JSONObject();
					json.put("errorCode", error);
					json.put("msg", msg);
					sendToJs("DSLoginFaceBook-js", json.toString());
				} catch (JSONException e) {
					Log.i(tag, e.toString());
				}
			}

			@Override
			public void onSuccess() {
				sendToJs("DSLoginFaceBook-js", UserInfoManager.getInstance().getUserInfo());
			}

			@Override
			public void onCancel() {
				Log.i(tag, "DSLoginFaceBook canel ");
				try {
					JSONObject json = new JSONObject();
					json.put("errorCode", 1);
					json.put("msg", "canel");
					sendToJs("DSLoginFaceBook-js", json.toString());
				} catch (JSONException e) {
					Log.i(tag, e.toString());
				}
			}
		});
		FacebookInitializer.getInstance().init(this);
		// Purchases reply on DSPay-js with "success" or "error_" plus the reason. Price queries
		// reply on DSInitSkuPrice-js with the raw data, or {errorCode: reason} on failure.
		GooglePayManager.getInstance().init(this,
				new GooglePayManager.PurchaseCallback() {
					@Override
					public void onSuccess() {
						sendToJs("DSPay-js", "success");
					}

					@Override
					public void onFailure(String error) {
						sendToJs("DSPay-js", "error_" + error);
					}
				},
				new GooglePayManager.ProductQueryCallback() {
					@Override
					public void onSuccess(String data) {
						Log.e(tag, data);
						sendToJs("DSInitSkuPrice-js", data);
					}

					@Override
					public void onFailure(String error) {
						Log.e(tag, error);
						try {
							JSONObject json = new JSONObject();
							json.put("errorCode", error);
							sendToJs("DSInitSkuPrice-js", json.toString());
						} catch (JSONException e) {
							Log.i(tag, e.toString());
						}
					}
				});
		// Google sign-in replies on DSLoginGoogle-js with user info, or {errorCode: 2, msg} on
		// error.
		GoogleSignInHelper.getInstance().attach(this, new GoogleSignInHelper.SignInCallback() {
			@Override
			public void onSuccess() {
				sendToJs("DSLoginGoogle-js", UserInfoManager.getInstance().getUserInfo());
			}

			@Override
			public void onError(String msg) {
				Log.i(tag, "DSLoginGoogle fail " + msg);
				try {
					JSONObject json = new JSONObject();
					json.put("errorCode", 2);
					json.put("msg", msg);
					sendToJs("DSLoginGoogle-js", json.toString());
				} catch (JSONException e) {
					Log.i(tag, e.toString());
				}
			}
		});
		Activity activity = this;
		Intent intent = getIntent();
		// Launch extras default to false and 0 when absent. clearCache feeds config.clearCache,
		// and login becomes the login query parameter.
		boolean clearCache = intent.getBooleanExtra("clearCache", false);
		int login = intent.getIntExtra("login", 0);

		//1.Init GamePlayer
		gamePlayer = new GamePlayer(activity);
		// Without OpenGL ES 2.0, setup stops here and the activity is left with no content.
		if (!gamePlayer.isGlEs2Supported()) {
			Toast.makeText(activity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
			return;
		}

		//2.Config
		GamePlayer.GamePlayerConfig config = gamePlayer.config;
		// Fixed player settings: 60 fps, anti-aliasing, native splash and loading progress. Only
		// clearCache varies per launch.
		config.remoteDebug = false;
		config.frameRate = 60;
		config.antiAlias = true;
		config.clearCache = clearCache;
		config.entryType = 0;
		config.nativeSplash = true;
		config.nativeLoadingProgress = true;

		//3.存储路径
		config.storagePath = AppUtil.getFilesDirPath(this) + getResources().getString(R.string.storage_location);

		//Init the natives call JS
		registerNativeCallbacks();

		//4.Get platform bridge page
		String gamePlayerUrl = getResources().getString(R.string.gamePlayerUrl);
		// Builds the query appended to gamePlayerUrl. For example, status bar height 63, language
		// "en" and login 1 give "?lbt=4&openGuide=true&statusBarHeight=63&lang=en&servertype="
		// plus getZero()'s value plus "&login=1".
		String params = "?lbt=4&openGuide=" + "true" + "&statusBarHeight=" + AppUtil.getStatusBarHeight(this);
		params += "&lang=" + AppUtil.getLanguageCode(this);
		params += "&servertype=" + AppUtil.getZero();
		params += "&login=" + login;
		String url = gamePlayerUrl + params;
		// Handlers were registered before this call. On failure, runtime-dex.jar in the files dir
		// is marked read-only and initialize is retried once. A second failure shows a toast and
		// leaves the activity with no content.
		boolean result = gamePlayer.initialize(url);
		if (!result) {
			String runtime = getFilesDir().getAbsolutePath() + "/runtime-dex.jar";
			File jarFile = new File(runtime);
			jarFile.setReadOnly();
			result = gamePlayer.initialize(url);
			if (!result) {
				Toast.makeText(activity, "Initialize native failed.", Toast.LENGTH_LONG).show();
				return;
			}
		}

		//5.Show GamePlayer
		activity.setContentView(gamePlayer.getRootLayout());

		//6.Native background view
		showBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(tag, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and forwarded as DSAndroidBack-js with empty content, so the system
		// never finishes the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击手机返回按钮，消息传递给JS
			sendToJs("DSAndroidBack-js", "");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the player's paused state in step with the activity lifecycle.
		gamePlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gamePlayer.resume();
	}

	/**
	 * Maps each script-callable name to a handler. Many handlers acknowledge with empty content
	 * regardless of outcome. Real results, where they exist, come later through the callbacks set
	 * up in onCreate or through onRewardFinished.
	 */
	private void registerNativeCallbacks() {
		gamePlayer.registerInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "Get message: " + message);
				// Echo channel: replies on sendToJS, not the "-js" convention, with the received
				// message prefixed.
				gamePlayer.callJs("sendToJS", "Get message: " + message);
			}
		});

		gamePlayer.registerInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// The @-prefixed names only log player state and errors; they never reply.
				Log.i(tag, "Get @onState: " + message);
			}
		});

		gamePlayer.registerInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.i(tag, "Get @onError: " + message);
			}
		});

		gamePlayer.registerInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.i(tag, "Get @onJSError: " + message);
			}
		});

		// 隐藏背景
		gamePlayer.registerInterface("DSHideBackground", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Removes the splash added by showBackground; no reply is sent.
				hideBackground();
			}
		});

		// 登录facebook
		gamePlayer.registerInterface("DSLoginFaceBook", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSLoginFaceBook " + message);
				try {
					// Login starts only when the Facebook app package is installed; otherwise
					// errorCode 3 is replied at once. Any exception is logged and no reply is
					// sent.
					if (AppUtil.isPackageInstalled(MainActivity.this, "com.facebook.katana")) {
						FacebookLoginManager.getInstance().login();
					} else {
						JSONObject json = new JSONObject();
						json.put("errorCode", 3);
						json.put("msg", "un install facebook");
						sendToJs("DSLoginFaceBook-js", json.toString());
					}
				} catch (Exception e) {
					Log.i(tag, e.toString());
				}
			}
		});

		// 判断登录facebook
		gamePlayer.registerInterface("DSIsLoggedInFaceBook", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSIsLoggedInFaceBook " + message);
				// Replies "false" without asking the login manager when the Facebook app is
				// absent.
				if (AppUtil.isPackageInstalled(MainActivity.this, "com.facebook.katana")) {
					boolean canLogin = FacebookLoginManager.getInstance().isLoggedIn();
					Log.d(tag, "DSIsLoggedInFaceBook " + canLogin);
					sendToJs("DSIsLoggedInFaceBook-js", canLogin ? "true" : "false");
				} else {
					sendToJs("DSIsLoggedInFaceBook-js", "false");
				}
			}
		});

		// 登录google
		gamePlayer.registerInterface("DSLoginGoogle", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSLoginGoogle " + message);
				// The result comes back through the SignInCallback attached in onCreate.
				GoogleSignInHelper.getInstance().signIn();
			}
		});

		// JS获取用户信息
		gamePlayer.registerInterface("DSGetUserInfo", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSGetUserInfo " + message);
				sendToJs("DSGetUserInfo-js", UserInfoManager.getInstance().getUserInfo());
			}
		});

		// 播放广告
		gamePlayer.registerInterface("DSWatchVideo", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSWatchVideo " + message);
				// If no rewarded ad is ready, replies error_0 at once. Otherwise the message goes
				// to playReward unchanged, and the outcome arrives via onRewardFinished.
				if (isRewardReady()) {
					playReward(message);
				} else {
					sendToJs("DSWatchVideo-js", "error_0");
				}
			}
		});

		// 记录JS数据
		gamePlayer.registerInterface("DSReport", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Acknowledges before tracking, so the reply does not wait on the tracker.
				sendToJs("DSReport-js", "");
				AnalyticsManager.getInstance().trackJs(message);
			}
		});

		// 记录action
		gamePlayer.registerInterface("DSAdjust", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				sendToJs("DSAdjust-js", "");
				AnalyticsManager.getInstance().trackAction(message);
			}
		});

		// 支付
		gamePlayer.registerInterface("DSPay", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				try {
					// Expects JSON with googleId, userId and orderId strings. A parse failure or
					// missing field replies error_100; otherwise the PurchaseCallback from
					// onCreate reports the outcome.
					JSONObject json = new JSONObject(message);
					GooglePayManager.getInstance().startPurchase(
							json.getString("googleId"),
							json.getString("userId"),
							json.getString("orderId")
					);
				} catch (JSONException e) {
					e.printStackTrace();
					sendToJs("DSPay-js", "error_100");
				}
			}
		});

		// 测试支付
		gamePlayer.registerInterface("DSPayTest", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				GooglePayManager.getInstance().startPurchaseBySku(message);
				// Replies success as soon as the purchase is started, not when it completes.
				sendToJs("DSPayTest-js", "success");
			}
		});

		// 设置userId
		gamePlayer.registerInterface("DSUserId", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSUserId " + message);
				sendToJs("DSUserId-js", "");
				// The same id goes to analytics and to the payment manager.
				AnalyticsManager.getInstance().setUserId(message);
				GooglePayManager.getInstance().setUserIdAndRetry(message);
			}
		});

		// #设置DistinctId
		gamePlayer.registerInterface("DSGetDistinctId", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSGetDistinctId " + message);
				// Replies with empty content; the message is only logged.
				sendToJs("DSGetDistinctId-js", "");
			}
		});

		// 复制文字到剪切板
		gamePlayer.registerInterface("DSCopyToClipboard", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSCopyToClipboard " + message);
				AppUtil.copyToClipboard(MainActivity.this, message);
				// The toast uses the application context and a localized string resource.
				Toast.makeText(MainActivity.this.getApplicationContext(),
						getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
				sendToJs("DSCopyToClipboard-js", "");
			}
		});

		// 打开网页
		gamePlayer.registerInterface("DSOpenBrowser", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSOpenBrowser " + message);
				AppUtil.openUrl(MainActivity.this, message);
				sendToJs("DSOpenBrowser-js", "");
			}
		});

		// 获取Token
		gamePlayer.registerInterface("DSGetNotificationsToken", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSGetNotificationsToken " + message);

				// Replies with the token once the lookup completes, or with empty content on
				// failure.
				XXFirebaseMessagingService.getToken(new XXFirebaseMessagingService.XXFirebaseMessagingCallBackListener() {
					@Override
					public void onFailure() {
						sendToJs("DSGetNotificationsToken-js", "");
					}

					@Override
					public void onSuccess(String token) {
						sendToJs("DSGetNotificationsToken-js", token);
					}
				});
			}
		});

		// 消息服务
		gamePlayer.registerInterface("DSSubscribeToTopic", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSSubscribeToTopic " + message);
				XXFirebaseMessagingService.subscribeToTopic(message);
				sendToJs("DSSubscribeToTopic-js", "");
			}
		});

		// 跳转googleStore
		gamePlayer.registerInterface("DSOpenGoogleStore", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSOpenGoogleStore " + message);
				// Opens the store listing for this app's own package; the message is only logged.
				AppUtil.openMarket(
						MainActivity.this,                                     // 上下文
						AppUtil.getAppPackageName(MainActivity.this),          // 目标应用包名
						"com.android.vending"                                  // Google Play 商店包名
				);
				sendToJs("DSOpenGoogleStore-js", "");
			}
		});

		// 打开FacebookPage
		gamePlayer.registerInterface("DSOpenFacebookPage", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSOpenFacebookPage " + message);
				try {
					// Expects JSON with url and pageid. A parse error is only printed, and the
					// acknowledgement below is still sent.
					JSONObject json = new JSONObject(message);
					AppUtil.openFacebookPage(
							MainActivity.this,                                     // 上下文
							json.getString("url"),
							json.getString("pageid")
					);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendToJs("DSOpenFacebookPage-js", "");
			}
		});

		// get version code
		gamePlayer.registerInterface("DSGetVersionCode", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSGetVersionCode " + message);
				// The installed version code as a decimal string, e.g. 42 becomes "42".
				sendToJs("DSGetVersionCode-js", String.format("%d", AppUtil.getVersionCode(MainActivity.this)));
			}
		});

		// 退出app
		gamePlayer.registerInterface("DSExitApplication", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSExitApplication " + message);
				// Replies first, because exitApplication then closes registered activities and
				// kills the process.
				sendToJs("DSExitApplication-js", "");
				MainApplication.getInstance().exitApplication();
			}
		});

		// 加载Sku Price
		gamePlayer.registerInterface("DSInitSkuPrice", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSInitSkuPrice " + message);
				// The message goes to queryProducts as is; the reply comes through the
				// ProductQueryCallback from onCreate.
				GooglePayManager.getInstance().queryProducts(message);
			}
		});

		// 登出
		gamePlayer.registerInterface("DSLogout", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSLogout " + message);
				sendToJs("DSLogout-js", "");
				// Acknowledges, then finishes this activity with hot=false.
				setHotUpdateResult(false);
			}
		});

		// 更新
		gamePlayer.registerInterface("DSGoHot", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSGoHot " + message);
				sendToJs("DSGoHot-js", "");
				// Acknowledges, then finishes this activity with hot=true.
				setHotUpdateResult(true);
			}
		});

		// 检查更新
		gamePlayer.registerInterface("DSCheckHotUpdate", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(tag, "DSCheckHotUpdate" + message);
				// The message is the game version script is currently running.
				String gameVersion = message;
				String url = getResources().getString(R.string.url_equip);
				AppUtil.httpGetAsync(MainActivity.this, url, new HotUpdateCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							JSONObject json = new JSONObject(data);
							String equipGameVersion = json.getString("GameVersion");
							int versionCode = AppUtil.getVersionCode(MainActivity.this);
							// A missing ExamineCode defaults to the installed version code, which
							// makes the first branch reply false. Example: installed 12,
							// ExamineCode 13, GameVersion "1.0.5", message "1.0.4" gives true.
							// ExamineCode 12, or equal game versions, give false.
							int equipVersionCode = json.optInt("ExamineCode", versionCode);
							if(equipVersionCode == versionCode) { // 审核版本号与当前版本号相同时不更新
								sendHotUpdateCheckResult(false);
							} else if (equipGameVersion.equals(gameVersion)) {
								sendHotUpdateCheckResult(false);
							} else {
								sendHotUpdateCheckResult(true);
							}
						}  catch (JSONException e) {
							// A missing GameVersion or malformed JSON also counts as no update.
							Log.d(tag, "initCfg try catch error: " + e.toString());
							sendHotUpdateCheckResult(false);
						}
					}

					@Override
					public void onFailure() {
						Log.i(tag, "下载数据为空！");
						// A download failure or an error never offers an update.
						sendHotUpdateCheckResult(false);
					}

					@Override
					public void onError(Exception e) {
						Log.i(tag, e.toString());
						sendHotUpdateCheckResult(false);
					}
				});
			}
		});

		// GetADID
		gamePlayer.registerInterface("DSGetADID", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Replies with whatever Adjust.getAdid returns at the moment of the call.
				sendToJs("DSGetADID-js", Adjust.getAdid());
			}
		});
	}

	/**
	 * Single outlet for native-to-script messages: command names the listener on the script side,
	 * and content is a plain or JSON string.
	 */
	public void sendToJs(String command, String content) {
		// Use the interface to send information to the js
		gamePlayer.callJs(command, content);
	}

	/**
	 * Called once, after setContentView. The image is added as the root layout's last child, so it
	 * draws above the player's views.
	 */
	private void showBackground() {
		backgroundView = new ImageView(this);
		Drawable drawable = this.getResources().getDrawable(R.drawable.loading_bg);
		backgroundView.setImageDrawable(drawable);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.gamePlayer.getRootLayout().addView(backgroundView, layoutParams);
	}

	private void hideBackground() {
		// View hierarchy changes must run on the UI thread; posting covers callbacks delivered on
		// other threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.gamePlayer.getRootLayout().removeView(MainActivity.this.backgroundView);
			}
		});
	}

	@Override
	public void onRewardFinished(boolean success) {
		super.onRewardFinished(success);
		// Finishes a reward started by DSWatchVideo, replying "success" or "error_1".
		sendToJs("DSWatchVideo-js", success ? "success" : "error_1");
	}
}
