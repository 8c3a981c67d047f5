/*
 * Runs each account job end to end through the real activities under Robolectric, with the
 * StubServer's football service answering every request. Each test seeds the login state, either
 * with AccountScreens.login or by clearing it with UserManager.logout, then starts a screen with
 * TestSupport.start and drives it with the inherited type, click, dialog, press and next helpers.
 * The checks cover both what the screens show and what the server's user records hold afterwards.
 * Tests that open MainActivity first set the latest version code to 1 so that no update dialog
 * appears, which would otherwise be the dialog the dialog() helper picks up.
 */
package com.almetor.footballapp.account;

import static com.almetor.footballapp.TestSupport.pullToRefresh;
import static com.almetor.footballapp.TestSupport.start;
import static com.almetor.footballapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.AboutActivity;
import com.almetor.footballapp.activity.AuthIdentifyActivity;
import com.almetor.footballapp.activity.CommonSuccessActivity;
import com.almetor.footballapp.activity.EditAddressActivity;
import com.almetor.footballapp.activity.ForgetPswActivity;
import com.almetor.footballapp.activity.ForgetPswActivity2;
import com.almetor.footballapp.activity.LoginActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.RegActivity;
import com.almetor.footballapp.activity.RegActivity2;
import com.almetor.footballapp.activity.SessionTicketActivity;
import com.almetor.footballapp.activity.SettingActivity;
import com.almetor.footballapp.activity.ShowAddrActivity;
import com.almetor.footballapp.activity.UpdatePswActivity;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.StubServer;

/** One test per account job, each started from its own screen, against the stand-in backend. */
public class AccountJobsTest extends AccountScreens {

