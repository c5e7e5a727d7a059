/*
 * Runs the account screens the way a user would, under Robolectric, against the server reached
 * through TestEnv: registering with an inviter, logging in, resetting a password and changing
 * password and mobile. The helpers click views, type text and then build whatever Activity the
 * last one started, so a test follows the same chain of screens the app does. Direct server calls
 * through call() then check the outcome apart from the UI. Every test starts with permissions
 * granted and the settings file emptied, so no token is left over from an earlier test.
 */
package com.norvarex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.MainActivity;
import com.norvarex.ui.login.ForgetActivity;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.ui.login.RegisterActivity;
import com.norvarex.ui.mine.FixPassActivity;
import com.norvarex.ui.mine.FixPhoneActivity;
import com.norvarex.ui.mine.SettingActivity;
import com.norvarex.ui.mine.XieyiActivity;
import com.norvarex.utils.SafePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Scanner;

import static com.norvarex.TestEnv.PASSWORD;
import static com.norvarex.TestEnv.call;
import static com.norvarex.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: register (with inviter and agreement), log in, forgotten password, settings (password, mobile). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        TestEnv.grantPermissions();
        // Clearing matters because the settings row opens LoginActivity when no token is stored
        // and SettingActivity when one is. commit() clears the file before the test starts.
        TestEnv.app().getSharedPreferences(AppConfig.CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Lets replies still in flight reach their screens now, not the next test's fresh looper. */
    @After
    public void drain() {
        TestEnv.settle();
    }

    @Test
    public void registerFromMineStoresUserAndRewardsInviter() throws Exception {
        // register returns the new user's mobile. That user then logs in with the shared PASSWORD
        // to get a token for server-side checks.
        String inviter = TestEnv.register(null), it = token(inviter);
        int inviterId = info(it).get("id").getAsInt();
        ((ClipboardManager) TestEnv.app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", "&&" + inviterId));
        Activity login = next(mineRow(R.id.ll_setting), LoginActivity.class);
        Activity reg = next(click(login, R.id.tv_zhuce), RegisterActivity.class);
        String mobile = mobile();
        type(reg, R.id.et_mobile, mobile);
        type(reg, R.id.et_yzm, sendCode(reg, R.id.tv_send_pwd, mobile));
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_pwdtwo, "abc123");
        // Clicking toggles the box, so the assertion that follows also shows it starts unticked.
        click(reg, R.id.cb);
        assertTrue(((CheckBox) reg.findViewById(R.id.cb)).isChecked());
        click(reg, R.id.sel_register);
        toast("注册成功");
        // A successful registration stores the mobile under "mobile" and a token the server
        // accepts for that same number.
        assertEquals(mobile, SafePreference.getStr(reg, "mobile"));
        assertEquals(mobile, info(SafePreference.getToken(reg)).get("mobile").getAsString());
        Activity main = next(reg, MainActivity.class);
        click(main, R.id.mine_page);
        TextView name = (TextView) main.findViewById(R.id.tv_name);
        // The default name is "用户" plus the last four digits: substring(7) of "13712345678" gives
        // "5678". The loop waits for the mine tab to load it.
        TestEnv.idleUntil(() -> name.getText().toString().equals("用户" + mobile.substring(7)));
        // The inviter's account must show the reward and an "邀请成功" message.
        assertEquals(150, info(it).get("score").getAsInt());
        assertTrue(call("user/get_message", "token=" + it + "&page=1").toString().contains("邀请成功"));
    }

    @Test
    public void agreementLinkShowsAgreementPage() throws Exception {
        Activity reg = next(click(next(mineRow(R.id.ll_setting), LoginActivity.class), R.id.tv_zhuce), RegisterActivity.class);
        Activity x = next(click(reg, R.id.tv_yonghuxieyi), XieyiActivity.class);
        String url = shadowOf((WebView) x.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(AppConfig.App_Xieyi, url);
        // Fetches the agreement URL over the real network and reads the whole body as one token
        // (\A matches only at the start), which must contain "用户协议".
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
        }
    }

    @Test
    public void loginFromHomeWithWrongThenRightPassword() throws Exception {
        String mobile = TestEnv.register(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen finish its startup requests before the tap.
        TestEnv.settle();
        Activity login = next(click(main, R.id.ll_message), LoginActivity.class);
        logIn(login, mobile, "wrong1");
        toast("手机号或密码错误");
        // A failed login stores nothing, so the token still reads as the "" default.
        assertEquals("", SafePreference.getToken(login));
        logIn(login, mobile, PASSWORD);
        toast("登录成功");
        next(login, MainActivity.class);
        assertEquals(mobile, SafePreference.getStr(login, "mobile"));
        assertEquals(mobile, info(SafePreference.getToken(login)).get("mobile").getAsString());
    }

    @Test
    public void forgottenPasswordSetsNewOne() throws Exception {
        String mobile = TestEnv.register(null);
        Activity login = next(mineRow(R.id.ll_setting), LoginActivity.class);
        Activity f = next(click(login, R.id.tv_forget), ForgetActivity.class);
        type(f, R.id.et_mobile, mobile);
        type(f, R.id.et_yzm, sendCode(f, R.id.tv_send_pwd, mobile));
        type(f, R.id.et_pwd, "new789");
        type(f, R.id.et_pwdtwo, "new789");
        click(f, R.id.sel_register);
        toast("密码已重置");
        // The reset screen closes itself after success. The login screen opened earlier is reused
        // for both attempts.
        assertTrue(f.isFinishing());
        logIn(login, mobile, PASSWORD);
        toast("手机号或密码错误");
        logIn(login, mobile, "new789");
        toast("登录成功");
        next(login, MainActivity.class);
    }

    @Test
    public void settingsChangePassword() throws Exception {
        // Returns the mobile of a logged-in user whose token the app now holds, which is why the
        // settings row opens SettingActivity.
        String mobile = TestEnv.loggedInUser();
        Activity fp = next(click(next(mineRow(R.id.ll_setting), SettingActivity.class), R.id.ll_fixpass), FixPassActivity.class);
        type(fp, R.id.et_oldpwd, "nope00");
        type(fp, R.id.et_newpwd, "pass77");
        type(fp, R.id.et_newpwdtwo, "pass77");
        click(fp, R.id.bt_commit);
        toast("原密码错误");
        // A wrong old password keeps the screen open. Only the old password is typed again, and
        // the two new ones stay filled in.
        assertFalse(fp.isFinishing());
        type(fp, R.id.et_oldpwd, PASSWORD);
        click(fp, R.id.bt_commit);
        toast("修改成功");
        assertTrue(fp.isFinishing());
        // Code 0 is what the server answers for a good login, so the old password must now fail
        // and the new one work.
        assertNotEquals(0, login(mobile, PASSWORD).get("code").getAsInt());
        assertEquals(0, login(mobile, "pass77").get("code").getAsInt());
    }

    @Test
    public void settingsChangeMobileThenLogInWithNewOne() throws Exception {
        String old = TestEnv.loggedInUser(), neu = mobile();
        Activity fm = next(click(next(mineRow(R.id.ll_setting), SettingActivity.class), R.id.ll_fixphone), FixPhoneActivity.class);
        // The change-mobile screen comes pre-filled with the current number. A code goes to the
        // old number from the first send view, then to the new number from the second.
        assertEquals(old, ((TextView) fm.findViewById(R.id.et_mobile)).getText().toString());
        type(fm, R.id.et_yzm, sendCode(fm, R.id.tv_send_pwd, old));
        type(fm, R.id.et_newmobile, neu);
        type(fm, R.id.et_yzmtwo, sendCode(fm, R.id.tv_send_pwdtwo, neu));
        click(fm, R.id.bt_commit);
        toast("修改成功，请重新登录");
        assertEquals(neu, SafePreference.getStr(fm, "mobile"));
        // After the change the app sends the user back to log in.
        Activity login = next(fm, LoginActivity.class);
        logIn(login, neu, PASSWORD);
        toast("登录成功");
        next(login, MainActivity.class);
        assertNotEquals(0, login(old, PASSWORD).get("code").getAsInt());
    }

    @Test
    public void registerScreenChecksFieldsBeforeSending() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mobile = mobile();
        // An 11-digit number that the screen's format check rejects, so the first toast appears at
        // the send step.
        type(reg, R.id.et_mobile, "12345678901");
        click(reg, R.id.tv_send_pwd);
        assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_mobile, mobile);
        String code = sendCode(reg, R.id.tv_send_pwd, mobile);
        // Each row breaks exactly one field that comes after the checks the row before it passed,
        // so the toast expected is the first one the screen raises. An empty fifth column leaves
        // the agreement unticked.
        String[][] cases = { // mobile, code, password, again, tick agreement, toast
                {"1381234567", code, "abc123", "abc123", "1", "手机号格式错误！"},
                {mobile, "", "abc123", "abc123", "1", "请输入验证码！"},
                {mobile, code, "", "", "1", "请输入密码！"},
                {mobile, code, "abc123", "", "1", "请输入密码！"},
                {mobile, code, "abc123", "abc124", "1", "两次密码不一致！"},
                {mobile, code, "abc123", "abc123", "", "请勾选协议！"}};
        for (String[] c : cases) {
            type(reg, R.id.et_mobile, c[0]);
            type(reg, R.id.et_yzm, c[1]);
            type(reg, R.id.et_pwd, c[2]);
            type(reg, R.id.et_pwdtwo, c[3]);
            ((CheckBox) reg.findViewById(R.id.cb)).setChecked(!c[4].isEmpty());
            click(reg, R.id.sel_register);
            // Lets any request started by this row finish, so the latest toast belongs to this row
            // and not the one before.
            TestEnv.settle();
            // The row's mobile is used as the assertion message so a failure shows which row
            // broke.
            assertEquals(c[0], c[5], ShadowToast.getTextOfLatestToast());
        }
        // None of the invalid submissions opened another screen, and the account was never created
        // on the server.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNotEquals(0, login(mobile, "abc123").get("code").getAsInt());
    }

    @Test
    public void failedCodeSendsLetTheUserSendAgain() throws Exception {
        String mobile = mobile();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_mobile, mobile);
        // Each send screen is checked twice: once with the first request failing and once with
        // only the delayed second one failing. On the register screen a normal send works
        // afterwards.
        sendFails(reg, R.id.tv_send_pwd, true);
        sendFails(reg, R.id.tv_send_pwd, false);
        sendCode(reg, R.id.tv_send_pwd, mobile);
        Activity f = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(f, R.id.et_mobile, TestEnv.register(null));
        sendFails(f, R.id.tv_send_pwd, true);
        sendFails(f, R.id.tv_send_pwd, false);
        // The change-mobile screen needs a logged-in user. Its first send view uses the pre-filled
        // number, and its second needs a new one typed first.
        TestEnv.loggedInUser();
        Activity fm = Robolectric.buildActivity(FixPhoneActivity.class).setup().get();
        sendFails(fm, R.id.tv_send_pwd, true);
        type(fm, R.id.et_newmobile, mobile());
        sendFails(fm, R.id.tv_send_pwdtwo, false);
    }

    // ---- helpers

    /** Taps send with the network down from the first request (set_code) or only for the second (get_code, a second later). */
    private static void sendFails(Activity a, int send, boolean fromFirst) {
        // Cleared so a toast from an earlier step cannot pass the check below.
        ShadowToast.reset();
        if (fromFirst) {
            TestEnv.offline(() -> click(a, send));
        } else {
            click(a, send);
            // Lets the first request complete online before the network drops for the one-second
            // delay in which the second request runs.
            TestEnv.settle();
            TestEnv.offline(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        }
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // After a failure the send view is enabled again, so the user can try once more.
        assertTrue(a.findViewById(send).isEnabled());
    }

    /**
     * Builds the main screen, switches to the mine tab, lets it load, then taps the row. It
     * returns the main Activity so next() can read the screen that row started.
     */
    private static Activity mineRow(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mine_page);
        TestEnv.settle();
        return click(main, row);
    }

    /**
     * Returns the Activity so a click can be chained straight into next().
     */
    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Takes the next started intent off the queue. Comparing class names, with null for no intent,
     * gives a clear assertion failure instead of a NullPointerException. The target is then run
     * through create, start and resume with that intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void logIn(Activity login, String mobile, String pw) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, pw);
        click(login, R.id.login);
    }

    /** Clicks the send-code view, waits for the SMS (set_code, then get_code a second later) and the countdown; returns the code. */
    private static String sendCode(Activity a, int send, String mobile) {
        // The code before the tap, so waiting can tell a new code from the last one sent to this
        // number.
        String before = server.lastSmsCode(mobile);
        long t0 = SystemClock.uptimeMillis();
        click(a, send);
        TextView v = (TextView) a.findViewById(send);
        // Waits until the server holds a new code and the send view shows a countdown such as
        // "59s".
        TestEnv.idleUntil(() -> server.lastSmsCode(mobile) != null && !server.lastSmsCode(mobile).equals(before)
                && v.getText().toString().matches("\\d+s"));
        // At least a second must pass, because the code comes from the second, delayed request.
        // The view stays disabled during the countdown.
        assertTrue(SystemClock.uptimeMillis() - t0 >= 1000);
        assertFalse(v.isEnabled());
        return server.lastSmsCode(mobile);
    }

    private static void toast(String s) {
        TestEnv.idleUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String mobile() {
        // "137" followed by eight zero-padded digits from 0 to 99999999, so it is always 11
        // digits, and 42 gives "13700000042". Being random, each number is very likely new to the
        // server.
        return String.format("137%08d", new SecureRandom().nextInt(100000000));
    }

    private static JsonObject login(String mobile, String pw) throws Exception {
        return call("login/Account", "mobile=" + mobile + "&password=" + pw);
    }

    private static String token(String mobile) throws Exception {
        // Reads data.token from the login answer and throws if the login failed and has no data.
        return login(mobile, PASSWORD).getAsJsonObject("data").get("token").getAsString();
    }

    private static JsonObject info(String token) throws Exception {
        return call("user/get_info", "token=" + token).getAsJsonObject("data");
    }
}
