/*
 * Tests of order pushes through PushDelivery into the app. One opens CallCarActivity while an
 * order already taken by a driver exists, delivers a custom message carrying that order's id, and
 * expects the call screen to finish and open CarSeversActivity with the order in state "1". The
 * other delivers a notification, opens it, and expects OrderCenterActivity to start in a new task.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.ui.setting.OrderCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.PushDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order pushes through JPush and MyReceiver: a custom message carries an order id, a notification opens the orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderPushTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void anOrderPushedWhileCallingACarOpensItsTracking() throws Exception {
        // The order is created and taken first, so the server holds it in state "1" when the push
        // names it.
        String oid = OrderKit.orderIn("1", "13900000501");
        CallCarActivity call = Robolectric.buildActivity(CallCarActivity.class, OrderKit.callCar(1, null)).setup().get();
        // The message body is the order id and the extra marks it as an order push; the assert
        // requires delivery to succeed.
        assertTrue(PushDelivery.deliverMessage(TestHost.app(), oid, "{\"type\":\"order\"}"));
        // The call screen finishes asynchronously after fetching the pushed order.
        TestHost.waitFor(call::isFinishing);
        Intent tracking = shadowOf(call).getNextStartedActivity();
        assertEquals(CarSeversActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("1", ((OrderDetailsBean) tracking.getSerializableExtra("order")).getState());
    }

    @Test
    public void tappingAPushNotificationOpensTheOrderCenter() {
        int id = PushDelivery.deliverNotification(TestHost.app(), null, "您的订单已被接单", null, 0);
        assertTrue(PushDelivery.openNotification(TestHost.app(), id));
        TestHost.idle();
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(OrderCenterActivity.class.getName(), next.getComponent().getClassName());
        // The order list is started from outside any activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