    /**
     * Walks the user centre through its three states on one MainActivity: logged out, logged in
     * but unbound, and bound with a profile.
     */
    @Test
    public void userCenterShowsLoginBindAndProfileStates() throws Exception {
        StubServer server = TestSupport.server();
        // With the latest version code at 1, the start-up update check finds nothing newer and
        // shows no dialog, as StartPathTest.updateCheckOffersANewerVersionOnly shows.
        server.football.setLatestVersionCode(1);
        // With no login, the user centre's state view must show the login prompt instead of a
        // profile.
        UserManager.logout();
        final MainActivity main = start(MainActivity.class, null);
        final View state = main.findViewById(R.id.user_center_state_view);
        // Gives MainActivity 300 ms of looper time to build the user centre before the tip text is
        // read.
        TestSupport.idle(300);
        assertEquals("请先登录", text(state, R.id.tipTitle));
        assertEquals("去登录", text(state, R.id.tipBtn));
        state.findViewById(R.id.tipBtn).performClick();
        // getNextStartedActivity consumes the intent it returns, so each later check in this test
        // sees only the activity its own click started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Registered, not bound: pull to refresh fetches the user info, which leads to 去认证.
        login("13700137000", 0);
        // MainActivity is already running when login() changes the stored state, so a pull to
        // refresh is what makes the user centre read the state again.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.user_center_refresh);
        pullToRefresh(refresh);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // Both checks are needed because this same state view was already visible with the
                // login prompt, so visibility alone would pass too early.
                return "去认证".equals(text(state, R.id.tipBtn)) && state.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        state.findViewById(R.id.tipBtn).performClick();
        assertEquals(AuthIdentifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Bound old member: the profile and the unpaid-order count.
        login("13800138000", 1);
        // Another pull to refresh, now with the bound member seeded, replaces the 去认证 prompt with
        // the profile.
        pullToRefresh(refresh);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The wait ends on the order line, and the profile fields are asserted after it; 2
                // is the unpaid-order count the stub reports for this member.
                return text(main, R.id.user_center_my_order_tv).equals("我的订单(2)");
            }
        }, 5000);
        assertEquals(View.GONE, state.getVisibility());
        assertEquals("张伟", text(main, R.id.user_center_name_tv));
        assertEquals("证件号：440101199001011234", text(main, R.id.user_center_id_tv));
        assertEquals("会员卡号：88000001", text(main, R.id.user_center_vip_num_tv));
        // The seat line must match exactly, trailing space included.
        assertEquals("座位号：A 区 3 排 12 座 ", text(main, R.id.user_center_seat_num_tv));
        // Only the shape of the expiry date is checked (four, two and two digits), so the date the
        // stub returns can vary.
        assertTrue(text(main, R.id.user_center_ticket_expiring_time_tv).matches("到期时间：\\d{4}-\\d{2}-\\d{2}"));
        // Once the answer is in, the refresh spinner must have stopped.
        assertFalse(refresh.isRefreshing());
        main.findViewById(R.id.user_center_password).performClick();
        // Each row click starts exactly one activity, which is consumed in turn, so the address
        // check below is not confused by the password screen's intent.
        assertEquals(UpdatePswActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.user_center_address).performClick();
        assertEquals(ShowAddrActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Retry reloads the profile too. Its error state needs a failed user-info request, which
        // the stand-in never gives (it answers 0 or -1000), so the retry view is pressed as it is.
        server.football.user("13800138000").realName = "张伟明";
        // The server-side name was changed just above, so the name view only updates if the retry
        // really fetches the profile again.
        state.findViewById(R.id.retry).performClick();
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return text(main, R.id.user_center_name_tv).equals("张伟明");
            }
        }, 5000);
    }

    /**
     * Covers the login screen's checks in the order it makes them (phone, then password, then the
     * server), followed by a good login and its effect on the user centre.
     */
    @Test
    public void loginChecksItsFieldsThenStoresTheLoginAndTheUserCentreShowsIt() {
        StubServer server = TestSupport.server();
        server.football.setLatestVersionCode(1);
        UserManager.logout();
        MainActivity main = start(MainActivity.class, null);
        TestSupport.idle(300);
        // Opens the login screen the way a user would, from the user centre's tip button, and
        // starts it with the intent MainActivity produced.
        main.findViewById(R.id.user_center_state_view).findViewById(R.id.tipBtn).performClick();
        LoginActivity login = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());

        // Ten digits, one short of a mobile number, so the phone check fails before the password
        // is even looked at.
        type(login, R.id.user_name_et, "1380013800");
        click(login, R.id.login_bt);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_et, "13800138000");
        click(login, R.id.login_bt);
        // The phone now passes, so the empty password is the next check to fail.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_password_et, "000000");
        click(login, R.id.login_bt);
        // A wrong password gets through the local checks, so the refusal comes back from the
        // server as a dialog rather than a toast.
        AlertDialog refused = dialog();
        assertEquals("密码错误，本系统使用天翼帐号体系,请确认帐号密码后登录", message(refused));
        // The negative button only closes the dialog, and the login screen stays open for the next
        // attempt.
        press(refused, AlertDialog.BUTTON_NEGATIVE);

        // 123456 is the seeded password for this member; the change-password test relies on the
        // same value.
        type(login, R.id.user_password_et, "123456");
        click(login, R.id.login_bt);
        awaitToast("登录成功");
        assertTrue(login.isFinishing());
        // A real login replaces whatever token was stored with the one the StubServer holds for
        // this member.
        assertEquals(server.football.user("13800138000").token, UserManager.getAccessToken());
        assertEquals("张伟", UserManager.getUserInfo().vipName);
        // The MainActivity started at the top is still alive and fills the user centre after the
        // login without a pull to refresh; awaitText waits because that update arrives
        // asynchronously.
        awaitText(main, R.id.user_center_name_tv, "张伟");
        awaitText(main, R.id.user_center_my_order_tv, "我的订单(2)");
    }

    /**
     * Runs registration twice: once for an existing number, which is turned away, and once for a
     * new number, through to the success screen.
     */
    @Test
    public void registrationChecksTheNumberSendsACodeAndEndsOnTheSuccessScreen() {
        StubServer server = TestSupport.server();
        RegActivity reg = start(RegActivity.class, null);
        type(reg, R.id.reg_name_et, "13800138000");
        click(reg, R.id.reg_next_bt);
        AlertDialog known = dialog();
        assertEquals("您已注册过天翼账号，账号已存在，请直接登录", message(known));
        // The positive button on the already-registered dialog closes the registration screen
        // itself.
        press(known, AlertDialog.BUTTON_POSITIVE);
        assertTrue(reg.isFinishing());

        // A fresh RegActivity is needed because the previous one is finishing.
        reg = start(RegActivity.class, null);
        type(reg, R.id.reg_name_et, "13500135000");
        click(reg, R.id.reg_next_bt);
        // next(reg) waits until the server has cleared the new number and RegActivity has started
        // the second step.
        RegActivity2 reg2 = start(RegActivity2.class, next(reg));
        assertTrue(reg.isFinishing());
        click(reg2, R.id.send_verify_tv);
        awaitToast("验证码发送成功");
        TextView send = (TextView) reg2.findViewById(R.id.send_verify_tv);
        // The countdown shows 60 or 59 seconds, depending on whether a tick has already run by the
        // time the text is read.
        assertTrue(send.getText().toString().matches("重新发送\\((60|59)s\\)"));
        assertFalse(send.isClickable());
        // Idling the looper 61 seconds runs the whole 60-second countdown out, after which the
        // link must read 重新发送 again and be clickable.
        shadowOf(reg2.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());

        // captchaFor reads the code the stub sent to this number; appending "1" makes the code
        // wrong on purpose.
        String captcha = server.football.captchaFor("13500135000");
        type(reg2, R.id.ems_verify_et, captcha + "1");
        type(reg2, R.id.reg_password_et, "abc123");
        type(reg2, R.id.reg_password_ok_et, "abc124");
        click(reg2, R.id.reg_submit_bt);
        // A mismatched confirmation is caught on the screen itself, through the inline tip, before
        // the wrong code is ever sent.
        assertEquals(View.VISIBLE, reg2.findViewById(R.id.password_verify_tv).getVisibility());
        type(reg2, R.id.reg_password_ok_et, "abc123");
        click(reg2, R.id.reg_submit_bt);
        // With the passwords matching, the wrong code reaches the server and is refused with a
        // toast.
        awaitToast("验证码错误");
        type(reg2, R.id.ems_verify_et, captcha);
        click(reg2, R.id.reg_submit_bt);
        CommonSuccessActivity done = start(CommonSuccessActivity.class, next(reg2));
        assertTrue(reg2.isFinishing());
        assertEquals("注册成功，请登录", text(done, R.id.show_tv));
        click(done, R.id.submit_bt);
        assertTrue(done.isFinishing());
        // Registration must have stored the chosen password on the server-side record.
        assertEquals("abc123", server.football.user("13500135000").password);
    }

    /**
     * Covers the forgotten-password flow: an unregistered number is refused, then a registered
     * number is reset and the new password is shown to work.
     */
    @Test
    public void forgottenPasswordRefusesAnUnknownNumberAndResetsTheKnownOne() {
        StubServer server = TestSupport.server();
        ForgetPswActivity find = start(ForgetPswActivity.class, null);
        type(find, R.id.find_name_et, "13500135000");
        click(find, R.id.find_next_bt);
        AlertDialog unknown = dialog();
        assertEquals("您输入的手机号码未注册过天翼账号，请重新输入", message(unknown));
        // Unlike the login refusal, the negative button on this dialog finishes ForgetPswActivity.
        press(unknown, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(find.isFinishing());

        find = start(ForgetPswActivity.class, null);
        type(find, R.id.find_name_et, "13900139000");
        click(find, R.id.find_next_bt);
        ForgetPswActivity2 reset = start(ForgetPswActivity2.class, next(find));
        click(reset, R.id.send_verify_tv);
        awaitToast("验证码发送成功");
        // The code typed in is the one the stub sent to this number, so the reset goes through.
        type(reset, R.id.ems_verify_et, server.football.captchaFor("13900139000"));
        type(reset, R.id.find_password_et, "new654");
        type(reset, R.id.find_password_ok_et, "new654");
        click(reset, R.id.find_submit_bt);
        CommonSuccessActivity done = start(CommonSuccessActivity.class, next(reset));
        assertEquals("密码已重置，请用新密码登录", text(done, R.id.show_tv));

        // Logging out first means loginThrough proves the new password on its own, without relying
        // on an earlier session.
        UserManager.logout();
        assertEquals("ok", loginThrough(done, "13900139000", "new654"));
        // The member's user info is loaded as part of LoginManager's login.
        assertEquals("李娜", UserManager.getUserInfo().vipName);
    }

    /**
     * Changes the password, first with a wrong old password and then with the right one, and
     * checks that success ends the session.
     */
    @Test
    public void changePasswordIsRefusedWithAWrongOldPasswordAndLogsOutOnSuccess() {
        StubServer server = TestSupport.server();
        login("13800138000", 1);
        UpdatePswActivity update = start(UpdatePswActivity.class, null);
        // The new and confirmation values match, so the only problem here is the old password,
        // which the server refuses with a toast.
        type(update, R.id.old_psw_et, "000000");
        type(update, R.id.new_psw_et, "abcdef");
        type(update, R.id.sure_psw_et, "abcdef");
        click(update, R.id.submit_bt);
        awaitToast("原密码错误");

        // Only the old password is retyped; the new and confirmation fields keep what was typed
        // earlier.
        type(update, R.id.old_psw_et, "123456");
        click(update, R.id.submit_bt);
        AlertDialog done = dialog();
        assertEquals("密码修改成功", message(done));
        // Pressing the negative button on the success dialog closes the screen, and by then the
        // login has been dropped.
        press(done, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(update.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // After logout the stored token is the empty string, not null.
        assertEquals("", UserManager.getAccessToken());
        assertEquals("abcdef", server.football.user("13800138000").password);
    }

    /**
     * Covers the settings screen: the version label, the About screen, the update check and
     * logout.
     */
    @Test
    public void settingsShowTheVersionOpenAboutCheckForUpdatesAndLogOut() {
        TestSupport.server();
        login("13800138000", 1);
        SettingActivity settings = start(SettingActivity.class, null);
        // Settings shows the version with a V prefix; the About screen shows the same version
        // without it.
        assertEquals("V1.0.0", text(settings, R.id.tv_version));
        byText(settings, "关于我们").performClick();
        AboutActivity about = start(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("1.0.0", text(about, R.id.version_code_tv));

        // The latest version code is left as the server seeded it, which is newer than the app, so
        // the check shows a dialog whose message is the release notes.
        byText(settings, "检查更新").performClick();
        assertEquals("1. 优化购票流程\n2. 修复已知问题", message(dialog()));

        // The logout button shows only while someone is logged in, which the settings screen
        // restarted after logout confirms.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        click(settings, R.id.btn_logout);
        assertTrue(settings.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        settings = start(SettingActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
    }

    /**
     * Binds an identity for an unbound member, from the user centre's 去认证 button through
     * confirmation and success, and then checks the refreshed profile.
     */
    @Test
    public void identityBindingConfirmsThenLeadsToSeasonTicketsAndTheProfile() {
        StubServer server = TestSupport.server();
        server.football.setLatestVersionCode(1);
        login("13700137000", 0);
        final MainActivity main = start(MainActivity.class, null);
        final View state = main.findViewById(R.id.user_center_state_view);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return "去认证".equals(text(state, R.id.tipBtn)) && state.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        state.findViewById(R.id.tipBtn).performClick();
        AuthIdentifyActivity auth = start(AuthIdentifyActivity.class, shadowOf(main).getNextStartedActivity());

        click(auth, R.id.protocol_tv);
        // The protocol link starts a browser screen with AppUrls.protocolUrl in the
        // "key_browser_url" extra.
        assertEquals(AppUrls.protocolUrl, shadowOf(auth).getNextStartedActivity().getStringExtra("key_browser_url"));
        ImageView agree = (ImageView) auth.findViewById(R.id.agree_protocol_iv);
        click(auth, R.id.agree_protocol_iv);
        // One click on the agreement icon selects it; AccountRulesTest shows that a second click
        // clears it again.
        assertEquals(R.mipmap.common_selected, shadowOf(agree.getDrawable()).getCreatedFromResId());
        ((Spinner) auth.findViewById(R.id.id_type_sp)).setSelection(1);
        TestSupport.idle(100);
        // For this id type, the 8-character entry is padded with ten 0s to 18 characters, and that
        // padded form is what the dialog, the server and the profile all show.
        type(auth, R.id.id_code_et, "A1234567");
        type(auth, R.id.name_et, "陈晨");
        click(auth, R.id.submit_bt);
        AlertDialog confirm = dialog();
        // endsWith is used because the confirmation message opens with text ahead of the name and
        // id lines.
        assertTrue(message(confirm).endsWith("姓 名：陈晨\n证件类型：其他证件\n证件号：A12345670000000000"));
        // The positive button confirms and sends the binding to the server.
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        CommonSuccessActivity done = start(CommonSuccessActivity.class, next(auth));
        assertEquals("您的帐号13700137000已完成认证，成功绑定证件A12345670000000000，可用于购买2017赛季会员卡（套票）。",
                text(done, R.id.show_tv));
        assertEquals("A12345670000000000", server.football.user("13700137000").code);
        click(done, R.id.submit_bt);
        // The success screen's button leads on to SessionTicketActivity.
        assertEquals(SessionTicketActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // The MainActivity from the start of the test picks up the new name and id, and the 去认证
        // prompt is hidden.
        awaitText(main, R.id.user_center_name_tv, "陈晨");
        assertEquals("证件号：A12345670000000000", text(main, R.id.user_center_id_tv));
        assertEquals(View.GONE, state.getVisibility());
    }

    /**
     * Shows a bound member's address, edits it, and then adds a first address for a member who has
     * none.
     */
    @Test
    public void addressIsShownEditedAndAddedWithTheProvinceAndCitySpinners() {
        StubServer server = TestSupport.server();
        // Setting address_version to "0" means the first editor fetches its province and city
        // lists, while the add form later in the test gets them from the cache.
        SpUtils.putString("address_version", "0");
        login("13800138000", 1);
        ShowAddrActivity show = start(ShowAddrActivity.class, null);
        // The address line is province, city and detail run together, then a comma and the
        // postcode.
        awaitText(show, R.id.tv_show_addr, "广东省广州市天河区体育西路1号,510620");
        assertEquals("张伟", text(show, R.id.tv_show_addr_name));

        click(show, R.id.tv_show_addr_edit);
        // The edit link starts the editor for a result; further down, the test hands that result
        // back to the show screen by hand.
        final EditAddressActivity edit = start(EditAddressActivity.class, shadowOf(show).getNextStartedActivity());
        final Spinner city = (Spinner) edit.findViewById(R.id.spinner_city);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The city spinner reaching the saved city shows that the lists have loaded and
                // the saved address has been preselected.
                return "广州市".equals(city.getSelectedItem());
            }
        }, 5000);
        assertEquals("广东省", ((Spinner) edit.findViewById(R.id.spinner_province)).getSelectedItem());
        assertEquals("510620", text(edit, R.id.et_receive_post));
        // Position 0 of the province's city list is the city the saved result then shows as 深圳市.
        city.setSelection(0);
        type(edit, R.id.et_receive_address, "南山区1号");
        byText(edit, "保存").performClick();
        awaitToast("修改地址成功");
        assertTrue(edit.isFinishing());
        // Robolectric does not carry the editor's result back on its own, so its result code and
        // intent are given to the show screen with receiveResult, and the screen then redraws the
        // address line.
        shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("广东省深圳市南山区1号,510620", text(show, R.id.tv_show_addr));
        // The edit must have changed the city on the member's first stored address.
        assertEquals("深圳市", server.football.user("13800138000").addresses.get(0).city);

        // No address yet: the add form, with the cities from the cache this time.
        login("13700137000", 0);
        // For a member with no address, ShowAddrActivity goes straight to the add form and
        // finishes itself.
        show = start(ShowAddrActivity.class, null);
        final EditAddressActivity add = start(EditAddressActivity.class, next(show));
        assertTrue(show.isFinishing());
        final Spinner addCity = (Spinner) add.findViewById(R.id.spinner_city);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return add.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE && addCity.getSelectedItem() != null;
            }
        }, 5000);
        // The extra idle lets a late spinner selection settle before the default city is read.
        TestSupport.idle(200);
        assertEquals("广州市", addCity.getSelectedItem());
        type(add, R.id.et_receive_name, "赵六");
        type(add, R.id.et_receive_phone, "13700137000");
        type(add, R.id.et_receive_address, "越秀区2号");
        type(add, R.id.et_receive_post, "510000");
        byText(add, "保存").performClick();
        awaitToast("添加地址成功");
        // After a successful add, the editor opens a new ShowAddrActivity that lists the new
        // address.
        show = start(ShowAddrActivity.class, next(add));
        awaitText(show, R.id.tv_show_addr, "广东省广州市越秀区2号,510000");
    }
}
