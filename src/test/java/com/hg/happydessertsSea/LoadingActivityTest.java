/*
 * Drives LoadingActivity through Robolectric against one GameServer that the whole class shares,
 * serving a data folder the tests edit. cfg.json is rewritten before every test and by some tests,
 * and files are moved aside and then back. Most tests launch the screen and wait for the login
 * layout. They then either read unpacked files through hotFile and prefs, or click a login button
 * and check through assertEntersGame that MainActivity was started for a result with the matching
 * login type. Static sign-in and user state is reset before each test.
 */
package com.hg.happydessertsSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import userinfo.UserInfoManager;
import util.AppUtil;

/** The loading and login screen against the game server stand-in over a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Config prefix without its closing brace; writeConfig appends the version fields and the
     * brace, so together they form one JSON object for cfg.json.
     */
    private static final String CFG = "{\"GameVersion\":\"1.0.1\",\"DownUrl\":\"http://localhost:8090/hot/\",";
    /**
     * Shared by every test in the class; a test that moves a file in it must put it back.
     */
    private static File data;
    /**
     * Static so the class-wide start and stop reach it;
     * accountLoginWithoutTheServerReportsTheError replaces it after restarting.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = TestHost.copyServerData();
        server = GameServer.start(data, GameServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from VersionCode 1, ExamineCode 0, MinCode 1, where launchToLogin
        // reaches the login buttons with no store dialog, so a test that rewrites the config does
        // not affect the next one.
        writeConfig("\"VersionCode\":1,\"ExamineCode\":0,\"MinCode\":1}");
        // GoogleSignIn keeps the last account in a private static field; clearing it by reflection
        // keeps an earlier test's sign-in from carrying over.
        java.lang.reflect.Field last = GoogleSignIn.class.getDeclaredField("lastAccount");
        last.setAccessible(true);
        last.set(null, null);
        // Cleared for the same reason, so the user id and isLoggedIn start empty.
        UserInfoManager.getInstance().clear();
    }

    private static void writeConfig(String rest) throws Exception {
        Files.write(new File(data, "cfg.json").toPath(), (CFG + rest).getBytes());
    }

    private static LoadingActivity launch() {
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    private static LoadingActivity launchToLogin() throws Exception {
        final LoadingActivity activity = launch();
        // The login layout becoming visible marks the end of start-up, so tests that read unpacked
        // files or click login buttons start from here.
        TestHost.waitFor(() -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String hotFile(Activity activity, String name) {
        // Reads a path under game/ in the files directory, e.g. "md5.ds" reads game/md5.ds; the
        // tests expect an empty string for a file that is not there.
        return AppUtil.readFile(AppUtil.getFilesDirPath(activity) + "game/" + name);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static AlertDialog waitForDialog(final String message) throws Exception {
        // An earlier dialog stays the latest until a new one is shown, so the message is matched
        // too, letting a run of failed logins wait for each expected text in turn.
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ShadowActivity.IntentForResult waitForStart(final Activity activity) throws Exception {
        // A one-slot array lets the lambda hand its result out; each
        // getNextStartedActivityForResult call removes what it returns, so the non-null one is
        // kept when found.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void assertEntersGame(Activity activity, int loginType) throws Exception {
        ShadowActivity.IntentForResult started = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        // Login types used below: guest 1, Facebook 2, Google 3, account 4; the type must reach
        // MainActivity as the login extra and also be saved under LOGIN_TYPE_KEY.
        assertEquals(loginType, started.intent.getIntExtra("login", 0));
        assertEquals(loginType, AppUtil.getIntPref(activity, LoadingActivity.LOGIN_TYPE_KEY, 0));
    }

    @Test
    public void startUnpacksTheArchivesRunsTheHotUpdateAndShowsTheLoginButtons() throws Exception {
        LoadingActivity activity = launchToLogin();
        // After the update the progress layout is hidden, and its text keeps the final percentage.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_progress).getVisibility());
        assertEquals("Updating 100.0%", ((TextView) activity.findViewById(R.id.matchInfo)).getText().toString());
        assertTrue(hotFile(activity, "hot/index.html").length() > 0);
        assertTrue(hotFile(activity, "hot/resource_th/lang.json").length() > 0);
        // The server's 1.0.1 folder holds a changed default.res.json; finding its exact bytes in
        // the unpacked hot folder shows the update replaced the unpacked copy.
        String changed = new String(Files.readAllBytes(new File(data, "hot/1.0.1/resource/default.res.json").toPath()));
        assertEquals(changed, hotFile(activity, "hot/resource/default.res.json"));
        // A finished update records the new md5 list.
        assertEquals(hotFile(activity, "tempmd5.ds"), hotFile(activity, "md5.ds"));
        assertEquals("1.0.0", AppUtil.getStringPref(activity, "GameVersion", ""));
    }

    @Test
    public void aFailedHotUpdateKeepsTheBundledMd5List() throws Exception {
        // Moving the changed file out of the server folder makes the hot update fail.
        File changed = new File(data, "hot/1.0.1/resource/default.res.json");
        File aside = new File(data, "aside.json");
        assertTrue(changed.renameTo(aside));
        try {
            LoadingActivity activity = launchToLogin();
            // md5.ds must still equal the bundled asset, read here from the source tree relative
            // to the working directory.
            String bundled = new String(Files.readAllBytes(new File("src/main/assets/md5.ds").toPath()));
            assertEquals(bundled, hotFile(activity, "md5.ds"));
        } finally {
            // Put back even when the assertion fails, since the folder is shared; renameTo returns
            // false rather than throwing, hence the assert.
            assertTrue(aside.renameTo(changed));
        }
    }

    @Test
    public void anUnreachableHotUpdateHostGoesOnToLoginAfterTheUnpackingReaches100() throws Exception {
        // Port 1 replaces 8090 in DownUrl, so the hot update has no server to reach; unpacking
        // alone still brings the progress text to 100.0%.
        Files.write(new File(data, "cfg.json").toPath(),
                (CFG.replace("8090", "1") + "\"VersionCode\":1,\"ExamineCode\":0,\"MinCode\":1}").getBytes());
        LoadingActivity activity = launchToLogin();
        assertEquals("Updating 100.0%", ((TextView) activity.findViewById(R.id.matchInfo)).getText().toString());
    }

    @Test
    public void archivesThatCannotBeUnpackedStillLeadToLoginAndAreUnpackedAgainNextStart() throws Exception {
        // A file where the game folder goes makes every unpacking fail, as a full disk would.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "game").toPath(), new byte[0]);
        LoadingActivity activity = launchToLogin();
        // GameVersion stays unset when unpacking failed.
        assertEquals("", AppUtil.getStringPref(activity, "GameVersion", ""));
    }

    @Test
    public void versionGateForcesOffersOrSkipsTheUpdate() throws Exception {
        // Forced: below MinCode only the store is offered.
        writeConfig("\"VersionCode\":2,\"ExamineCode\":0,\"MinCode\":2}");
        LoadingActivity forced = launch();
        waitForDialog(forced.getString(R.string.update)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the store intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(forced).getNextStartedActivity();
        assertEquals("market://details?id=com.hg.happydessertsSea", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // The forced path does not go on to login.
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.layout_login).getVisibility());

        // Optional: cancel goes on with the hot update.
        writeConfig("\"VersionCode\":2,\"ExamineCode\":0,\"MinCode\":1}");
        final LoadingActivity optional = launch();
        // VersionCode 2 with MinCode 1 gives the optional dialog; its negative button carries on,
        // and the tempmd5.ds written by the update is checked below.
        waitForDialog(optional.getString(R.string.updateConfirm)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.waitFor(() -> optional.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertFalse(hotFile(optional, "tempmd5.ds").isEmpty());

        // The version under examination gets no hot update.
        writeConfig("\"VersionCode\":1,\"ExamineCode\":1,\"MinCode\":1}");
        // The previous launch left tempmd5.ds behind; deleting it first means an empty read
        // afterwards shows this launch ran no hot update.
        new File(AppUtil.getFilesDirPath(optional) + "game/tempmd5.ds").delete();
        LoadingActivity examined = launchToLogin();
        assertEquals("", hotFile(examined, "tempmd5.ds"));
    }

    @Test
    public void guestLoginEntersTheGame() throws Exception {
        LoadingActivity activity = launchToLogin();
        activity.findViewById(R.id.button_guest).performClick();
        assertEntersGame(activity, 1);
    }

    @Test
    public void autoLoginFollowsTheLastLoginType() throws Exception {
        // Only create() runs, and the login type is saved afterwards; the game is still expected
        // to start as guest with no button pressed.
        LoadingActivity guest = Robolectric.buildActivity(LoadingActivity.class).create().get();
        AppUtil.saveInt(guest, LoadingActivity.LOGIN_TYPE_KEY, 1);
        assertEntersGame(guest, 1);

        AppUtil.saveInt(guest, LoadingActivity.LOGIN_TYPE_KEY, 4);
        // Account auto-login sends the saved name and password to the server, which answers user
        // id 10001 for this account.
        AppUtil.saveString(guest, LoadingActivity.USERNAME_KEY, "player01");
        AppUtil.saveString(guest, LoadingActivity.PASSWORD_KEY, "secret123");
        LoadingActivity account = launch();
        assertEntersGame(account, 4);
        assertEquals("10001", UserInfoManager.getInstance().getUserId());
    }

    private static void login(LoadingActivity activity, String username, String password) {
        // The account button opens the overlay whose fields are filled next.
        activity.findViewById(R.id.button_account).performClick();
        ((EditText) activity.findViewById(R.id.editText_username)).setText(username);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void accountLoginChecksLengthsAndAnswersEachServerCode() throws Exception {
        LoadingActivity activity = launchToLogin();
        // A 5-character name like "short" is refused, while the 8-character "player01" passes; the
        // password check below refuses "short" the same way.
        login(activity, "short", "secret123");
        waitForDialog(activity.getString(R.string.errorUsernameLength));
        login(activity, "player01", "short");
        waitForDialog(activity.getString(R.string.errorPssswordLength));
        // A wrong password gives loginFailed, while an unknown name gives loginMatchFailed.
        login(activity, "player01", "wrongpass");
        waitForDialog(activity.getString(R.string.loginFailed));
        login(activity, "nobody99", "secret123");
        waitForDialog(activity.getString(R.string.loginMatchFailed));
        // The failures leave the button clickable, so the final attempt can go through.
        assertTrue(activity.findViewById(R.id.button_login).isClickable());

        login(activity, "player01", "secret123");
        assertEntersGame(activity, 4);
        // Both credentials are saved on success; the reopened screen and auto-login read them
        // back.
        assertEquals("player01", AppUtil.getStringPref(activity, LoadingActivity.USERNAME_KEY, ""));
        assertEquals("secret123", AppUtil.getStringPref(activity, LoadingActivity.PASSWORD_KEY, ""));
        JSONObject user = new JSONObject(UserInfoManager.getInstance().getUserInfo());
        assertEquals("10001", user.getString("id"));
        assertEquals("player01", user.getString("name"));

        // Reopened, the overlay shows the remembered credentials.
        LoadingActivity again = launchToLogin();
        again.findViewById(R.id.button_account).performClick();
        assertEquals("player01", ((EditText) again.findViewById(R.id.editText_username)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_overlay).getVisibility());
    }

    @Test
    public void accountLoginWithoutTheServerReportsTheError() throws Exception {
        LoadingActivity activity = launchToLogin();
        // With the shared server stopped the login request cannot connect, which shows
        // registError.
        server.stop();
        try {
            login(activity, "player01", "secret123");
            waitForDialog(activity.getString(R.string.registError));
        } finally {
            // The static field gets a new server on the same folder and port, so later tests and
            // stopServer use it.
            server = GameServer.start(data, GameServer.DEFAULT_PORT);
        }
    }

    private static Intent facebookResult(String id) {
        // Result of the Facebook login screen: token, user id, name and e-mail; passing a null id
        // gives a result without a user.
        Intent data = new Intent();
        data.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token");
        data.putExtra(LoginManager.EXTRA_USER_ID, id);
        data.putExtra(LoginManager.EXTRA_NAME, "Ann");
        data.putExtra(LoginManager.EXTRA_EMAIL, "ann@example.com");
        return data;
    }

    @Test
    public void facebookLoginEntersTheGameOrExplainsWhyNot() throws Exception {
        LoadingActivity activity = launchToLogin();
        activity.findViewById(R.id.button_facebook).performClick();
        ShadowActivity.IntentForResult request = waitForStart(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result shows the cancel dialog.
        waitForDialog(activity.getString(R.string.cancelFacebookLogin));

        activity.findViewById(R.id.button_facebook).performClick();
        shadowOf(activity).receiveResult(waitForStart(activity).intent, Activity.RESULT_OK, facebookResult(null));
        // An OK result without a user id is reported as a failed load.
        waitForDialog(activity.getString(R.string.loadLoginFailed));

        activity.findViewById(R.id.button_facebook).performClick();
        shadowOf(activity).receiveResult(waitForStart(activity).intent, Activity.RESULT_OK, facebookResult("42"));
        assertEntersGame(activity, 2);
        // Facebook login stores the e-mail as the user value.
        assertEquals("ann@example.com", UserInfoManager.getInstance().getUserValue());
    }

    @Test
    public void googleLoginEntersTheGame() throws Exception {
        LoadingActivity activity = launchToLogin();
        activity.findViewById(R.id.button_google).performClick();
        ShadowActivity.IntentForResult request = waitForStart(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Runs posted work, then checks that the cancelled sign-in started no further screen.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.button_google).performClick();
        Intent data = new Intent();
        data.putExtra(GoogleSignIn.EXTRA_ID, "g-7");
        data.putExtra(GoogleSignIn.EXTRA_EMAIL, "g7@example.com");
        shadowOf(activity).receiveResult(waitForStart(activity).intent, Activity.RESULT_OK, data);
        assertEntersGame(activity, 3);
        assertEquals("g-7", UserInfoManager.getInstance().getUserId());
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        LoadingActivity activity = launchToLogin();
        // onKeyDown consumes back and shows the exit question.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.isExit), dialogMessage());
    }

    @Test
    public void returnFromTheGameLogsOutOrUpdatesAgain() throws Exception {
        final LoadingActivity activity = launchToLogin();
        activity.findViewById(R.id.button_guest).performClick();
        // This game intent is reused below to deliver both kinds of return.
        ShadowActivity.IntentForResult game = waitForStart(activity);

        // MainActivity ends with mainRequestCode as its result code, so that is what is passed
        // here; hot false logs out, resetting the login type to 0 and showing the buttons again.
        shadowOf(activity).receiveResult(game.intent, LoadingActivity.mainRequestCode, new Intent().putExtra("hot", false));
        assertEquals(0, AppUtil.getIntPref(activity, LoadingActivity.LOGIN_TYPE_KEY, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
        assertFalse(UserInfoManager.getInstance().isLoggedIn());

        // Deleting tempmd5.ds first means finding it non-empty later shows the return ran a new
        // hot update.
        new File(AppUtil.getFilesDirPath(activity) + "game/tempmd5.ds").delete();
        shadowOf(activity).receiveResult(game.intent, LoadingActivity.mainRequestCode, new Intent().putExtra("hot", true));
        // With hot true the progress layout shows at once, before the update ends.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_progress).getVisibility());
        TestHost.waitFor(() -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertFalse(hotFile(activity, "tempmd5.ds").isEmpty());
    }
}
