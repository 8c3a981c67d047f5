package com.almetor.footballapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.utils.UserManager;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final List<LoginStateEvent> events = new ArrayList<>();

    @Subscribe
    public void onLoginState(LoginStateEvent event) {
        events.add(event);
    }

    @Test
    public void logoutClearsTheStoredLoginAndPostsStep2() {
        UserManager.setAccessToken("token-1");
        UserManager.setLoginId("13800000000");
        UserManager.setBindStatus(1);
        UserManager.setUserLoggedIn(0);
        assertTrue(LoginManager.getInstance().isLoggedIn());

        EventBus.register(this);
        try {
            LoginManager.getInstance().logout(42);
        } finally {
            EventBus.unregister(this);
        }

        assertEquals("", UserManager.getAccessToken());
        assertEquals("", UserManager.getLoginId());
        assertEquals(0, UserManager.getBindStatus());
        assertEquals(1, UserManager.isUserLoggedIn());
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).step);
        assertEquals(42, events.get(0).requestId);
    }
}
