/*
 * Drives CallCarActivity from the fare loading to submission for immediate, scheduled and line
 * orders. Every test opens the screen through open(), which waits for the fare, and most finish
 * through submit(), which expects the tracking screen to start and then reads the created order
 * back from the test server. Along the way the tests feed results from the time picker, contact,
 * remark and team screens back into the call screen and check what reaches the server. They also
 * cover the refusals: not signed in, no booking time, and a line order whose seat label stays
 * empty.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelView;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CallCarActivity as MainActivity opens it: fare, time, contact, remark, car team, seats, submit. */
@RunWith(RobolectricTestRunner.class)
public class CallCarTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * Only car type 2 gets OrderKit.LINE as its line, and other types pass null. The screen counts
     * as ready once the fare text is non-empty.
     */
    private static CallCarActivity open(int carType) throws Exception {
        CallCarActivity call = Robolectric.buildActivity(CallCarActivity.class, OrderKit.callCar(carType, carType == 2 ? OrderKit.LINE : null)).setup().get();
        TextView fare = call.findViewById(R.id.tv_money);
        TestHost.waitFor(() -> fare.length() > 0);
        return call;
    }

    /**
     * Clicks submit and waits for the next activity, which must be the tracking screen while the
     * call screen finishes. It then looks up the new order on the server by the oid inside the
     * "order" extra.
     */
    private static Map<String, String> submit(CallCarActivity call) throws Exception {
        call.findViewById(R.id.tv_call_car).performClick();
        TestHost.waitFor(() -> shadowOf(call).peekNextStartedActivity() != null);
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(CarSeversActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(call.isFinishing());
        return TestHost.server().order(((OrderDetailsBean) next.getSerializableExtra("order")).getOid());
    }

    @Test
    public void callingACarNowShowsTheFareAndOpensTrackingOfTheNewOrder() throws Exception {
        YiDaoServer.User me = OrderKit.signIn("13900000001");
        CallCarActivity call = open(1);
        // The displayed fare is kept so it can be compared with the stored pay field.
        String fare = ((TextView) call.findViewById(R.id.tv_money)).getText().toString();

        Map<String, String> order = submit(call);
        assertEquals("1", order.get("otype"));
        assertEquals("0", order.get("state"));
        assertEquals(me.id, order.get("uid"));
        assertEquals(fare, order.get("pay"));
        assertEquals("北京市 天安门", order.get("startaddr"));
        // An immediate call stores book_time in seconds, within 60 s of now.
        assertTrue(Math.abs(Long.parseLong(order.get("book_time")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void aScheduledCallSendsThePickedTime() throws Exception {
        OrderKit.signIn("13900000002");
        CallCarActivity call = open(1);
        TextView time = call.findViewById(R.id.tv_time);
        // Choosing the scheduled option makes the time row visible.
        call.findViewById(R.id.rb_subscribe).performClick();
        assertEquals(View.VISIBLE, time.getVisibility());

        time.performClick();
        Intent pick = shadowOf(call).getNextStartedActivity();
        WheelViewDialogSelecter picker = Robolectric.buildActivity(WheelViewDialogSelecter.class, pick).setup().get();
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(9);
        picker.findViewById(R.id.confirm).performClick();
        Intent back = shadowOf(picker).getResultIntent();
        assertTrue(back.getStringExtra("back_time").endsWith(" 9:00"));
        // Hands the picker's result back to the call screen as if it had returned from that
        // screen.
        shadowOf(call).receiveResult(pick, Activity.RESULT_OK, back);
        assertEquals(back.getStringExtra("back_time"), time.getText().toString());

        Map<String, String> order = submit(call);
        // A scheduled order must be booked more than 3600 s past now.
        assertTrue(Long.parseLong(order.get("book_time")) > System.currentTimeMillis() / 1000 + 3600);
    }

    @Test
    public void theContactAndRemarkGoWithTheOrder() throws Exception {
        OrderKit.signIn("13900000003");
        CallCarActivity call = open(1);
        call.findViewById(R.id.tv_remark).performClick();
        TestHost.idle();
        // The remark editor is a DialogFragment found by its "userRemark" tag after idling lets
        // the transaction commit.
        Dialog remark = ((DialogFragment) call.getFragmentManager().findFragmentByTag("userRemark")).getDialog();
        ((EditText) remark.findViewById(R.id.et_user_remark)).setText(" 带伞 ");
        remark.findViewById(R.id.tv_goods_confirm).performClick();
        assertEquals("带伞", ((TextView) call.findViewById(R.id.tv_remark)).getText().toString());

        call.findViewById(R.id.tv_contact).performClick();
        Intent ask = shadowOf(call).getNextStartedActivity();
        ContactPhoneActivity contact = Robolectric.buildActivity(ContactPhoneActivity.class, ask).setup().get();
        ((EditText) contact.findViewById(R.id.user_name)).setText("小王");
        ((EditText) contact.findViewById(R.id.user_phone)).setText("13912345678");
        ((ComTitleLayout) contact.findViewById(R.id.comTitleId)).getRighterTv().performClick();
        shadowOf(call).receiveResult(ask, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        assertEquals("小王", ((TextView) call.findViewById(R.id.tv_contact)).getText().toString());

        Map<String, String> order = submit(call);
        assertEquals("带伞", order.get("remark"));
        // phonenum holds the contact's number, a comma, and then the signed-in user's number.
        assertEquals("13912345678,13900000003", order.get("phonenum"));
    }

    @Test
    public void aLineOrderTakesATeamAndSeatsButTheSeatLabelIsBlankedSoItIsNotSent() throws Exception {
        YiDaoServer.User me = OrderKit.signIn("13900000004");
        CallCarActivity call = open(2);
        TextView fare = call.findViewById(R.id.tv_money);
        call.findViewById(R.id.tv_team).performClick();
        Intent ask = shadowOf(call).getNextStartedActivity();
        CarTeamSelectActivity teams = Robolectric.buildActivity(CarTeamSelectActivity.class, ask).setup().get();
        RecyclerView list = teams.findViewById(R.id.recyclerView);
        // Teams load asynchronously, so the test waits for more than one row.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(2, list.getAdapter().getItemCount()); // the teams of line 1
        // The RecyclerView creates child views only after measure and layout, and the test needs a
        // child to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(call).receiveResult(ask, Activity.RESULT_OK, shadowOf(teams).getResultIntent());
        assertEquals("京津城际车队", ((TextView) call.findViewById(R.id.tv_team)).getText().toString());

        String oneSeat = fare.getText().toString();
        call.findViewById(R.id.tv_persom_num).performClick();
        ListView seats = OrderKit.list(ShadowDialog.getLatestDialog());
        assertEquals(8, seats.getCount());
        // Position 2 means three seats, so the fare should become three times the one-seat fare,
        // within 0.01.
        seats.performItemClick(null, 2, 2);
        TestHost.waitFor(() -> !fare.getText().toString().equals(oneSeat));
        assertEquals(3 * Double.parseDouble(oneSeat), Double.parseDouble(fare.getText().toString()), 0.01);

        // the seat row's label is one of the code's blanked literals: it stays empty, so submit refuses
        call.findViewById(R.id.tv_call_car).performClick();
        TestHost.idle();
        // No order was created for this user.
        assertTrue(TestHost.server().orders().stream().noneMatch(o -> o.get("uid").equals(me.id)));
    }

    @Test
    public void submittingWithoutSigningInOpensLogin() throws Exception {
        CallCarActivity call = open(1);
        call.findViewById(R.id.tv_call_car).performClick();
        // Submitting while signed out opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScheduledCallWithoutATimeIsRefused() throws Exception {
        OrderKit.signIn("13900000005");
        CallCarActivity call = open(1);
        call.findViewById(R.id.rb_subscribe).performClick();
        call.findViewById(R.id.tv_call_car).performClick();
        // The scheduled option with no chosen time is refused with this toast and nothing is
        // started.
        assertEquals("请选择预约时间", TestHost.toast());
        assertEquals(null, shadowOf(call).getNextStartedActivity());
    }
}
