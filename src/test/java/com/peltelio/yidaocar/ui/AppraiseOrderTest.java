/*
 * Opens the rating screen for a server order in a given state, picks a star, types a comment and
 * submits. A paid order in state 4 should be stored as state 5 with the grade and the trimmed
 * comment, and the screen should close. An order in state 3 should be refused with a toast, stay
 * open and remain unchanged.
 */
package com.peltelio.yidaocar.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppraiseOrderActivity, the rating screen opened after payment (order state 4). */
@RunWith(RobolectricTestRunner.class)
public class AppraiseOrderTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * star is the view id of a star radio button. The driver name filling in shows that the order
     * has loaded, so waiting for it before clicking stops the submit from running on an empty
     * order.
     */
    private static AppraiseOrderActivity rate(String oid, int star, String comment) throws Exception {
        AppraiseOrderActivity screen = Robolectric.buildActivity(AppraiseOrderActivity.class, OrderKit.open(AppraiseOrderActivity.class, oid)).setup().get();
        TextView driver = screen.findViewById(R.id.tv_driver_name);
        TestHost.waitFor(() -> driver.length() > 0);
        screen.findViewById(star).performClick();
        ((EditText) screen.findViewById(R.id.et_appraise)).setText(comment);
        screen.findViewById(R.id.btn_submint_appraise).performClick();
        return screen;
    }

    @Test
    public void theRatingIsStoredAndTheScreenCloses() throws Exception {
        YiDaoServer server = TestHost.server();
        String oid = OrderKit.orderIn("4", "13900000401");
        // The comment has leading and trailing spaces to check that it is trimmed before it is
        // sent.
        AppraiseOrderActivity screen = rate(oid, R.id.rgb_four, " 很准时 ");
        TestHost.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        Map<String, String> order = server.order(oid);
        // A successful rating moves the order from state 4 to 5. The rgb_four button is stored as
        // grade "4".
        assertEquals("5", order.get("state"));
        assertEquals("4", order.get("grade"));
        assertEquals("很准时", order.get("suggest"));
    }

    @Test
    public void anUnpaidOrderCannotBeRated() throws Exception {
        // State 3 is one step before the paid state that rating requires.
        String oid = OrderKit.orderIn("3", "13900000402");
        AppraiseOrderActivity screen = rate(oid, R.id.rgb_five, "好");
        TestHost.waitFor(() -> "订单当前状态不能执行此操作".equals(TestHost.toast()));
        assertEquals("订单当前状态不能执行此操作", TestHost.toast());
        assertFalse(screen.isFinishing());
        // The refused request leaves the server state untouched.
        assertEquals("3", TestHost.server().order(oid).get("state"));
    }
}
