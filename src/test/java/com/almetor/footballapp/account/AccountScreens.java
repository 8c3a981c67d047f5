/*
 * Shared base for the account tests, run by RobolectricTestRunner, with static helpers that work
 * on live activities. login seeds UserManager directly, type and click act on views by id, and the
 * waiting helpers loop through TestSupport.idleUntil for up to 5000 ms until the next started
 * activity, a showing dialog, a toast or a view's text appears. After each test, closeScreens
 * shuts whatever screens the test left open.
 */
package com.almetor.footballapp.account;

import static com.almetor.footballapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.UserManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing, clicking and waiting for answers, and closing the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountScreens {

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /**
     * Writes the login straight into UserManager without any request; the logout first clears the
     * previous member's data, and the "seed-token-" plus mobile value must match the token the
     * StubServer holds, as the unknown-token test shows by changing the server's copy.
     */
    static void login(String mobile, int bound) {
        UserManager.logout();
        UserManager.setAccessToken("seed-token-" + mobile);
        UserManager.setBindStatus(bound);
        UserManager.setLoginState(0);
        UserManager.setLoginId(mobile);
    }

    /** Logs in through LoginManager, as the login screen does: "ok", or the error it reports. */
    static String loginThrough(Context context, String mobile, String password) {
        // A one-element array lets the anonymous callback hand back its result; it stays null
        // until the callback runs, which is what the wait below watches for.
        final String[] outcome = new String[1];
        LoginManager.getInstance().login(context, -1, mobile, password, new LoginManager.LoginCallback() {
            public void onSuccess() {
                outcome[0] = "ok";
            }

            public void onFailure(String err) {
                outcome[0] = err;
            }
        });
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return outcome[0] != null;
            }
        }, 5000);
        return outcome[0];
    }

    /**
     * The view with this id must be an EditText, or the cast fails.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The next activity this one starts, once the network has answered. */
    static Intent next(final Activity activity) {
        // peekNextStartedActivity waits without consuming anything, and getNextStartedActivity
        // then consumes the intent, so two calls in a row return successive starts.
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void awaitFinish(final Activity activity) {
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 5000);
    }

    /**
     * A dialog that is already showing ends the wait at once, so tests dismiss each dialog with
     * press before waiting for the next one.
     */
    static AlertDialog dialog() {
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The support AlertDialog hands a button click to its handler on the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * If the wait gives up with an AssertionError, the assertEquals in the catch fails with the
     * expected and actual toast text instead.
     */
    static void awaitToast(final String expected) {
        try {
            TestSupport.idleUntil(new TestSupport.Condition() {
                public boolean holds() {
                    return expected.equals(ShadowToast.getTextOfLatestToast());
                }
            }, 5000);
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    static void awaitText(final Activity activity, final int id, final String expected) {
        try {
            TestSupport.idleUntil(new TestSupport.Condition() {
                public boolean holds() {
                    return expected.equals(text(activity, id));
                }
            }, 5000);
        } catch (AssertionError e) {
            assertEquals(expected, text(activity, id));
        }
    }

    /**
     * Finds a view by its label, starting from the window's decor view, and returns null if
     * nothing matches.
     */
    static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    /**
     * The search goes depth first, children in order, and returns the first TextView whose text
     * matches exactly; buttons are TextViews, so labels such as 保存 are found this way.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
