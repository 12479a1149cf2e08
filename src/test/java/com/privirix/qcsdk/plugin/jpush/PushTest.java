/*
 * Boots the push delegate in the order an app does: register implementations, onAppCreate, attach
 * a callback, init, then idle the main looper so queued events run. A dynamic proxy captures every
 * callback invocation as a "method payload" string in events, so the tests compare registration,
 * connection, alias and notification results as plain text. Alias replies carry sequence 1007 for
 * a set and 1008 for a query. Code 0 marks success, 2 an empty alias, and 1 a set made while push
 * is off.
 */
package com.privirix.qcsdk.plugin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.engagelab.privates.push.api.NotificationMessage;
import com.privirix.android.channel.PushDelegate;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push as the app joins it: registered by name at app start, init after consent, events to the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
    private static final String ALIAS_OK = "onAliasMessage AliasMessage{sequence=1007, code=0, alias=";
    private final List<String> events = new ArrayList<>();
    /**
     * The same singleton that setup reaches through PushDelegate; the tests compare registration
     * IDs read from both.
     */
    private final QCSDKPushDelegate push = QCSDKPushDelegate.getInstance();
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // A device answers System's android_id from Secure; Robolectric keeps them apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        PushDelegate.getInstance().registerServiceImpls();
        PushDelegate.getInstance().onAppCreate(app);
        push.setPushMessageCallback(record(events));
        // The callback is attached before init so that init's registration and connection events
        // are recorded.
        PushDelegate.getInstance().init(app);
        idle();
    }

    /**
     * Records each callback call as its method name followed by its second argument's text, the
     * form every expected string in these tests follows.
     */
    private IPushMessageCallback record(List<String> into) {
        return (IPushMessageCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPushMessageCallback.class},
                (proxy, method, args) -> {
                    into.add(method.getName() + " " + args[1]);
                    return null;
                });
    }

    /**
     * Robolectric holds work posted to the main looper until it is idled, so each test idles
     * before reading events.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void initRegistersConnectsAndSetsAndroidIdAlias() {
        String id = push.getRegistrationID();
        assertFalse(id.isEmpty());
        assertEquals(id, PushDelegate.getInstance().getRegistrationID());
        assertTrue(events.contains("onRegister " + id));
        assertTrue(events.contains("onConnectStatus true"));
        // The alias set during init is the android_id written in startApp.
        assertTrue(events.contains(ALIAS_OK + "a1b2c3}"));
    }

    @Test
    public void setAliasIsAnsweredWithCodeZeroAndKept() {
        push.setAlias("role42");
        push.getAlias();
        idle();
        assertTrue(events.contains(ALIAS_OK + "role42}"));
        // The query is answered after the set, so its reply is the last event.
        assertEquals("onAliasMessage AliasMessage{sequence=1008, code=0, alias=role42}", last());
    }

    @Test
    public void clearAllNotificationsRemovesShownNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push.addLocalNotification(new NotificationMessage().setNotificationId(1).setTitle("Energy").setContent("full"));
        push.addLocalNotification(new NotificationMessage().setNotificationId(2).setTitle("Event").setContent("starts"));
        idle();
        // The shadow's size counts notifications currently posted.
        assertEquals(2, shadowOf(manager).size());
        assertTrue(events.contains("onNotificationArrived NotificationMessage{notificationId=2, title=Event, content=starts}"));
        push.clearLocalNotifications(1);
        assertEquals(1, shadowOf(manager).size());
        push.clearAllNotifications();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void goToAppNotificationSettingsOpensSystemSettings() {
        push.goToAppNotificationSettings();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aliasFailuresAreAnsweredAndReconnectKeepsTheSetAlias() {
        push.setAlias("");
        push.turnOffPush();
        push.setAlias("role42");
        idle();
        // The empty alias is answered with code 2, and the set made after turnOffPush is answered
        // with code 1 as the final event.
        assertTrue(events.contains("onAliasMessage AliasMessage{sequence=1007, code=2, alias=}"));
        assertTrue(events.contains("onConnectStatus false"));
        assertEquals("onAliasMessage AliasMessage{sequence=1007, code=1, alias=role42}", last());
        // Once an alias set has succeeded, a new connection no longer sets the Android ID again
        // (Robolectric keeps one instance of the manifest's receiver).
        events.clear();
        push.turnOnPush();
        push.getAlias();
        idle();
        assertEquals("[onConnectStatus true, onAliasMessage AliasMessage{sequence=1008, code=0, alias=a1b2c3}]",
                events.toString());
    }

    @Test
    public void registrationIdIsKeptAndEventsWithoutCallbackAreDropped() {
        String id = push.getRegistrationID();
        List<String> later = new ArrayList<>();
        int before = events.size();
        push.setPushMessageCallback(null);
        // With no callback attached, init's events are dropped, not kept for a later callback.
        PushDelegate.getInstance().init(app);
        idle();
        assertEquals(before, events.size());
        push.setPushMessageCallback(record(later));
        PushDelegate.getInstance().init(app);
        idle();
        assertEquals(id, push.getRegistrationID());
        // A new init hands the unchanged registration ID to the newly attached callback as its
        // first event.
        assertEquals("onRegister " + id, later.get(0));
    }
}
