/*
 * Drives the account screens end to end under Robolectric. Each test builds a real activity, types
 * into its views, clicks, and follows the activity that is started next. It then checks the params
 * sent to the test server, the values left in SharedPrefs, and the LOGIN or LOGOUT broadcasts.
 * Replies come from sample data, and replyOnce swaps in one body for a single step. loggedIn seeds
 * a signed-in user, and the QQ and WeChat auth results set on UMShareAPI are cleared after each
 * test.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.util.SharedPrefs;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StandInTest {
    /**
     * The application whose preferences and broadcast list the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path prefix shared by the newer user endpoints; tests append suffixes such as
     * "login/dynamic".
     */
    private static final String NEW = "edu-service.example/api/app/user/";
    /**
     * Profile path that one test overrides so the user screen shows a bound phone.
     */
    private static final String PROFILE = "api.parents.example/index.php/Port_v2/User/getUserProfile";

    /**
     * Nulls both auth results, so a sign-in result set by one test does not reach the next.
     */
    @After
    public void clearSignIn() {
        UMShareAPI.setTestAuthResult(SHARE_MEDIA.QQ, null);
        UMShareAPI.setTestAuthResult(SHARE_MEDIA.WEIXIN, null);
    }

    /**
     * setText fires the view's text watchers, just as typing would, so screens that track input
     * still see it.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /**
     * Polls until the latest toast has exactly this text. This lets a reply that arrives later
     * show its toast before the test goes on.
     */
    private static void toast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Parses the "params" value of the last request recorded for path as JSON, so single fields
     * can be asserted.
     */
    private static JSONObject sent(String path) throws Exception {
        return new JSONObject(server.last(path).get("params"));
    }

    /** Overrides a path for one action, then gives the sample data back. */
    private static <T> T replyOnce(String path, String body, Callable<T> action) throws Exception {
        // Only requests made inside action see body. The finally block restores the path even when
        // the action or an assertion inside it fails.
        server.reply(path, body);
        try {
            return action.call();
        } finally {
            server.forget(path);
        }
    }

    /**
     * Waits for any start and then peeks without consuming it, so a later follow or started call
     * still sees the same intent.
     */
    private static Intent started(Activity a) throws InterruptedException {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    /**
     * A login counts only when the uid and token prefs both match and a LOGIN broadcast was sent
     * at some point.
     */
    private void assertLoggedIn(String uid, String token) {
        assertEquals(uid, SharedPrefs.getConfigString(app, "new_uid", ""));
        assertEquals(token, SharedPrefs.getConfigString(app, "new_token", ""));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.jiazhan100.action.LOGIN".equals(i.getAction())));
    }

    private void assertOpensMain(Activity a) throws InterruptedException {
        // Compares against the next unconsumed start, so any earlier start must already have been
        // consumed.
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /**
     * Opens the login screen through Navigator.startLogin from a plain activity, as the app would.
     * The screen is built from that same intent, so its extras arrive as in real use.
     */
    private NewLoginActivity loginScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.startLogin(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    private void loggedIn() {
        // Seeds the prefs of a signed-in user, uid 1001 and token tk1001 with grade 2, for screens
        // that need a login.
        SharedPrefs.putConfigString(app, "new_uid", "1001");
        SharedPrefs.putConfigString(app, "new_token", "tk1001");
        SharedPrefs.putConfigString(app, "UserName", "小明妈妈");
        SharedPrefs.putConfigString(app, "focus_grade", "2");
    }

    /**
     * row indexes visible children, not adapter positions. The down and the up land on the same
     * centre point 50 ms apart, so the list takes it as a click.
     */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void phoneAndCodeLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        NewLoginActivity login = loginScreen();
        type(login, R.id.et_phone_num, "13800138000");
        click(login, R.id.btn_get_identify);
        // Waiting for the toast ensures the code request has finished before its params are read.
        toast("验证码已发送");
        assertEquals("13800138000", sent(NEW + "verify/send").getString("mobile"));
        type(login, R.id.et_identify, "123456");
        click(login, R.id.btn_confirm);
        // assertOpensMain waits for the start, so the login request has been recorded before sent
        // reads it.
        assertOpensMain(login);
        assertEquals("123456", sent(NEW + "login/dynamic").getString("verify"));
        assertLoggedIn("1001", "tk1001");
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewPhoneUserNamesTheAccountAndIsLoggedIn() throws Exception {
        NewLoginActivity login = loginScreen();
        // With isRegister set to 1, the flow goes on to ChangeUserNameActivity instead of the main
        // screen.
        replyOnce(NEW + "login/dynamic", "{\"status\":1,\"msg\":\"\",\"success_response\":{\"isRegister\":1}}", () -> {
            type(login, R.id.et_phone_num, "13900139000");
            type(login, R.id.et_identify, "654321");
            click(login, R.id.btn_confirm);
            // Waiting for the start inside the action keeps the override in place until the reply
            // has been handled.
            return started(login);
        });
        ChangeUserNameActivity name = follow(login, ChangeUserNameActivity.class);
        type(name, R.id.et_username, "小明妈妈");
        click(name, R.id.btn_confirm);
        assertOpensMain(name);
        // Registration must carry the phone typed on the first screen together with the name
        // chosen here.
        JSONObject register = sent("service.example/api/app/user/register");
        assertEquals("13900139000", register.getString("mobile"));
        assertEquals("小明妈妈", register.getString("username"));
        assertLoggedIn("1001", "tk1001");
    }

    @Test
    public void aPhoneWithSeveralAccountsLogsInWithTheChosenOne() throws Exception {
        NewLoginActivity login = loginScreen();
        // A reply with isRegister 0 and two users makes the screen offer a dialog listing both
        // accounts.
        RecyclerView accounts = replyOnce(NEW + "login/dynamic", "{\"status\":1,\"success_response\":{\"isRegister\":0,\"userList\":["
                + "{\"username\":\"小明妈妈\",\"password\":\"pw1001\"},{\"username\":\"小明爸爸\",\"password\":\"pw1002\"}]}}", () -> {
            type(login, R.id.et_phone_num, "13800138000");
            type(login, R.id.et_identify, "123456");
            click(login, R.id.btn_confirm);
            // The dialog and its list appear later, so both are polled for before the list is
            // read.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.account_list) != null);
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.account_list);
            waitUntil(() -> list.getChildCount() == 2);
            return list;
        });
        // Row 1 is the second account, so its password pw1002 must be the one sent.
        assertEquals("小明爸爸", ((TextView) accounts.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());
        tap(accounts, 1);
        assertOpensMain(login);
        assertEquals("pw1002", sent(NEW + "login").getString("password"));
        assertLoggedIn("1001", "tk1001");
    }

    @Test
    public void accountAndPasswordLoginFromTheLoginScreen() throws Exception {
        NewLoginActivity phone = loginScreen();
        // This button leads to the older username and password form.
        click(phone, R.id.account_login);
        LoginActivity login = follow(phone, LoginActivity.class);
        type(login, R.id.et_username, "小明妈妈");
        type(login, R.id.et_userpassword, "pw1001");
        click(login, R.id.btn_login);
        assertOpensMain(login);
        assertEquals("pw1001", sent("api.service.example/index.php/Port_v2/User/login").getString("password"));
        assertLoggedIn("1001", "tk1001");
        // The name is also added to the stored list of logged-in usernames.
        assertTrue(SharedPrefs.getLoggedUsernames(app).contains("小明妈妈"));
    }

    @Test
    public void anUnknownQqUserBindsAPhoneThenRegisters() throws Exception {
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq-open-1");
        qq.put("access_token", "qq-token-1");
        // The login screen takes this map as the QQ auth result, giving it an openid and an access
        // token.
        UMShareAPI.setTestAuthResult(SHARE_MEDIA.QQ, qq);
        NewLoginActivity login = loginScreen();
        click(login, R.id.qq_login);
        started(login);
        NewBindPhoneActivity bind = follow(login, NewBindPhoneActivity.class);
        assertEquals("qq-open-1", sent(NEW + "login/qq").getString("openid"));
        type(bind, R.id.et_phone_num, "13700137000");
        type(bind, R.id.et_identify, "111111");
        click(bind, R.id.btn_confirm);
        ChangeUserNameActivity name = follow(bind, ChangeUserNameActivity.class);
        type(name, R.id.et_username, "QQ家长");
        click(name, R.id.btn_confirm);
        assertOpensMain(name);
        JSONObject register = sent("service.example/api/app/user/register/qq");
        // The QQ access token goes out as tokenid, together with the phone bound on the previous
        // screen.
        assertEquals("qq-token-1", register.getString("tokenid"));
        assertEquals("13700137000", register.getString("mobile"));
        assertLoggedIn("1001", "tk1001");
    }

    @Test
    public void aWechatUserWithoutPhoneBindsOneAndIsLoggedIn() throws Exception {
        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-open-1");
        wx.put("unionid", "wx-union-1");
        UMShareAPI.setTestAuthResult(SHARE_MEDIA.WEIXIN, wx);
        NewLoginActivity login = loginScreen();
        click(login, R.id.wx_login);
        started(login);
        NewBindPhoneActivity bind = follow(login, NewBindPhoneActivity.class);
        // For WeChat the unionid is sent.
        assertEquals("wx-union-1", sent(NEW + "login/wechat").getString("unionid"));
        type(bind, R.id.et_phone_num, "13700137000");
        click(bind, R.id.btn_get_identify);
        toast("验证码已发送");
        type(bind, R.id.et_identify, "222222");
        click(bind, R.id.btn_confirm);
        // Unlike the QQ path, binding here opens the main screen directly, with no naming step.
        assertOpensMain(bind);
        JSONObject certification = sent("api.school.example/api/app/user/certification");
        // Certification must carry the uid of the WeChat account along with the new phone.
        assertEquals("1001", certification.getString("uid"));
        assertEquals("13700137000", certification.getString("mobile"));
        assertLoggedIn("1001", "tk1001");
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        FindBackPwdActivity find = Robolectric.buildActivity(FindBackPwdActivity.class).setup().get();
        type(find, R.id.et_username, "小明妈妈");
        type(find, R.id.et_phone_num, "13800138000");
        click(find, R.id.btn_get_identify);
        toast("验证码已发送");
        type(find, R.id.et_identify, "333333");
        click(find, R.id.btn_confirm);
        started(find);
        NewResetPasswordActivity reset = follow(find, NewResetPasswordActivity.class);
        // The reset screen shows the account name found in the first step.
        assertEquals("您的账户名称：小明妈妈", ((TextView) reset.findViewById(R.id.tv_user_info)).getText().toString());
        type(reset, R.id.et_password, "newpw1001");
        click(reset, R.id.btn_confirm);
        toast("密码已重置");
        assertEquals("newpw1001", sent(NEW + "password/reset").getString("newPassword"));
        // The reset screen reports RESULT_OK. That result is handed back to the first screen with
        // receiveResult, and the first screen must then close.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(find.isFinishing());
    }

    @Test
    public void theBoundPhoneIsChangedAfterTheOldOneIsChecked() throws Exception {
        loggedIn();
        // The profile reply gives a bound mobile, and the user screen is polled until it shows
        // that number.
        UserInfoActivity info = replyOnce(PROFILE, "{\"status\":1,\"msg\":\"\",\"success_response\":{\"mobile\":\"13800138000\",\"gender\":\"2\"}}", () -> {
            UserInfoActivity shown = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            waitUntil(() -> "13800138000".equals(((TextView) shown.findViewById(R.id.text_bind_phone)).getText().toString()));
            return shown;
        });
        // Kept so the number can be checked after the results travel back.
        TextView phone = info.findViewById(R.id.text_bind_phone);
        click(info, R.id.bind_phone_layout);
        CheckOldPhoneActivity check = follow(info, CheckOldPhoneActivity.class);
        click(check, R.id.btn_get_identify);
        toast("验证码已发送");
        type(check, R.id.et_identify, "444444");
        click(check, R.id.btn_confirm);
        started(check);
        // The old number from the profile is sent for the check, not a number typed here.
        assertEquals("13800138000", sent("service.example/api/app/user/verify/check").getString("mobile"));
        NewBindPhoneActivity bind = follow(check, NewBindPhoneActivity.class);
        type(bind, R.id.et_phone_num, "13600136000");
        type(bind, R.id.et_identify, "555555");
        click(bind, R.id.btn_confirm);
        waitUntil(bind::isFinishing);
        assertEquals("1001", sent("api.school.example/api/app/user/certification").getString("uid"));
        // Results go back by hand from the innermost screen outwards, bind's to check and then
        // check's to info, after which info must show the new number.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(check).getResultIntent());
        assertEquals("13600136000", phone.getText().toString());
    }

    @Test
    public void thePasswordIsChanged() throws Exception {
        loggedIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.editOldPassword, "pw1001");
        type(change, R.id.editNewPassword, "pw2002");
        type(change, R.id.editNewPassword2, "pw2002");
        click(change, R.id.textCommit);
        toast("修改密码成功");
        JSONObject params = sent("app.example/index.php/Port_v2/User/modPassword");
        assertEquals("1001", params.getString("uid"));
        assertEquals("pw2002", params.getString("newpassword"));
        // The new password is also stored locally under passWord.
        assertEquals("pw2002", SharedPrefs.getConfigString(app, "passWord", ""));
    }

    @Test
    public void anotherSockPuppetAccountIsSwitchedTo() throws Exception {
        loggedIn();
        // With isShowMaJia true the switch-account entry becomes visible. It is polled for because
        // it appears only after the settings reply.
        SetActivity set = replyOnce("api.example/api/app/user/account/setting", "{\"status\":1,\"success_response\":{\"isShowMaJia\":true}}", () -> {
            SetActivity shown = Robolectric.buildActivity(SetActivity.class).setup().get();
            waitUntil(() -> shown.findViewById(R.id.switch_account).getVisibility() == View.VISIBLE);
            return shown;
        });
        click(set, R.id.switch_account);
        SwitchMajiaActivity majia = follow(set, SwitchMajiaActivity.class);
        RecyclerView list = majia.findViewById(R.id.recycle_view_majia);
        waitUntil(() -> list.getChildCount() == 2);
        // The second row must show the account that the tap selects.
        assertEquals("小明爸爸", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        tap(list, 1);
        click(majia, R.id.btn_confirm);
        waitUntil(majia::isFinishing);
        // Switching logs in again with the chosen account's password, so uid and token become 1002
        // and tk1002.
        assertEquals("pw1002", sent("app.example/api/app/user/login").getString("password"));
        assertLoggedIn("1002", "tk1002");
    }

    @Test
    public void confirmingWithNoAccountChosenStaysOnTheList() throws Exception {
        loggedIn();
        // The only account listed is unselected, so confirming has nothing to switch to and the
        // screen must stay open.
        SwitchMajiaActivity majia = replyOnce("app.example/api/app/user/account/majia",
                "{\"status\":1,\"success_response\":[{\"username\":\"小明妈妈\",\"select\":false}]}", () -> {
            SwitchMajiaActivity shown = Robolectric.buildActivity(SwitchMajiaActivity.class).setup().get();
            RecyclerView list = shown.findViewById(R.id.recycle_view_majia);
            waitUntil(() -> list.getChildCount() == 1);
            return shown;
        });
        click(majia, R.id.btn_confirm);
        assertFalse(majia.isFinishing());
    }

    @Test
    public void logOutClearsTheStoredLoginAndTellsTheApp() throws Exception {
        loggedIn();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.textLoginOut);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // performClick runs the dialog's confirm handler directly.
        dialog.findViewById(R.id.dialog_button_logout_commit).performClick();
        assertEquals("已经退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefs.getConfigString(app, "new_uid", ""));
        assertEquals("", SharedPrefs.getConfigString(app, "new_token", ""));
        // The grade choice survives logout, while uid and token are cleared.
        assertEquals("2", SharedPrefs.getConfigString(app, "focus_grade", ""));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.jiazhan100.action.LOGOUT".equals(i.getAction())));
        assertTrue(set.isFinishing());
    }

    @Test
    public void inputsAreCheckedBeforeAnythingIsSent() throws Exception {
        NewLoginActivity login = loginScreen();
        // Comparing the request count before and after proves every rejected input was stopped
        // before any request.
        int before = server.received.size();
        click(login, R.id.btn_get_identify);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A seven-digit number must be refused as a phone number.
        type(login, R.id.et_phone_num, "1380013");
        click(login, R.id.btn_confirm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_num, "13800138000");
        click(login, R.id.btn_confirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.editOldPassword, "pw1001");
        type(change, R.id.editNewPassword, "pw2002");
        type(change, R.id.editNewPassword2, "pw3003");
        click(change, R.id.textCommit);
        assertEquals("两次的密码不同，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received.size());
    }

    @Test
    public void aWrongCodeAndARefusedSignInAreShown() throws Exception {
        NewLoginActivity login = loginScreen();
        // A status 0 reply with an error_response makes the screen show its message as a toast.
        replyOnce(NEW + "login/dynamic", "{\"status\":0,\"msg\":\"\",\"error_response\":{\"code\":1,\"msg\":\"验证码错误\"}}", () -> {
            type(login, R.id.et_phone_num, "13800138000");
            type(login, R.id.et_identify, "000000");
            click(login, R.id.btn_confirm);
            toast("验证码错误");
            return null;
        });
        click(login, R.id.qq_login);
        toast("QQ client is not installed");
        // The failed QQ attempt starts no activity, and neither attempt stores a uid or closes the
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefs.getConfigString(app, "new_uid", ""));
        assertFalse(login.isFinishing());
    }

    // The older account flow, still screens.

    @Test
    public void welcomeLogsAStoredAccountInAgainAndOpensTheMainScreen() throws Exception {
        loggedIn();
        // An expired token with a stored password makes the welcome screen log in again and store
        // the fresh token.
        SharedPrefs.putConfigString(app, "new_token", "expired");
        SharedPrefs.putConfigString(app, "passWord", "pw1001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertOpensMain(welcome);
        assertEquals("pw1001", sent("api.parentapp.example/index.php/Port_v2/User/login").getString("password"));
        assertEquals("tk1001", SharedPrefs.getConfigString(app, "new_token", ""));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeRegistersANewAccountByPhone() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With nobody logged in, the welcome layout is shown so the user can choose to register.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_welcome).getVisibility());
        click(welcome, R.id.button2);
        RegisterActivity register = follow(welcome, RegisterActivity.class);
        type(register, R.id.et_phone_num, "13800138000");
        type(register, R.id.et_nickname, "小明妈妈");
        type(register, R.id.et_password, "pw1001");
        click(register, R.id.btn_get_identify);
        toast("验证码已发送");
        type(register, R.id.et_identify, "666666");
        click(register, R.id.btn_confirm);
        assertOpensMain(register);
        assertEquals("666666", sent("api.portal.example/api/app/sms/check").getString("verify"));
        assertLoggedIn("1001", "tk1001");
        // The grade is stored as "2" after phone registration.
        assertEquals("2", SharedPrefs.getConfigString(app, "focus_grade", ""));
    }

    @Test
    public void anUnknownWechatUserRegistersOnTheOldLoginScreen() throws Exception {
        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-open-2");
        wx.put("unionid", "wx-union-2");
        // screen_name pre-fills the nickname on the register screen.
        wx.put("screen_name", "微信家长");
        UMShareAPI.setTestAuthResult(SHARE_MEDIA.WEIXIN, wx);
        SharedPrefs.putConfigString(app, "focus_grade", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wx_login);
        started(login);
        QQWxRegisterActivity register = follow(login, QQWxRegisterActivity.class);
        assertEquals("微信家长", ((TextView) register.findViewById(R.id.et_nickname)).getText().toString());
        type(register, R.id.et_phone_num, "13500135000");
        click(register, R.id.btn_get_identify);
        toast("验证码已发送");
        type(register, R.id.et_identify, "777777");
        click(register, R.id.btn_confirm);
        assertOpensMain(register);
        JSONObject params = sent("web.example/api/app/user/register/qq");
        // The WeChat unionid is sent as tokenid and kept under unionId afterwards.
        assertEquals("wx-union-2", params.getString("tokenid"));
        assertEquals("13500135000", params.getString("mobile"));
        assertEquals("1001", SharedPrefs.getConfigString(app, "new_uid", ""));
        assertEquals("wx-union-2", SharedPrefs.getConfigString(app, "unionId", ""));
    }

    @Test
    public void aStoredQqUserWithoutPhoneBindsOneWithRealName() throws Exception {
        loggedIn();
        // A stored openId makes the welcome screen repeat the QQ login, and here the flow goes on
        // to the real-name bind screen.
        SharedPrefs.putConfigString(app, "openId", "qq-open-3");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        RealNameBindPhoneActivity bind = follow(welcome, RealNameBindPhoneActivity.class);
        assertEquals("qq-open-3", sent("api.parentapp.example/index.php/Port_v2/User/qqLogin").getString("openid"));
        type(bind, R.id.et_phone_num, "13400134000");
        click(bind, R.id.btn_get_identify);
        toast("验证码已发送");
        type(bind, R.id.et_identify, "888888");
        click(bind, R.id.btn_confirm_bind);
        assertOpensMain(bind);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The typed code is sent as verificationcode.
        assertEquals("888888", sent("learn.example/api/app/user/certification").getString("verificationcode"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aStoredQqUserWithAGradeButNoBindingOpensTheMainScreen() throws Exception {
        loggedIn();
        SharedPrefs.putConfigString(app, "openId", "qq-open-3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With newBinding "0" and bindMobile true, the welcome screen opens the main screen, and
        // the main screen started earlier must also be closing.
        WelcomeActivity welcome = replyOnce("api.parentapp.example/index.php/Port_v2/User/qqLogin", "{\"status\":1,\"success_response\":"
                + "{\"uid\":\"1001\",\"token\":\"tk1001\",\"newBinding\":\"0\",\"bindMobile\":true}}", () -> {
            WelcomeActivity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertOpensMain(shown);
            return shown;
        });
        assertEquals("2", SharedPrefs.getConfigString(app, "focus_grade", ""));
        assertTrue(welcome.isFinishing() && main.isFinishing());
    }

    @Test
    public void aPasswordRetrievedFromAThreadLogsInAndGoesBackToIt() throws Exception {
        // With fromThread set, the flow ends after the password reset without opening another
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("fromThread", true)).setup().get();
        click(login, R.id.forget_pwd);
        RetrievePasswordActivity retrieve = follow(login, RetrievePasswordActivity.class);
        type(retrieve, R.id.et_phone_num, "13800138000");
        click(retrieve, R.id.btn_get_identify);
        toast("验证码已发送");
        type(retrieve, R.id.et_identify, "999999");
        click(retrieve, R.id.btn_next);
        started(retrieve);
        ResetPasswordActivity reset = follow(retrieve, ResetPasswordActivity.class);
        assertEquals("您的账户名称:小明妈妈", ((TextView) reset.findViewById(R.id.tv_user_name)).getText().toString());
        type(reset, R.id.et_password, "newpw1001");
        click(reset, R.id.btn_confirm);
        waitUntil(reset::isFinishing);
        assertEquals("newpw1001", sent("api.family-forum.example/index.php/Port_v2/Certification/resetPassword").getString("newPassword"));
        assertLoggedIn("1001", "tk1001");
        // No further activity is started once the reset logs the user in.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void aPhoneRegisteredOnTheOldTwoStepFormIsLoggedIn() throws Exception {
        SharedPrefs.putConfigString(app, "focus_grade", "2");
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(phone, R.id.et_username, "13800138000");
        click(phone, R.id.btn_login);
        started(phone);
        // The phone typed on the first step reaches the second step, which sends it with the code.
        SetUserActivity user = follow(phone, SetUserActivity.class);
        type(user, R.id.et_username, "小明妈妈");
        type(user, R.id.et_userpassword, "pw1001");
        type(user, R.id.et_erify, "121212");
        click(user, R.id.btn_login);
        assertOpensMain(user);
        JSONObject params = sent("api.app-service.example/index.php/Port_v2/User/RegisterN1");
        assertEquals("13800138000", params.getString("mobile"));
        assertEquals("121212", params.getString("verify"));
        assertEquals("1001", SharedPrefs.getConfigString(app, "new_uid", ""));
        assertEquals("tk1001", SharedPrefs.getConfigString(app, "new_token", ""));
    }

    @Test
    public void theOldBindPhoneScreenBindsAndReturnsThePhone() throws Exception {
        loggedIn();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.et_phone, "13300133000");
        click(bind, R.id.tv_get_identify);
        toast("验证码已发送");
        type(bind, R.id.et_identify, "131313");
        click(bind, R.id.btn_confirm);
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", sent("portal.example/index.php/Port_v2/User/bindUserMobile").getString("uid"));
        // The bound number goes back to the caller as the "phone" extra.
        assertEquals("13300133000", shadowOf(bind).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void theOldNicknameScreenRegistersAWechatUser() throws Exception {
        SharedPrefs.putConfigString(app, "focus_grade", "2");
        // The extras carry the WeChat identity and nickname for the screen to use.
        Intent intent = new Intent(app, QQLoginActivity.class).putExtra("", true)
                .putExtra("openid", "wx-open-4").putExtra("unionId", "wx-union-4").putExtra("nickName", "微信家长");
        QQLoginActivity nickname = Robolectric.buildActivity(QQLoginActivity.class, intent).setup().get();
        // The nickname field is pre-filled from the nickName extra.
        assertEquals("微信家长", ((TextView) nickname.findViewById(R.id.et_nickname)).getText().toString());
        click(nickname, R.id.btn_config);
        assertOpensMain(nickname);
        assertEquals("wx-union-4", sent("api.example/index.php/Port_v2/User/wechatRegisterN1").getString("unionid"));
        // The unionid is sent to the register call and also stored under unionId.
        assertEquals("wx-union-4", SharedPrefs.getConfigString(app, "unionId", ""));
        assertEquals("1001", SharedPrefs.getConfigString(app, "new_uid", ""));
    }
}
