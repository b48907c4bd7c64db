/*
 * Starts MainActivity before each test with the clearCache and login extras and keeps the
 * GamePlayer it created. The tests then play the game's JavaScript side: send calls a registered
 * native command by name, runs the main looper and reads the answer recorded on the command's name
 * plus "-js" channel. setUp first empties the recorded state kept in static fields of the
 * messaging, analytics, billing, process, Facebook, Google and user classes. Each test therefore
 * asserts only on what its own commands caused. Screens started by commands are read from
 * Robolectric's started-activity queue, which setUp empties after start-up.
 */
package com.hg.happydessertsSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.thinkingdata.analytics.TDAnalytics;
import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import elbebex.ElbeBexManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import player.GamePlayer;
import userinfo.UserInfoManager;

/** The game screen: the engine start and the answers to the game's DS commands. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GamePlayer player;

    @Before
    public void setUp() throws Exception {
        FirebaseMessaging.topics.clear();
        FirebaseAnalytics.userId = null;
        TDAnalytics.events.clear();
        Adjust.events.clear();
        BillingClient.reset();
        ShadowProcess.clearKilledProcesses();
        AccessToken.setCurrentAccessToken(null);
        java.lang.reflect.Field last = GoogleSignIn.class.getDeclaredField("lastAccount");
        last.setAccessible(true);
        last.set(null, null);
        UserInfoManager.getInstance().clear();
        // clearCache shows up in the engine config and login 1 as login=1 at the end of the game
        // URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("clearCache", true).putExtra("login", 1);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Keeps pointing at the player made here even if another MainActivity is built later in a
        // test.
        player = GamePlayer.getLastCreated();
        ShadowLooper.idleMainLooper();
        // Start-up work runs first, then the screens it started are dropped, so
        // getNextStartedActivity sees only what a test's commands start.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Plays the JS side: sends the command and returns the last answer on "name-js". */
    private String send(String name, String message) {
        // Clearing first makes lastReply see only answers to this command.
        player.jsCalls.clear();
        // callNative returns false for a name with no handler, which fails with that name.
        assertTrue(name + " is registered", player.callNative(name, message));
        // Answers posted to the main thread run here; answers arriving later still need
        // TestHost.waitFor.
        ShadowLooper.idleMainLooper();
        return lastReply(name + "-js");
    }

    private String lastReply(String channel) {
        String reply = null;
        for (String[] call : player.jsCalls) {
            // Each call holds a channel and a payload; the last match wins and null means none,
            // e.g. DSGetVersionCode is answered on DSGetVersionCode-js.
            if (call[0].equals(channel)) {
                reply = call[1];
            }
        }
        return reply;
    }

    private void installFacebookApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        // Only the package entry is registered, which is enough for a lookup of that package to
        // find it installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void engineStartsWithUrlParametersConfigAndSplashUntilHideBackground() {
        assertEquals("http://localhost:8090/game/index.html?lbt=4&openGuide=true&statusBarHeight=24"
                + "&lang=en&servertype=0&login=1", player.getUrl());
        assertTrue(player.config.clearCache);
        assertEquals(60, player.config.frameRate);
        assertTrue(player.config.nativeSplash && player.config.nativeLoadingProgress && player.config.antiAlias);
        // Storage is game/hot in the files directory, the folder the loading screen unpacks into.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/game/hot/", player.config.storagePath);
        assertEquals(player.getRootLayout(), shadowOf(activity).getContentView());
        // The splash image is the root's first child and must be at least screen size both ways.
        assertTrue(player.getRootLayout().getChildAt(0) instanceof ImageView);
        // The splash covers the screen.
        Drawable splash = ((ImageView) player.getRootLayout().getChildAt(0)).getDrawable();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertTrue(splash.getIntrinsicWidth() >= screen.widthPixels && splash.getIntrinsicHeight() >= screen.heightPixels);

        player.callNative("DSHideBackground", "");
        ShadowLooper.idleMainLooper();
        // DSHideBackground removes the splash, leaving the root empty.
        assertEquals(0, player.getRootLayout().getChildCount());
    }

    @Test
    public void replyOnlyCommandsAnswerOnTheirChannels() throws Exception {
        UserInfoManager.getInstance().setUserInfo("u1", "Ann", "0", 0);
        // DSGetADID answers with this value.
        Adjust.adid = "adid-1";
        assertEquals("u1", new JSONObject(send("DSGetUserInfo", "")).getString("id"));
        assertEquals("false", send("DSIsLoggedInFaceBook", ""));
        assertEquals("", send("DSGetDistinctId", ""));
        assertEquals("1", send("DSGetVersionCode", ""));
        assertEquals("success", send("DSPayTest", "1000"));
        assertEquals("adid-1", send("DSGetADID", ""));
        // sendToNative is called outside send; it answers on sendToJS, echoing the text after the
        // "Get message: " prefix.
        player.callNative("sendToNative", "hi");
        assertEquals("Get message: hi", lastReply("sendToJS"));
    }

    @Test
    public void reportAdjustAndUserIdReachTheTrackers() {
        assertEquals("", send("DSReport", "{\"event\":\"level_up\",\"datas\":[{\"name\":\"lv\",\"data\":\"3\"}]}"));
        // Only the event name is checked; the datas pairs go in with the same message.
        assertTrue(TDAnalytics.events.stream().anyMatch(e -> "level_up".equals(e[0])));

        assertEquals("", send("DSAdjust",
                "{\"ActionToken\":\"tok1\",\"category\":\"shop\",\"action\":\"buy\",\"label\":\"x\"}"));
        // DSAdjust turns ActionToken into the token of a tracked Adjust event.
        assertTrue(Adjust.events.stream().anyMatch(e -> "tok1".equals(e.eventToken)));

        assertEquals("", send("DSUserId", "user-7"));
        assertEquals("user-7", FirebaseAnalytics.userId);
    }

    @Test
    public void facebookLoginNeedsTheAppThenStartsItsLoginAndAnswersTheUser() throws Exception {
        // Without the Facebook app installed the answer is an error JSON with errorCode 3.
        assertEquals(3, new JSONObject(send("DSLoginFaceBook", "")).getInt("errorCode"));

        installFacebookApp();
        send("DSLoginFaceBook", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // With the app present the command starts the Facebook login for a result.
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());

        Intent result = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb1").putExtra(LoginManager.EXTRA_NAME, "Bo");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // The result is answered later on the same channel with the user id as id, after which
        // DSIsLoggedInFaceBook answers true.
        assertEquals("fb1", new JSONObject(lastReply("DSLoginFaceBook-js")).getString("id"));
        assertEquals("true", send("DSIsLoggedInFaceBook", ""));
    }

    @Test
    public void googleLoginStartsSignInAndAnswersCancelOrTheUser() throws Exception {
        send("DSLoginGoogle", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in answers errorCode 2 on the login channel.
        assertEquals(2, new JSONObject(lastReply("DSLoginGoogle-js")).getInt("errorCode"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Cy"));
        assertEquals("g1", new JSONObject(lastReply("DSLoginGoogle-js")).getString("id"));
    }

    @Test
    public void watchVideoAnswersNoAdOrSuccessAfterTheRewardedShow() throws Exception {
        // The ad SDK starts once per process; its ironSource start may have come in an earlier test.
        ElbeBexManager.getInstance().registerRewardListener();
        IronSource.rewardedVideoAvailable = false;
        // With no rewarded video available the answer is error_0 at once.
        assertEquals("error_0", send("DSWatchVideo", "shop"));

        IronSource.rewardedVideoAvailable = true;
        ElbeBexManager.lastThrottleMillis = 0;
        send("DSWatchVideo", "shop");
        // Success is answered only after the rewarded show's callbacks, so it is waited for.
        TestHost.waitFor(() -> lastReply("DSWatchVideo-js") != null);
        assertEquals("success", lastReply("DSWatchVideo-js"));
    }

    @Test
    public void rewardResultsGoToTheScreenOnTopAndNoneStayWithADestroyedOne() throws Exception {
        ElbeBexManager.getInstance().registerRewardListener();
        IronSource.rewardedVideoAvailable = true;
        ElbeBexManager.lastThrottleMillis = 0;
        controller.pause();
        Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().pause().stop().destroy();
        // The first screen pauses while a second MainActivity is built and fully destroyed, then
        // resumes, so it is on top when the video is asked for.
        controller.resume();
        send("DSWatchVideo", "shop");
        TestHost.waitFor(() -> lastReply("DSWatchVideo-js") != null);
        // The answer still reaches this screen's player.
        assertEquals("success", lastReply("DSWatchVideo-js"));

        controller.pause().stop().destroy();
        // Destroying the remaining screen also clears the manager's reward listener.
        assertNull(ElbeBexManager.getInstance().rewardListener);
    }

    @Test
    public void aFailedRewardedShowAnswersError1AndTheNextLoadShowsNothing() {
        ElbeBexManager.getInstance().registerRewardListener();
        LevelPlayRewardedVideoListener sdk = IronSource.rewardedVideoListener;
        IronSource.rewardedVideoAvailable = true;
        ElbeBexManager.lastThrottleMillis = 0;
        // The show's own callbacks are lost; the SDK reports a failed show instead.
        IronSource.rewardedVideoListener = null;
        send("DSWatchVideo", "shop");
        IronSource.rewardedVideoListener = sdk;
        // The restored listener is fed a failed show, which answers error_1.
        sdk.onAdShowFailed(new IronSourceError(509, "No ads to show"), new AdInfo());
        assertEquals("error_1", lastReply("DSWatchVideo-js"));

        // send is not used for the next callback, so jsCalls is cleared by hand.
        player.jsCalls.clear();
        sdk.onAdAvailable(new AdInfo());
        ShadowLooper.idleMainLooper();
        // A newly available ad after the failure produces no further answer.
        assertNull(lastReply("DSWatchVideo-js"));
    }

    @Test
    public void payAnswersError100ForBadRequestsAndStartsTheBillingFlowOtherwise() {
        assertEquals("error_100", send("DSPay", "not json"));
        // A request without an orderId is also refused with error_100.
        assertEquals("error_100", send("DSPay", "{\"googleId\":\"1000\",\"userId\":\"u1\"}"));

        BillingClient.addProduct(new ProductDetails("1000", "Gems", "$0.99", 990000, "USD"));
        // The stand-in's flows end unpaid, which Play reports as a user cancel ("1").
        assertEquals("error_1", send("DSPay", "{\"googleId\":\"1000\",\"userId\":\"u1\",\"orderId\":\"o1\"}"));
    }

    @Test
    public void initSkuPriceAnswersThePricesOrTheErrorCode() throws Exception {
        BillingClient.addProduct(new ProductDetails("1002", "Gems", "$4.99", 4990000, "USD"));
        JSONObject sku = new JSONObject(send("DSInitSkuPrice", "[\"1002\"]")).getJSONArray("data").getJSONObject(0);
        assertEquals("$4.99", sku.getString("price"));
        // Prices arrive in micros: 4990000 is answered as priceAmount 499, the amount in
        // hundredths.
        assertEquals(499, sku.getInt("priceAmount"));

        // Unreadable input answers errorCode as the string "2".
        assertEquals("2", new JSONObject(send("DSInitSkuPrice", "not json")).getString("errorCode"));
    }

    @Test
    public void copyToClipboardCopiesAndShowsToast() {
        assertEquals("", send("DSCopyToClipboard", "CODE42"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied text is the primary clip's first item, confirmed with a "Copied" toast.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserAndGoogleStoreStartTheirPages() {
        assertEquals("", send("DSOpenBrowser", "https://example.com/help"));
        // DSOpenBrowser starts a screen whose data is the given address.
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(activity).getNextStartedActivity().getData());

        assertEquals("", send("DSOpenGoogleStore", ""));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.hg.happydessertsSea", store.getDataString());
        // The store page is this app's market URI, aimed at the Play Store package.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void openFacebookPageUsesTheAppWhenInstalledElseTheUrl() {
        String page = "{\"url\":\"https://facebook.com/dessert\",\"pageid\":\"77\"}";
        assertEquals("", send("DSOpenFacebookPage", page));
        // Without the Facebook app the page's url is opened.
        assertEquals("https://facebook.com/dessert", shadowOf(activity).getNextStartedActivity().getDataString());

        installFacebookApp();
        send("DSOpenFacebookPage", page);
        // With the app the pageid is used, so pageid 77 gives a page URI ending in 77.
        assertEquals("fb://page/77", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("", send("DSOpenFacebookPage", "not json"));
        // Unreadable input still answers an empty string but starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationTokenAndTopicSubscription() {
        // The answer equals the result of the FirebaseMessaging token task.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), send("DSGetNotificationsToken", ""));
        assertEquals("", send("DSSubscribeToTopic", "news"));
        assertTrue(FirebaseMessaging.topics.contains("news"));
    }

    @Test
    public void exitApplicationClosesEveryScreenAndKillsTheProcess() {
        Activity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Destroyed before the command, so exit has nothing to close there.
        Activity closed = Robolectric.buildActivity(BaseActivity.class).setup().pause().stop().destroy().get();
        assertEquals("", send("DSExitApplication", ""));
        assertTrue(other.isFinishing());
        assertFalse("a destroyed screen is no longer held", closed.isFinishing());
        assertTrue(player.isExited());
        // Besides finishing screens, exit marks the player exited and kills this process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void logoutAndGoHotReturnToLoadingWithHotFlagAndFinish() {
        assertEquals("", send("DSLogout", ""));
        // mainRequestCode is the result code LoadingActivity receives back, and the hot extra
        // tells a logout from a new hot update.
        assertEquals(LoadingActivity.mainRequestCode, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("hot", true));
        assertTrue(activity.isFinishing());

        // Clearing the finishing flag makes the next isFinishing check depend on DSGoHot alone.
        shadowOf(activity).resetIsFinishing();
        assertEquals("", send("DSGoHot", ""));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("hot", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyIsConsumedAndSentToJs() {
        player.jsCalls.clear();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After the down and up, an empty message is on DSAndroidBack-js and the screen is not
        // finishing.
        assertEquals("", lastReply("DSAndroidBack-js"));
        assertFalse(activity.isFinishing());
    }
}
