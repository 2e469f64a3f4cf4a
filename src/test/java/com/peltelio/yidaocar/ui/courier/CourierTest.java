/*
 * Exercises the courier order form against the YiDaoServer from TestHost. login writes account
 * keys into AppState.prefsHelper. fillForm opens CourierActivity and answers each picker row with
 * a prepared result, including a real GoodsSurfaceInfoActivity run whose result intent is fed
 * back. It then picks a goods type in the dialog fragment. The tests submit and read the orders
 * the server recorded, check form prompts shown as toasts, and drive the goods screen, goods type
 * dialog and pay sheet on their own.
 */
package com.peltelio.yidaocar.ui.courier;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.CarTeamListBean;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.PersonAddressBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CarSeversActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CourierActivity (MainActivity tab 4) with its goods type dialog, goods details screen and pay sheet. */
@RunWith(RobolectricTestRunner.class)
public class CourierTest {
    /**
     * The form under test, set by fillForm or directly by a test; pick reads it, so it must be
     * built before any pick.
     */
    private CourierActivity courier;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * Reuses the server's user for this phone or creates one with password 123456. It then stores
     * name, password and uid under the account keys, so screens start as logged in without going
     * through LoginActivity.
     */
    public static void login(YiDaoServer server, String phone) {
        YiDaoServer.User user = server.user(phone) != null ? server.user(phone) : server.createUser(phone, "123456");
        AppState.prefsHelper.putString("key.account.login.name", phone);
        AppState.prefsHelper.putString("key.account.login.pwd", "123456");
        AppState.prefsHelper.putString("key.account.uid", user.id);
    }


