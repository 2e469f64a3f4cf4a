/*
 * Checks withdrawal for a signed-in user whose server balance is set to 10000 cents before the
 * screen opens. submit fills account, name and amount, presses submit and waits for a toast that
 * differs from the last one. Server-side results such as balance and bills are read under the
 * server's lock.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.content.Intent;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Withdrawal (the wallet's button): the request to /trance, and the screen's and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class CashWithdrawalTest {
    private YiDaoServer server;
    private YiDaoServer.User user;
    private CashWithdrawalActivity screen;

    @Before
    public void open() throws Exception {
        TestHost.freshProcess();
        server = TestHost.server();
        user = SignedIn.user();
        synchronized (server) {
            // 10000 cents is 100.00, the limit the over-balance case tests against.
            user.balanceCents = 10000;
        }
        screen = Robolectric.buildActivity(CashWithdrawalActivity.class, new Intent(TestHost.app(), CashWithdrawalActivity.class)).setup().get();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private String submit(String account, String name, String amount) throws InterruptedException {
        field(R.id.etxt_ailpay_num).setText(account);
        field(R.id.etxt_real_name).setText(name);
        field(R.id.etxt_money).setText(amount);
        String before = TestHost.toast();
        screen.findViewById(R.id.btn_submit).performClick();
        // The wait needs the toast text to change, so two submits in a row must expect different
        // messages, as the refusal test arranges.
        TestHost.waitFor(() -> TestHost.toast() != null && !TestHost.toast().equals(before));
        return TestHost.toast();
    }

    @Test
    public void withdrawalLowersTheBalanceAndAddsABill() throws Exception {
        field(R.id.etxt_mark).setText("六月");
        assertEquals("提交成功，请关注支付宝账户", submit("a@b.c", "张三", "30.5"));
        synchronized (server) {
            // 10000 − 3050 = 6950 cents.
            assertEquals(6950, user.balanceCents);
            // The newest bill is at index 0, with a minus sign and two decimals.
            assertEquals("-30.50", user.bills.get(0).get("amount"));
            assertEquals("提现至a@b.c", user.bills.get(0).get("content"));
        }
    }

    @Test
    public void aWeChatWithdrawalIsBilledToWeChat() throws Exception {
        // With WeChat chosen, the account comes from the WeChat field and the Alipay field can be
        // empty.
        screen.findViewById(R.id.img_weixin_selector).performClick();
        field(R.id.etxt_weixin_num).setText("zhangsan_wx");
        submit("", "张三", "10");
        synchronized (server) {
            assertEquals("微信", user.bills.get(0).get("type"));
        }
    }

    @Test
    public void amountKeepsTwoDecimalsAndALeadingZero() {
        // Extra decimals are cut off, not rounded: 12.345 becomes 12.34, and a leading "." gains a
        // "0".
        field(R.id.etxt_money).setText("12.345");
        assertEquals("12.34", field(R.id.etxt_money).getText().toString());
        field(R.id.etxt_money).setText(".5");
        assertEquals("0.5", field(R.id.etxt_money).getText().toString());
        field(R.id.etxt_money).setText(".12345");
        assertEquals("0.12", field(R.id.etxt_money).getText().toString());
    }

    @Test
    public void missingAccountNameOrAnAmountOverTheBalanceIsRefused() throws Exception {
        screen.findViewById(R.id.img_weixin_selector).performClick();
        // WeChat chosen with its number field empty is refused as no account type.
        assertEquals("请选择账户类型", submit("", "张三", "10"));
        screen.findViewById(R.id.img_ailpay_selector).performClick();
        assertEquals("请填写收款人姓名", submit("a@b.c", "", "10"));
        // 100.01 is one cent over the 100.00 balance.
        assertEquals("余额不足", submit("a@b.c", "张三", "100.01"));
        assertEquals("提现金额无效", submit("a@b.c", "张三", "0"));
        synchronized (server) {
            // None of the refused requests touched the balance.
            assertEquals(10000, user.balanceCents);
        }
    }
}
