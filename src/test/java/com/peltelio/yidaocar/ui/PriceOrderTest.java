/*
 * Tests of PriceOrderActivity, opened through OrderKit.open with an order in state "3". The first
 * test checks four things: the fare equals the server's "pay" field, the driver's name loads, the
 * phone icon dials the driver, and completing the order opens ComPayMainActivity for it. A paid
 * answer from that screen then opens AppraiseOrderActivity and finishes the fare screen. The
 * second cancels the pay screen and expects no new screen, the fare screen still open and the
 * order still in state "3".
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.modules.pay.ComPayMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ui.PriceOrderActivity, the fare screen CarSeversActivity opens when the car has arrived (order state 3). */
@RunWith(RobolectricTestRunner.class)
public class PriceOrderTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static PriceOrderActivity open(String oid) {
        // Each call builds a fresh screen from the order's current server record.
        return Robolectric.buildActivity(PriceOrderActivity.class, OrderKit.open(PriceOrderActivity.class, oid)).setup().get();
    }

    @Test
    public void theFareAndDriverAreShownAndAPaidOrderGoesOnToTheRating() throws Exception {
        YiDaoServer server = TestHost.server();
        String oid = OrderKit.orderIn("3", "13900000301");
        PriceOrderActivity screen = open(oid);
        // The fare is on screen at once, taken from the order extra.
        assertEquals(server.order(oid).get("pay"), ((TextView) screen.findViewById(R.id.tv_user_money)).getText().toString());
        TextView driver = screen.findViewById(R.id.tv_driver_name);
        // The driver's name arrives later from the server, hence the wait.
        TestHost.waitFor(() -> driver.length() > 0);
        assertEquals("张师傅", driver.getText().toString());

        screen.findViewById(R.id.iv_tel).performClick();
        // The call permission is granted; the number dialled is the driver made by orderIn,
        // 13700000301 for passenger 13900000301.
        TestHost.answerPermissionRequest(true);
        assertEquals("tel:13700000301", shadowOf(TestHost.app()).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.btn_compelet_order).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComPayMainActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the order id under "store_id" and must not offer coupon payment.
        assertEquals(oid, pay.getStringExtra("store_id"));
        assertEquals(101, pay.getIntExtra("intent_pay_type", 0));
        assertFalse(pay.getBooleanExtra("is_use_coupon_pay", true));
        // the payment notice reaches the server, and the pay screen answers paid
        assertNull(server.setOrderState(oid, "4"));
        // The answer copies the pay Intent's extras and adds "pay_result" = "success".
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent(pay).putExtra("pay_result", "success"));
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppraiseOrderActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(oid, ((OrderDetailsBean) rate.getSerializableExtra("order")).getOid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingThePayScreenUnpaidStaysOnTheFare() throws Exception {
        String oid = OrderKit.orderIn("3", "13900000302");
        PriceOrderActivity screen = open(oid);
        screen.findViewById(R.id.btn_compelet_order).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        // A cancel with no data Intent, as when the user backs out of paying.
        shadowOf(screen).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals("3", TestHost.server().order(oid).get("state"));
    }
}
