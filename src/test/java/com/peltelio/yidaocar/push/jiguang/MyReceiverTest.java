/*
 * Checks the app's JPush receiver. A custom message is rebroadcast through BroadcastHelper with
 * its message and extras, and the extras are dropped when they are an empty object. Tapping a
 * delivered notification opens OrderCenterActivity with the push extras. freshProcess runs first
 * so BroadcastHelper and JPushHelper are new for each test.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.ui.setting.OrderCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.PushDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reaching the app's JPush receiver: custom messages go on to the screens, a tapped notification opens the order center. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void aCustomMessageIsPassedOnToTheScreensWithItsExtras() {
        List<Intent> got = new ArrayList<>();
        // The listener is registered through BroadcastHelper and catches the action that the
        // receiver sends custom messages on.
        BroadcastHelper.getInstance(TestHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION"));

        PushDelivery.deliverMessage(TestHost.app(), "12", "{\"state\":\"1\"}");
        PushDelivery.deliverMessage(TestHost.app(), "13", "{}");
        // The messages are handed on through posted work, so the loopers must run before the list
        // is read.
        TestHost.idle();

        assertEquals("12", got.get(0).getStringExtra("message"));
        assertEquals("{\"state\":\"1\"}", got.get(0).getStringExtra("extras"));
        assertEquals("13", got.get(1).getStringExtra("message"));
        // "{}" counts as empty, so the rebroadcast carries the message but no extras.
        assertFalse("empty extras are left off", got.get(1).hasExtra("extras"));
    }

    @Test
    public void tappingAPushNotificationOpensTheOrderCenter() {
        // The returned notification id is what openNotification needs to simulate the tap.
        int id = PushDelivery.deliverNotification(TestHost.app(), "订单", "司机已接单", "{\"oid\":\"3\"}", 2);
        TestHost.idle();
        assertTrue(PushDelivery.openNotification(TestHost.app(), id));
        TestHost.idle();

        Intent open = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(OrderCenterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"oid\":\"3\"}", open.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // The screen is started from a receiver rather than from an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