    /** Taps a row of the form and answers the picker it opens with RESULT_OK. */
    private void pick(int row, Intent result) {
        courier.findViewById(row).performClick();
        ShadowActivity screen = shadowOf(courier);
        // getNextStartedActivityForResult takes the request just opened by this tap off the queue,
        // and receiveResult matches that intent to its request code, so each answer reaches the
        // handler for that row.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /**
     * Address and latLng are both the coordinate string and the city is fixed; the two contacts
     * used below sit near the start and end of the line fillForm picks.
     */
    private static PersonAddressBean person(String name, String phone, String latLng) {
        PersonAddressBean p = new PersonAddressBean();
        p.setName(name);
        p.setPhone(phone);
        p.setCity("北京市");
        p.setAddress(latLng);
        p.setLatLng(latLng);
        return p;
    }

    /** GoodsSurfaceInfoActivity as the courier form opens it: weight, three equal sides, maybe a negotiated price. */
    private static GoodsSurfaceInfoActivity goods(Intent in, String weight, String side, String negotiated) {
        // Building with the caller's intent lets the goods screen see whatever extras the courier
        // form put in its request.
        GoodsSurfaceInfoActivity goods = Robolectric.buildActivity(GoodsSurfaceInfoActivity.class, in).setup().get();
        ((EditText) goods.findViewById(R.id.et_goods_weight)).setText(weight);
        // One loop writes the same value into length, width and height, so side "30" describes a
        // 30 by 30 by 30 box.
        for (int id : new int[]{R.id.et_goods_long, R.id.et_goods_width, R.id.et_goods_high})
            ((EditText) goods.findViewById(id)).setText(side);
        if (negotiated != null) {
            // The discuss-price checkbox is clicked before the price is typed; with a null
            // negotiated price neither happens.
            goods.findViewById(R.id.cb_goods_discuss_price).performClick();
            ((EditText) goods.findViewById(R.id.et_goods_discuss_price)).setText(negotiated);
        }
        // Submitting either finishes the screen with a result intent or leaves it open with a
        // toast, which goodsPrice tells apart by isFinishing.
        goods.findViewById(R.id.btn_submit).performClick();
        return goods;
    }

    private static String goodsPrice(String weight, String side, String negotiated) {
        GoodsSurfaceInfoActivity goods = goods(new Intent(), weight, side, negotiated);
        // Returns the gprice extra when the screen accepted the input, otherwise the latest toast,
        // so one string covers both a price and a refusal.
        return goods.isFinishing() ? shadowOf(goods).getResultIntent().getStringExtra("gprice") : TestHost.toast();
    }

    private void fillForm(String team) {
        // The line is picked first; the second test shows that tapping the sender row with no line
        // only toasts a prompt.
        courier = Robolectric.buildActivity(CourierActivity.class).setup().get();
        Gson gson = new Gson();
        // Gson's lenient reading accepts the single-quoted, unquoted-key JSON; startxy and endxy
        // lie near the sender and recipient coordinates used below.
        pick(R.id.tv_select_line, new Intent().putExtra("line", gson.fromJson(
                "{id:'1',name:'北京-天津',startxy:'39.9042,116.4074',endxy:'39.0842,117.2009'}", LineListBean.LineInfoBean.class)));
        // The team id is spliced in so a test can choose a team that does or does not serve this
        // line.
        pick(R.id.tv_select_carteam, new Intent().putExtra("carteam", gson.fromJson("{id:'" + team + "',name:'车队'}", CarTeamListBean.CarTeamInfoBean.class)));
        pick(R.id.tv_book_time, new Intent().putExtra("back_time", "明天 10:30"));
        pick(R.id.tv_sender_address, new Intent().putExtra("personaddressbean", person("张三", "13900000001", "39.9,116.4")));
        pick(R.id.tv_recipient_address, new Intent().putExtra("personaddressbean", person("李四", "13900000002", "39.1,117.2")));
        // The goods row is answered through a real GoodsSurfaceInfoActivity built from the form's
        // own request, with weight 8 and sides 30. That screen's result intent is what comes back,
        // so the form shows the price the goods screen computed.
        courier.findViewById(R.id.tv_goods_surface_info).performClick();
        Intent goodsRequest = shadowOf(courier).getNextStartedActivityForResult().intent;
        shadowOf(courier).receiveResult(goodsRequest, Activity.RESULT_OK, shadowOf(goods(goodsRequest, "8", "30", null)).getResultIntent());
        courier.findViewById(R.id.tv_goods_type).performClick();
        // idle runs the main looper so the dialog fragment is added and can be found by its tag
        // before the click.
        TestHost.idle();
        DialogFragment types = (DialogFragment) courier.getFragmentManager().findFragmentByTag("goodsType");
        // The second preset type is chosen; the first test reads the resulting label and expects
        // the server to store that same text as gname.
        types.getDialog().findViewById(R.id.tv_goods_type2).performClick();
    }

    @Test
    public void aGoodsOrderReachesTheServerAsType3AndOpensTracking() throws Exception {
        YiDaoServer server = TestHost.server();
        login(server, "13900000030");
        fillForm("101");
        String goodsType = ((TextView) courier.findViewById(R.id.tv_goods_type)).getText().toString();
        assertFalse(goodsType.isEmpty());
        // 8 kg falls in the band up to 10 kg, so the goods screen priced it at 30, shown here with
        // the currency sign.
        assertEquals("30￥", ((TextView) courier.findViewById(R.id.tv_courier_order_price)).getText().toString());

        courier.findViewById(R.id.tv_courier_order_submit).performClick();
        // The form finishes after the order is placed, so the last order on the server is the one
        // just submitted.
        TestHost.waitFor(courier::isFinishing);
        Map<String, String> order = server.orders().get(server.orders().size() - 1);
        // The order carries type 3 plus the team, recipient name, goods type label and price
        // chosen in fillForm.
        assertEquals("3", order.get("otype"));
        assertEquals("101", order.get("carteam"));
        assertEquals("李四", order.get("rname"));
        assertEquals(goodsType, order.get("gname"));
        assertEquals("30", order.get("pay"));
        Intent tracking = shadowOf(courier).getNextStartedActivity();
        assertEquals(CarSeversActivity.class.getName(), tracking.getComponent().getClassName());
        // the waiting order can be cancelled from the tracking screen
        Robolectric.buildActivity(CarSeversActivity.class, tracking).setup().get().findViewById(R.id.btn_cancel).performClick();
        // Cancellation is verified on the server: the order's state turns to -1.
        TestHost.waitFor(() -> "-1".equals(server.order(order.get("oid")).get("state")));
        assertEquals("-1", server.order(order.get("oid")).get("state"));
    }

    @Test
    public void theFormAndTheServerRefuseWhatIsMissingOrWrong() throws Exception {
        login(TestHost.server(), "13900000031");
        courier = Robolectric.buildActivity(CourierActivity.class).setup().get();
        // With nothing chosen, the sender row stops at the route prompt and submitting stops at
        // the team prompt.
        courier.findViewById(R.id.tv_sender_address).performClick();
        assertEquals("请选择路线", TestHost.toast());
        courier.findViewById(R.id.tv_courier_order_submit).performClick();
        assertEquals("请选择车队", TestHost.toast());

        // Team 103 gets past the form's own checks, so the refusal comes back from the server and
        // the form stays open.
        fillForm("103"); // a team of 上海-杭州 only
        courier.findViewById(R.id.tv_courier_order_submit).performClick();
        TestHost.waitFor(() -> "该车队不服务此线路".equals(TestHost.toast()));
        assertEquals("该车队不服务此线路", TestHost.toast());
        assertFalse(courier.isFinishing());
    }

    @Test
    public void goodsTypeDialogTakesACustomNameOnlyWhenTyped() {
        courier = Robolectric.buildActivity(CourierActivity.class).setup().get();
        courier.findViewById(R.id.tv_goods_type).performClick();
        TestHost.idle();
        DialogFragment types = (DialogFragment) courier.getFragmentManager().findFragmentByTag("goodsType");
        // The sixth preset takes a typed name: confirming with the text field empty gives a
        // prompt, and once text is typed that text becomes the label.
        types.getDialog().findViewById(R.id.tv_goods_type6).performClick();
        types.getDialog().findViewById(R.id.tv_goods_confirm).performClick();
        assertEquals("请输入物品名称", TestHost.toast());
        ((EditText) types.getDialog().findViewById(R.id.et_goods_type7)).setText("花瓶");
        types.getDialog().findViewById(R.id.tv_goods_confirm).performClick();
        assertEquals("花瓶", ((TextView) courier.findViewById(R.id.tv_goods_type)).getText().toString());
    }

    @Test
    public void goodsPriceIs30UpTo10Kg50UpTo25KgOrANegotiatedPriceAbove30() {
        // Traced bands: 10 kg prices at 30 and 11 kg at 50. 26 kg is overweight and a 301 side is
        // too big, while a 300 side at 10 kg still prices. At 40 kg with 400 sides only a
        // negotiated price counts, and 30 is refused while 31 passes.
        assertEquals("30", goodsPrice("10", "300", null));
        assertEquals("50", goodsPrice("11", "20", null));
        assertTrue(goodsPrice("26", "20", null).contains("超重"));
        assertTrue(goodsPrice("5", "301", null).contains("体积过大"));
        assertEquals("你输入的价格有误", goodsPrice("40", "400", "30"));
        assertEquals("31", goodsPrice("40", "400", "31"));
    }

    @Test
    public void paySheetReturnsTheChosenWay() {
        PayTypeActivity sheet = Robolectric.buildActivity(PayTypeActivity.class).setup().get();
        // The paytype extra carries the tapped row's own label text.
        sheet.findViewById(R.id.tv_pay_after).performClick();
        assertEquals(((TextView) sheet.findViewById(R.id.tv_pay_after)).getText().toString(),
                shadowOf(sheet).getResultIntent().getStringExtra("paytype"));
    }
}
