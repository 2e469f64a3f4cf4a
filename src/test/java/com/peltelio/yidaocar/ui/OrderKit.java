/*
 * Helpers shared by the order tests, all working against TestHost.server(). signIn writes the
 * three prefs keys a login leaves behind. callNow signs in, opens CallCarActivity with callCar's
 * extras, waits for the fare, taps call and returns the tracking Intent. orderIn builds on
 * callNow: a new driver takes the order and the server's state is stepped forward. open turns a
 * server order into the OrderDetailsBean extra the order screens read.
 */
package com.peltelio.yidaocar.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What the order tests share: a signed-in passenger, a driver, the screens' Intents as the app sends them. */
final class OrderKit {
    /**
     * Line id 1, 北京-天津, built from JSON as the server's line list describes it.
     */
    static final LineListBean.LineInfoBean LINE = new Gson().fromJson(
            "{\"id\":\"1\",\"name\":\"北京-天津\",\"startcity\":\"北京市\",\"endcity\":\"天津市\"}", LineListBean.LineInfoBean.class);

    private OrderKit() {
    }

    /** The passenger has signed in on this install (the prefs LoginManager keeps). */
    static YiDaoServer.User signIn(String phone) {
        YiDaoServer server = TestHost.server();
        // An existing user is reused, so signing in twice with one phone creates no second
        // account.
        YiDaoServer.User u = server.user(phone) != null ? server.user(phone) : server.createUser(phone, "abc123");
        AppState.prefsHelper.putString("key.account.login.name", u.phone);
        AppState.prefsHelper.putString("key.account.login.pwd", "abc123");
        AppState.prefsHelper.putString("key.account.uid", u.id);
        return u;
    }

    /** An approved driver at a position near the start. */
    static YiDaoServer.User driver(String phone) {
        YiDaoServer server = TestHost.server();
        YiDaoServer.User d = server.createUser(phone, "abc123");
        // The fields are changed while holding the server's monitor, so code that reads them under
        // the same lock sees them change together.
        synchronized (server) {
            d.iscert = 2;
            d.name = "张师傅";
            d.carcard = "京A12345";
            d.cartype = "大众";
            d.loc = "39.91,116.40";
        }
        return d;
    }

    /** MainActivity's Intent when an end is chosen (startCallCarActivity). */
    static Intent callCar(int carType, LineListBean.LineInfoBean line) {
        Bundle b = new Bundle();
        // Fixed points in Beijing, with both cities 北京市, whatever the car type or line.
        b.putParcelable("start_latlng", new LatLonPoint(39.9042, 116.4074));
        b.putParcelable("end_latlng", new LatLonPoint(39.9289, 116.3883));
        b.putString("start_position", "天安门");
        b.putString("end_position", "西单");
        b.putString("start_city", "北京市");
        b.putString("end_city", "北京市");
        b.putInt("carType", carType);
        // The line may be null, as it is for a plain call on the first tab.
        b.putSerializable("line", line);
        return new Intent(TestHost.app(), CallCarActivity.class).putExtras(b);
    }

    /** A passenger calls a car now (type 1): the Intent CallCarActivity opens tracking with. */
    static Intent callNow(String phone) throws Exception {
        signIn(phone);
        org.robolectric.android.controller.ActivityController<CallCarActivity> screen = Robolectric.buildActivity(CallCarActivity.class, callCar(1, null)).setup();
        CallCarActivity call = screen.get();
        TextView fare = call.findViewById(R.id.tv_money);
        // The call is tapped only after the fare has been filled in from the server.
        TestHost.waitFor(() -> fare.length() > 0);
        call.findViewById(R.id.tv_call_car).performClick();
        // Peeking leaves the tracking Intent queued for the return below.
        TestHost.waitFor(() -> shadowOf(call).peekNextStartedActivity() != null);
        screen.pause().stop().destroy(); // it finished: Android destroys it, so its push receiver goes
        return shadowOf(call).getNextStartedActivity();
    }

    /** A passenger's order moved on by a driver and the server (1 taken, 102, 2, 3 arrived, 4 paid) to the given state. */
    static String orderIn(String state, String phone) throws Exception {
        YiDaoServer server = TestHost.server();
        String oid = oid(callNow(phone));
        // The driver's phone is "137" plus the passenger's digits after the first three:
        // 13900000301 gives 13700000301.
        server.takeOrder(oid, driver("137" + phone.substring(3)).id);
        // The state is checked before each step, so for "3" the order goes 1 → 102 → 2 → 3 and
        // stops, and for "1" no step is taken; a state not in the list ends at "4".
        for (String next : new String[] {"102", "2", "3", "4"}) {
            if (server.order(oid).get("state").equals(state)) break;
            server.setOrderState(oid, next);
        }
        return oid;
    }

    static String oid(Intent tracking) {
        return ((OrderDetailsBean) tracking.getSerializableExtra("order")).getOid();
    }

    /** The order as the order lists hand it on (OrderCenterFgUser.openOrderDetail). */
    static Intent open(Class<?> screen, String oid) {
        // A round trip through Gson turns the server's order record into the bean the screens
        // expect.
        OrderDetailsBean bean = new Gson().fromJson(new Gson().toJson(TestHost.server().order(oid)), OrderDetailsBean.class);
        return new Intent(TestHost.app(), screen).putExtra("order", bean);
    }


    /** The list of a ListDialog on screen. */
    static ListView list(Dialog dialog) {
        // The first child of the dialog's content view is the sheet, whose children are scanned
        // for the ListView.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; ; i++) if (sheet.getChildAt(i) instanceof ListView) return (ListView) sheet.getChildAt(i);
    }
}
