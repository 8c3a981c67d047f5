/*
 * Exercises the purchaser list and the add-purchaser form against the StubServer, logged in
 * through TicketTest.login(1200) as a bound old member with 1200 points. open() starts the list
 * and waits for the load to end, rows() flattens the laid-out rows into one ";"-joined string, and
 * tapAdd() presses the add row and returns the text of any refusal dialog. Refusals are driven by
 * three inputs: member info in UserManager, the sale strategy JSON in SpUtils and the server
 * user's maxSlaveCount. Deletes and adds are checked both on screen and in the server's own buyer
 * list.
 */
package com.almetor.footballapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.AddPurchasingActivity;
import com.almetor.footballapp.activity.PurchasingListActivity;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.FootballUser;
import stub.StubServer;

/**
 * Purchasers of 13800138000 on the stand-in: the main member 张伟 and one agent 李娜, at most 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PurchasingTest {

    /**
     * Taken from TestSupport so tests can read and change the seeded user's data directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Same login as the ticket tests, so both classes start from one member state.
        TicketTest.login(1200);
        // Resets the stored sale strategy before every test; tests that need a stage write their
        // own JSON.
        SpUtils.putString("key_current_strategy", "");
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    private static PurchasingListActivity open() {
        final PurchasingListActivity a = TestSupport.start(PurchasingListActivity.class, null);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // Either outcome ends the wait: the state view hidden means rows arrived, a tip
                // title with text means a prompt or an error is shown instead.
                return a.findViewById(R.id.purchasing_state_view).getVisibility() == View.GONE
                        || ((TextView) a.findViewById(R.id.tipTitle)).getText().length() > 0;
            }
        }, 10000);
        // A short extra idle after the condition lets work posted later, such as row layout, run
        // before callers read the list.
        TestSupport.idle(100);
        return a;
    }

    /** The rows' names and headers, top to bottom, then the add row. */
    private static String rows(PurchasingListActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.purchasing_list_rv);
        StringBuilder sb = new StringBuilder();
        // Only laid-out rows are children of the RecyclerView, which is why the class runs on a
        // 1000dp-tall screen: every row must fit for this walk to see it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(R.id.purchasing_list_vip_name_tv);
            View add = row.findViewById(R.id.purchasing_list_add);
            // A row gives its member name if it has one, else the add label, else the row itself
            // as a TextView, which is how the two header rows are read; the seeded list gives five
            // entries: header, main member, agent header, agent, add row.
            sb.append(((TextView) (name != null ? name : add != null ? add : row)).getText()).append(';');
        }
        return sb.toString();
    }

    private static String tapAdd(PurchasingListActivity a) {
        a.findViewById(R.id.purchasing_list_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be left over from an earlier tap, so only one still showing
        // counts; null means the add was let through to the form.
        String message = dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
        if (dialog != null) {
            // Dismissed even when already hidden, so the next call cannot read a stale dialog as
            // showing.
            dialog.dismiss();
        }
        return message;
    }

    @Test
    public void listShowsTheMainMemberAndTheAgents() {
        PurchasingListActivity a = open();
        assertEquals("主购票人;张伟;代购人;李娜;＋ 添加代购人;", rows(a));
        // Child 3 is the agent: 0 is the main header, 1 the main member, 2 the agent header.
        View agent = ((RecyclerView) a.findViewById(R.id.purchasing_list_rv)).getChildAt(3);
        assertEquals("88000002", ((TextView) agent.findViewById(R.id.purchasing_list_vip_phone_tv)).getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheAgent() {
        PurchasingListActivity a = open();
        View agent = ((RecyclerView) a.findViewById(R.id.purchasing_list_rv)).getChildAt(3);
        agent.findViewById(R.id.purchasing_list_del_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认删除  李娜?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, the one that confirms the delete.
        dialog.findViewById(android.R.id.button1).performClick();
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        TestSupport.idle(100);
        // The agent header disappears together with its last agent.
        assertEquals("主购票人;张伟;＋ 添加代购人;", rows(a));
        // The delete must reach the server, not only the screen.
        assertTrue(server.football.user("13800138000").buyers.isEmpty());
    }

    /** Add, then back on the list: it reloads and shows the new agent. */
    @Test
    public void addedAgentAppearsInTheList() {
        PurchasingListActivity list = open();
        // No dialog, so the list has started the form for a result.
        assertEquals(null, tapAdd(list));
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        final AddPurchasingActivity add = TestSupport.start(AddPurchasingActivity.class, form);
        View submit = add.findViewById(R.id.add_purchasing_commit_btn);
        ((EditText) add.findViewById(R.id.add_purchasing_vip_name_ed)).setText("王芳");
        ((EditText) add.findViewById(R.id.add_purchasing_vip_code_ed)).setText("88000004");
        // Name and member code alone leave submit disabled; the ID field is the last one needed.
        assertFalse(submit.isEnabled());
        ((EditText) add.findViewById(R.id.add_purchasing_id_code_ed)).setText("44010119950303345X");
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return add.isFinishing();
            }
        }, 10000);
        assertEquals("添加代购人成功", ShadowToast.getTextOfLatestToast());
        // Result code 1 is the one the list is fed back below.
        assertEquals(1, shadowOf(add).getResultCode());

        // Robolectric does not pass the result between activities by itself, so the test hands the
        // form's result to the list, which then reloads.
        shadowOf(list).receiveResult(form, 1, new Intent());
        TestSupport.idle(1000);
        // The new agent appears after the existing one under the same header.
        assertEquals("主购票人;张伟;代购人;李娜;王芳;＋ 添加代购人;", rows(list));
    }

    @Test
    public void addErrorsShowTheServerMessage() {
        // Started without an intent, so the form works on its own, without the list as caller.
        final AddPurchasingActivity add = TestSupport.start(AddPurchasingActivity.class, null);
        ((EditText) add.findViewById(R.id.add_purchasing_vip_name_ed)).setText("王芳");
        ((EditText) add.findViewById(R.id.add_purchasing_vip_code_ed)).setText("88000009");
        ((EditText) add.findViewById(R.id.add_purchasing_id_code_ed)).setText("44010119950303345X");
        add.findViewById(R.id.add_purchasing_commit_btn).performClick();
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The server answers this member code with an error, and its message text is shown
                // as a toast unchanged.
                return "代购人会员信息不符".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        // On an error the form stays open so the user can correct it.
        assertFalse(add.isFinishing());
    }

    /** The add checks, in order: old member, sale stage, number of agents. */
    @Test
    public void addIsRefusedWithItsOwnReason() {
        // Read once, so every stage window below is relative to the same instant.
        long now = System.currentTimeMillis();
        // isOldVip 2 with no stage at all: the member check runs first and wins.
        UserManager.setUserInfo("{\"ret\":0,\"isOldVip\":2,\"score\":1200}");
        SpUtils.putString("key_current_strategy", "{\"ret\":0}");
        assertEquals("新会员不能添加代购人", tapAdd(open()));

        // Restores the old member; the strategy without a stage object now gives the no-sale-stage
        // refusal.
        TicketTest.login(1200);
        assertEquals("非售票阶段，不可添加代购人", tapAdd(open()));
        // Stage started a second ago and ends in an hour, but limit 0 is refused with its own
        // message.
        SpUtils.putString("key_current_strategy", "{\"ret\":0,\"strategy\":{\"limit\":0,\"startTime\":"
                + (now - 1000) + ",\"endTime\":" + (now + 3600000) + "}}");
        assertEquals("社会球迷售票阶段，不可添加代购人", tapAdd(open()));
        // Limit 800, but the stage starts in an hour, so the time window is checked as well as the
        // limit.
        SpUtils.putString("key_current_strategy", "{\"ret\":0,\"strategy\":{\"limit\":800,\"startTime\":"
                + (now + 3600000) + ",\"endTime\":" + (now + 7200000) + "}}");
        assertEquals("非售票阶段，不可添加代购人", tapAdd(open()));

        // A running stage with limit 800 passes both stage checks, leaving only the agent count.
        SpUtils.putString("key_current_strategy", "{\"ret\":0,\"strategy\":{\"limit\":800,\"startTime\":"
                + (now - 1000) + ",\"endTime\":" + (now + 3600000) + "}}");
        // The user already has one agent, so a maximum of 1 refuses and 2 lets the add through.
        server.football.user("13800138000").maxSlaveCount = 1;
        assertEquals("最多只能添加1个代购人", tapAdd(open()));
        server.football.user("13800138000").maxSlaveCount = 2;
        PurchasingListActivity a = open();
        assertEquals(null, tapAdd(a));
        assertEquals(AddPurchasingActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void expiredTokenLogsOut() {
        FootballUser user = server.football.user("13800138000");
        // The server no longer accepts the token login() stored, so the list's request fails as an
        // expired login.
        user.token = "another";
        PurchasingListActivity a = open();
        assertEquals("请先登录", ((TextView) a.findViewById(R.id.tipTitle)).getText().toString());
        // Login state 1 is the logged-out value; login() writes 0.
        assertEquals(1, UserManager.getLoginState());
    }
}
