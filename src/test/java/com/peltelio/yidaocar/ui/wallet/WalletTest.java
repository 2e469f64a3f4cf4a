/*
 * Checks the wallet, the bill list it opens and the about page, each built from its own Intent
 * after a fresh process. Server users are set up through SignedIn, and their balance and bills are
 * written under the server's lock before a screen loads them. next consumes the next recorded
 * activity start and returns its class name.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.SignedIn;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's wallet: balance, the bill list it opens (paged), and the about page (run from its Intent). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private YiDaoServer server;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        server = TestHost.server();
    }

    private static String next() {
        return shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void walletShowsTheBalanceAndOpensBillsAndWithdrawal() throws Exception {
        YiDaoServer.User user = SignedIn.user("张三");
        synchronized (server) {
            // 12345 cents should show as "￥123.45".
            user.balanceCents = 12345;
        }
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent(TestHost.app(), WalletActivity.class)).setup().get();
        TextView balance = wallet.findViewById(R.id.balance);
        // The label starts as "￥0.00"; a change means the server's reply has been shown.
        TestHost.waitFor(() -> !balance.getText().toString().equals("￥0.00"));
        assertEquals("￥123.45", balance.getText().toString());
        assertEquals("张三", ((TextView) wallet.findViewById(R.id.name)).getText().toString());

        ((ComTitleLayout) wallet.findViewById(R.id.comTitleId)).getRighterTv().performClick();
        assertEquals(BlanceListActivity.class.getName(), next());
        wallet.findViewById(R.id.btn_cash_withdrawal).performClick();
        assertEquals(CashWithdrawalActivity.class.getName(), next());
    }

    @Test
    public void billListLoadsTheNextPageAtTheEnd() throws Exception {
        YiDaoServer.User user = SignedIn.user();
        synchronized (server) {
            // Twelve bills B1 to B12, so the first page shows 10 and a second page brings the last
            // 2.
            for (int i = 1; i <= 12; i++) {
                Map<String, String> bill = new HashMap<>();
                bill.put("id", "B" + i);
                bill.put("content", "提现至a@b.c");
                bill.put("type", "提现");
                bill.put("time", "2017-06-01 10:00:00");
                bill.put("amount", "-1.00");
                user.bills.add(bill);
            }
        }
        BlanceListActivity bills = Robolectric.buildActivity(BlanceListActivity.class, new Intent(TestHost.app(), BlanceListActivity.class)).setup().get();
        RecyclerView list = bills.findViewById(R.id.recyclerview);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());

        // Reaching the last loaded row makes the list fetch the next page.
        list.scrollToPosition(9);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        TestHost.idle();
        // Row 0 shows B12, the last bill added, so the list runs in reverse of user.bills.
        assertEquals("B12", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.order_id)).getText().toString());
    }

    @Test
    public void aboutPageShowsTheVersion() {
        AboutNSyHospitalActicity about = Robolectric.buildActivity(AboutNSyHospitalActicity.class,
                new Intent(TestHost.app(), AboutNSyHospitalActicity.class)).setup().get();
        // The label is the app's version name with a "V" in front.
        assertEquals("V" + VersionUtil.getVersionName(), ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
