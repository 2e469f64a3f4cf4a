/*
 * Before each test, opens ComPayMainActivity as a recharge of order "R1001" for a signed-in user.
 * Each test clicks one pay channel and checks the toast, the started activity or the result the
 * sheet gives. The Alipay PayTask answers unpaid unless a test sets an answer through
 * setTestPayResult. The @After clears that answer so it never leaks into the next test. A separate
 * test builds a service-order sheet for an arrived trip and pays it from the passenger's balance,
 * then checks the server's order state and bill record.
 */
package com.peltelio.yidaocar.ui.modules.pay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.share.Trips;
import com.peltelio.yidaocar.ui.setting.SignedIn;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay sheet opened for a recharge (type 100): each channel reaches the server and the billing stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargePayTest {
    private ComPayMainActivity sheet;

    @Before
    public void open() throws Exception {
        TestHost.freshProcess();
        // Stores a signed-in account, so the sheet's requests are made for a real user on the test
        // server.
        SignedIn.user();
        sheet = Robolectric.buildActivity(ComPayMainActivity.class, new Intent(TestHost.app(), ComPayMainActivity.class)
                .putExtra(ComPayMainActivity.INTENT_PAY_TYPE, ComPayMainActivity.INTENT_TYPE_RECHARGE_PAY)
                .putExtra(ComPayMainActivity.ORDER_ID, "R1001")).setup().get();
    }

    @After
    public void unpaidAgain() {
        // Passing null restores the default unpaid answer.
        PayTask.setTestPayResult(null);
    }

    @Test
    public void alipayRechargeIsCancelledUnpaid() throws Exception {
        sheet.findViewById(R.id.rl_zhifubao_pay).performClick();
        // The payment result comes back asynchronously, so the test polls for the cancel toast
        // before asserting it.
        TestHost.waitFor(() -> "用户取消支付".equals(TestHost.toast()));
        assertEquals("用户取消支付", TestHost.toast());
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void unionPayRechargeComesBackCancelledAndWeChatIsMissing() throws Exception {
        sheet.findViewById(R.id.rl_bank_card_pay).performClick();
        // The bank-card channel starts its plugin activity for a result, possibly after a server
        // round trip, so the test polls until that start is queued.
        TestHost.waitFor(() -> shadowOf(sheet).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult plugin = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), plugin.intent.getComponent().getClassName());
        // The test builds the plugin from the very intent the sheet sent and hands its result code
        // and result intent back through receiveResult, as Android would when the plugin returns.
        // The sheet stays open afterwards, so that result is not treated as paid.
        Activity pay = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
        shadowOf(sheet).receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertFalse(sheet.isFinishing());

        // Here the WeChat row only shows the launch-failure toast, and the sheet stays open.
        sheet.findViewById(R.id.rl_weixin_pay).performClick();
        assertEquals("启动微信失败", TestHost.toast());
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void anArrivedOrderIsPaidFromTheBalance() throws Exception {
        YiDaoServer server = TestHost.server();
        YiDaoServer.User passenger = server.user(AppState.prefsHelper.getString("key.account.uid", null));
        // Trips creates an order for this passenger and moves it, with another driver, to the
        // arrived state that the balance payment path needs.
        String oid = Trips.moved(Trips.order(passenger.id, "0", "1700000000"), Trips.otherDriver(), "102", "2", "3");
        // The server's User objects are also touched by the server's own threads. Writes and reads
        // of their fields are therefore done while holding the server's lock.
        synchronized (server) {
            passenger.balanceCents = 100000;
        }
        ComPayMainActivity order = Robolectric.buildActivity(ComPayMainActivity.class, new Intent(TestHost.app(), ComPayMainActivity.class)
                .putExtra(ComPayMainActivity.INTENT_PAY_TYPE, ComPayMainActivity.INTENT_TYPE_SERVICE_ORDER_PAY)
                .putExtra(ComPayMainActivity.ORDER_ID, oid)).setup().get();
        order.findViewById(R.id.rl_balance_pay).performClick();
        TestHost.waitFor(order::isFinishing);
        // The sheet finishes with "success" in its "pay_result" extra, which is how its caller
        // learns the outcome.
        assertEquals("success", shadowOf(order).getResultIntent().getStringExtra("pay_result"));
        // After the balance payment, the server records the order in state "4".
        assertEquals("4", server.order(oid).get("state"));
        synchronized (server) {
            // The first bill recorded for the passenger is of the balance type ("余额").
            assertEquals("余额", passenger.bills.get(0).get("type"));
        }
    }

    @Test
    public void aPaidAnswerSetByTheTestClosesTheSheetWithSuccess() throws Exception {
        // Sets the answer string that this test treats as paid, so the Alipay channel takes its
        // success path.
        PayTask.setTestPayResult("resultStatus={9000};memo={};result={}");
        sheet.findViewById(R.id.rl_zhifubao_pay).performClick();
        TestHost.waitFor(sheet::isFinishing);
        assertTrue(sheet.isFinishing());
        assertEquals("success", shadowOf(sheet).getResultIntent().getStringExtra("pay_result"));
    }
}
