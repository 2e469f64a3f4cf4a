/*
 * Opens the two read-only order detail screens, each given a Trips.bean order in the "order"
 * extra, and checks the text of each field. A line order moved through states up to 5 by another
 * driver covers the number, booking time, phone, passenger count, driver and rating. An unrated
 * type '3' courier order covers the line, receiver, goods and the empty rating.
 */
package com.peltelio.yidaocar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.share.Trips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

/** The read-only order screens the order lists open with the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> screen, String oid) {
        // Trips.bean builds the extra from the order id, so the screen starts with a complete
        // order and no list screen in front of it.
        return Robolectric.buildActivity(screen, new Intent(TestHost.app(), screen).putExtra("order", Trips.bean(oid))).setup().get();
    }

    @Test
    public void aRatedRideShowsItsFields() {
        YiDaoServer.User driver = Trips.otherDriver();
        String oid = Trips.moved(Trips.order("1700000000"), driver, "102", "2", "3", "4", "5");
        LineOrderDetailsActivity details = open(LineOrderDetailsActivity.class, oid);

        assertEquals(oid, text(details, R.id.order_num));
        // The order time is stored in seconds; formatting the same instant in milliseconds with
        // the default time zone keeps the expected text independent of where the test runs.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(1700000000000L), text(details, R.id.order_book_time));
        assertEquals("13911112222", text(details, R.id.order_phone2));
        assertEquals("2人", text(details, R.id.order_pnum));
        assertEquals(driver.phone, text(details, R.id.order_driver_name));
        assertEquals("非常满意", text(details, R.id.order_sever_level));
    }

    @Test
    public void aCourierOrderShowsSenderReceiverAndGoods() {
        String oid = Trips.order(Trips.otherDriver().id, "3", "1700000000");
        CourierOrderDetailsActivity details = open(CourierOrderDetailsActivity.class, oid);

        assertEquals("上海-杭州", text(details, R.id.order_line));
        assertEquals("李先生", text(details, R.id.order_receiver_name));
        assertEquals("火车东站", text(details, R.id.order_receiver_address));
        assertEquals("正常物品", text(details, R.id.tv_goods_type));
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(1700000000000L), text(details, R.id.order_book_time));
        // The courier order was never rated, so a placeholder stands where the level would be.
        assertEquals("无", text(details, R.id.order_sever_level));
    }
}
