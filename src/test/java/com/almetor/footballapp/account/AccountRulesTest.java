/*
 * Checks the validation the account forms do before any request, and the handling of a token the
 * server does not know. Each check presses submit and records what appears (a toast, an inline
 * tip, or nothing), then the StubServer's user records confirm that nothing reached the server.
 * The last test gives the server a different token for the seeded member, so every request is
 * answered as an unknown login, and follows the user centre and both address screens as each of
 * them logs out. All screen work goes through the AccountScreens helpers.
 */
package com.almetor.footballapp.account;

import static com.almetor.footballapp.TestSupport.start;
import static com.almetor.footballapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.AuthIdentifyActivity;
import com.almetor.footballapp.activity.EditAddressActivity;
import com.almetor.footballapp.activity.ForgetPswActivity;
import com.almetor.footballapp.activity.ForgetPswActivity2;
import com.almetor.footballapp.activity.LoginActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.RegActivity;
import com.almetor.footballapp.activity.RegActivity2;
import com.almetor.footballapp.activity.ShowAddrActivity;
import com.almetor.footballapp.activity.UpdatePswActivity;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The rules the account jobs rest on: the field checks and ret -1000. */
public class AccountRulesTest extends AccountScreens {

    /**
     * Counting toasts before and after the click keeps a toast left over from an earlier step from
     * passing for this click's toast; null means the click showed none.
     */
    private static String toastAfterClick(Activity activity, int id) {
        int shown = ShadowToast.shownToastCount();
        click(activity, id);
        return ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void mobileAndPasswordFormsCheckTheirFieldsBeforeAnyRequest() {
        StubServer server = TestSupport.server();
        RegActivity reg = start(RegActivity.class, null);
        // A 10-digit number starting with 2, and below it 10 digits followed by a letter, both
        // fail the mobile check before any request.
        type(reg, R.id.reg_name_et, "2380013800");
        assertEquals("请输入正确的手机号", toastAfterClick(reg, R.id.reg_next_bt));
        ForgetPswActivity find = start(ForgetPswActivity.class, null);
        type(find, R.id.find_name_et, "1380013800a");
        assertEquals("请输入正确的手机号", toastAfterClick(find, R.id.find_next_bt));

        // The second-step screens are started directly with the "key_mobile" extra, skipping the
        // number check; reg serves only as the context for setClass, and new Intent(withMobile)
        // gives each start its own copy.
        Intent withMobile = new Intent().putExtra("key_mobile", "13500135000");
        RegActivity2 reg2 = start(RegActivity2.class, new Intent(withMobile).setClass(reg, RegActivity2.class));
        // Both second steps check the code first and then the password.
        assertEquals("验证码不能为空", toastAfterClick(reg2, R.id.reg_submit_bt));
        type(reg2, R.id.ems_verify_et, "123456");
        assertEquals("密码不能为空", toastAfterClick(reg2, R.id.reg_submit_bt));
        ForgetPswActivity2 reset = start(ForgetPswActivity2.class, new Intent(withMobile).setClass(reg, ForgetPswActivity2.class));
        assertEquals("验证码不能为空", toastAfterClick(reset, R.id.find_submit_bt));
        type(reset, R.id.ems_verify_et, "123456");
        assertEquals("密码不能为空", toastAfterClick(reset, R.id.find_submit_bt));
        type(reset, R.id.find_password_et, "abc123");
        type(reset, R.id.find_password_ok_et, "abc12");
        // A mismatched confirmation shows only the inline tip, so no toast is expected.
        assertNull(toastAfterClick(reset, R.id.find_submit_bt));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.password_verify_tv).getVisibility());

        login("13800138000", 1);
        UpdatePswActivity update = start(UpdatePswActivity.class, null);
        // The change-password form checks the old password, then the new one, then that the
        // confirmation matches.
        assertEquals("原密码为空", toastAfterClick(update, R.id.submit_bt));
        type(update, R.id.old_psw_et, "123456");
        assertEquals("新密码为空", toastAfterClick(update, R.id.submit_bt));
        type(update, R.id.new_psw_et, "abcdef");
        type(update, R.id.sure_psw_et, "abcde");
        assertEquals("两次密码输入不一致", toastAfterClick(update, R.id.submit_bt));
        // The pause gives any stray request time to reach the stub before its records are checked:
        // the password is unchanged and no code was sent to the number typed above.
        TestSupport.idle(200);
        assertEquals("123456", server.football.user("13800138000").password);
        assertNull(server.football.captchaFor("13500135000"));
    }

    @Test
    public void identityAndAddressFormsCheckTheirFieldsBeforeAnyRequest() {
        StubServer server = TestSupport.server();
        login("13700137000", 0);
        AuthIdentifyActivity auth = start(AuthIdentifyActivity.class, null);
        // The identity form checks the id number, then the name, then the agreement.
        assertEquals("证件号不能为空", toastAfterClick(auth, R.id.submit_bt));
        type(auth, R.id.id_code_et, "440101199505051234");
        assertEquals("姓名不能为空", toastAfterClick(auth, R.id.submit_bt));
        type(auth, R.id.name_et, "陈晨");
        assertEquals("请认真阅读套票服务协议", toastAfterClick(auth, R.id.submit_bt));
        click(auth, R.id.agree_protocol_iv);
        // The second click clears the agreement again, so submit is refused the same way as
        // before.
        click(auth, R.id.agree_protocol_iv);
        assertEquals("请认真阅读套票服务协议", toastAfterClick(auth, R.id.submit_bt));

        // With no extras, the address editor opens as the add form with empty fields.
        final EditAddressActivity edit = start(EditAddressActivity.class, null);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return ((Spinner) edit.findViewById(R.id.spinner_city)).getSelectedItem() != null;
            }
        }, 5000);
        int[] fields = {R.id.et_receive_name, R.id.et_receive_phone, R.id.et_receive_address, R.id.et_receive_post};
        int[] tips = {R.id.name_empty_tip, R.id.phone_empty_tip, R.id.address_empty_tip, R.id.post_empty_tip};
        String[] values = {"赵六", "13700137000", "越秀区2号", "510000"};
        // On pass i the first i fields are filled, so only tip i may show; for example pass 0
        // shows only the name tip, and pass 3 shows only the postcode tip, because name, phone and
        // address are filled by then.
        for (int i = 0; i < fields.length; i++) {
            byText(edit, "保存").performClick();
            for (int j = 0; j < tips.length; j++) {
                assertEquals("tip " + j + " after " + i + " fields", i == j ? View.VISIBLE : View.GONE,
                        edit.findViewById(tips[j]).getVisibility());
            }
            type(edit, fields[i], values[i]);
        }
        // A 10-digit phone replaces the phone tip's text with the format message.
        type(edit, R.id.et_receive_phone, "1370013700");
        byText(edit, "保存").performClick();
        assertEquals("手机号码格式不正确", text(edit, R.id.phone_empty_tip));
        type(edit, R.id.et_receive_phone, "13700137000");
        // A 5-digit postcode fails the 6-digit rule.
        type(edit, R.id.et_receive_post, "51000");
        byText(edit, "保存").performClick();
        assertEquals("邮政编码格式不正确(6位)", text(edit, R.id.post_empty_tip));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.post_empty_tip).getVisibility());
        // After a pause, the editor is still open, no address was stored, and the member is still
        // unbound, so none of the refused submits went through.
        TestSupport.idle(200);
        assertFalse(edit.isFinishing());
        assertTrue(server.football.user("13700137000").addresses.isEmpty());
        assertFalse(server.football.user("13700137000").isBound());
    }

    @Test
    public void anUnknownTokenLogsOutAndAsksForANewLogin() {
        StubServer server = TestSupport.server();
        server.football.setLatestVersionCode(1);
        login("13800138000", 1);
        // Changing the server's token means the token seeded by login() is no longer recognised.
        server.football.user("13800138000").token = "renewed-elsewhere";
        MainActivity main = start(MainActivity.class, null);
        // By the time the expired dialog shows, the logout has already happened, which the asserts
        // before pressing the button check.
        AlertDialog expired = dialog();
        assertEquals("登录已过期,请重新登录", message(expired));
        View state = main.findViewById(R.id.user_center_state_view);
        assertEquals("请先登录", text(state, R.id.tipTitle));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals("", UserManager.getAccessToken());
        press(expired, AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The address screens take the same way out.
        login("13800138000", 1);
        // Each address screen logs out when it gets the unknown-token answer, so login() seeds the
        // state again before each one.
        ShowAddrActivity show = start(ShowAddrActivity.class, null);
        awaitFinish(show);
        assertFalse(LoginManager.getInstance().isLoggedIn());

        login("13800138000", 1);
        // A full set of extras, address id 1 included, opens the editor in edit mode; saving then
        // sends an update that gets the unknown-token answer.
        Intent update = new Intent(main, EditAddressActivity.class).putExtra("id", 1L).putExtra("name", "张伟")
                .putExtra("phone", "13800138000").putExtra("province", "广东省").putExtra("city", "广州市")
                .putExtra("detail", "天河区体育西路1号").putExtra("code", "510620");
        final EditAddressActivity edit = start(EditAddressActivity.class, update);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return "广州市".equals(((Spinner) edit.findViewById(R.id.spinner_city)).getSelectedItem());
            }
        }, 5000);
        byText(edit, "保存").performClick();
        awaitFinish(edit);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}
