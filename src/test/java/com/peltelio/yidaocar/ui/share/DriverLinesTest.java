/*
 * Covers the driver tab of the share-car screen and the screens it leads to: publishing a line and
 * editing the list of lines. Tests seed the server through Trips or SignedIn, tap views, and read
 * the results from toasts, started intents and later server queries. The other share tests reuse
 * rows and next. rows lays the list out so row views exist, and next pops the next activity
 * started from the app. answer delivers the reply that a screen opened for a result would send.
 */
package com.peltelio.yidaocar.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.SearchActivity;
import com.peltelio.yidaocar.ui.courier.MapSelectActivity;
import com.peltelio.yidaocar.ui.setting.SignedIn;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecterTime;
import com.peltelio.yidaocar.utility.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's tab of the share-car screen: the lines, publishing one, deleting some, and the order buttons. */
@RunWith(RobolectricTestRunner.class)
public class DriverLinesTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    static RecyclerView rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A RecyclerView creates row views only during layout. Measuring with spec 0 (unspecified)
        // and then laying out at 1080 by 10000 px gives every row in these tests a child view, so
        // getChildAt works.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    static String next() {
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        // Returns null when nothing was started, which the accept-order check relies on. Otherwise
        // the intent is consumed, so each call sees the next one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void driverTabListsTheLinesAndOpensEachScreen() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        String lineId = Trips.line(driver, "早班").getId();
        // Tab 1 is the driver tab, and the screen opens on the remembered tab.
        AppState.prefsHelper.putInt("key.share.last.tab.tagview", 1);
        ShareCarActivity host = Robolectric.buildActivity(ShareCarActivity.class, new Intent(TestHost.app(), ShareCarActivity.class)).setup().get();
        TestHost.waitFor(() -> rows(host).getAdapter().getItemCount() == 1);
        // Discards whatever setup started, so each tap below is matched only to the intent it
        // causes.
        shadowOf(TestHost.app()).clearNextStartedActivities();

        RecyclerView list = rows(host);
        assertEquals("早班", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent line = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(ShareCarDriverLineActivity.class.getName(), line.getComponent().getClassName());
        // The whole line bean travels as a serializable extra, and its id must match the seeded
        // line.
        assertEquals(lineId, ((ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) line.getSerializableExtra("driver_line")).getId());
        host.findViewById(R.id.tv_release_trip).performClick();
        assertEquals(ReleaseShareCarLineActivity.class.getName(), next());
        host.findViewById(R.id.rl_line_management).performClick();
        assertEquals(EditShareCarLineActivity.class.getName(), next());

        host.findViewById(R.id.tv_accept_order).performClick();
        // Accepting orders needs the current position, which has not been broadcast yet.
        assertNull("no position yet: nothing opens", next());
        assertEquals("未获取到你的位置，请检查设置定位权限", TestHost.toast());
        // The broadcast carries a LatLonPoint. idle() lets the screen receive it before the next
        // tap.
        host.sendBroadcast(new Intent(LocationHelper.actionUpdateCurrLocation).putExtra("mylocation", new LatLonPoint(30.25, 120.16)));
        TestHost.idle();
        host.findViewById(R.id.tv_no_finish_order).performClick();
        Intent unfinished = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(NoFinishOrderActivity.class.getName(), unfinished.getComponent().getClassName());
        // The position is passed on, and its toString reads latitude,longitude.
        assertEquals("30.25,120.16", unfinished.getParcelableExtra("mylocation").toString());
    }

    @Test
    public void publishingALineTakesAnApprovedDriverAndCloses() throws Exception {
        // SignedIn leaves iscert at 0, as CertificationTest checks, and the server refuses to
        // publish for that state.
        YiDaoServer.User user = SignedIn.user();
        ReleaseShareCarLineActivity release = Robolectric.buildActivity(ReleaseShareCarLineActivity.class).setup().get();
        release.findViewById(R.id.tv_release_trip).performClick();
        assertEquals("请给线路起个名字", TestHost.toast());

        ((EditText) release.findViewById(R.id.et_line_name)).setText("晚班");
        release.findViewById(R.id.tv_line_time).performClick();
        // The time picker answers with back_time. The start comes from SearchActivity under
        // location and the end from MapSelectActivity under address, each with city and latlng.
        answer(release, WheelViewDialogSelecterTime.class, new Intent().putExtra("back_time", "18:30"));
        release.findViewById(R.id.tv_line_start).performClick();
        answer(release, SearchActivity.class, new Intent().putExtra("location", "西湖").putExtra("city", "杭州市")
                .putExtra("latlng", new LatLonPoint(30.25, 120.16)));
        release.findViewById(R.id.iv_end_select).performClick();
        answer(release, MapSelectActivity.class, new Intent().putExtra("address", "火车东站").putExtra("city", "杭州市")
                .putExtra("latlng", new LatLonPoint(30.29, 120.21)));
        release.findViewById(R.id.tv_release_trip).performClick();
        // A dialog shows while the request runs. Once it is hidden, the server's refusal has
        // arrived.
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("not an approved driver: the server refuses and the form stays", release.isFinishing());

        synchronized (TestHost.server()) {
            // 2 is the approved-driver state, the same value that makes join show 审核成功 in
            // ShareCarFDriverTest.
            user.iscert = 2;
        }
        release.findViewById(R.id.tv_release_trip).performClick();
        TestHost.waitFor(release::isFinishing);
        assertTrue(release.isFinishing());
        String lines = Trips.post("dclines", "uid", user.id);
        // startaddr and endaddr are the city, a space, then the picked name; for example, 杭州市 and
        // 西湖 become 杭州市 西湖.
        assertTrue(lines, lines.contains("\"name\":\"晚班\",\"book_time\":\"18:30\",\"startaddr\":\"杭州市 西湖\",\"endaddr\":\"杭州市 火车东站\""));
    }

    @Test
    public void deletingTheSelectedLines() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        String a = Trips.line(driver, "一").getId(), b = Trips.line(driver, "二").getId(), c = Trips.line(driver, "三").getId();
        EditShareCarLineActivity edit = Robolectric.buildActivity(EditShareCarLineActivity.class).setup().get();
        TestHost.waitFor(() -> rows(edit).getAdapter().getItemCount() == 3);
        edit.findViewById(R.id.tv_delete_line).performClick();
        // With nothing ticked, delete is refused with a toast.
        assertEquals("请选择要删除的线路", TestHost.toast());

        // Each tap toggles a row. Rows 0 and 2 are ticked, row 2 is unticked again, then row 1 is
        // ticked, which leaves rows 0 and 1 selected; those must be lines a and b.
        rows(edit).getChildAt(0).performClick();
        rows(edit).getChildAt(2).performClick();
        rows(edit).getChildAt(2).performClick();
        rows(edit).getChildAt(1).performClick();
        edit.findViewById(R.id.tv_delete_line).performClick();
        // Waits for the list to reload after the delete, going from 3 rows to the 1 left.
        TestHost.waitFor(() -> rows(edit).getAdapter().getItemCount() == 1);

        assertEquals(1, rows(edit).getAdapter().getItemCount());
        assertEquals("删除成功", TestHost.toast());
        String left = Trips.post("dclines", "uid", driver.id);
        // Checks by id on the server that c is kept and a and b are gone.
        assertTrue(left, left.contains("\"id\":\"" + c + "\"") && !left.contains("\"id\":\"" + a + "\"") && !left.contains("\"id\":\"" + b + "\""));
    }

    @Test
    public void comingBackReloadsTheLinesAndDropsTheSelection() throws Exception {
        Trips.line(Trips.driver(), "一");
        ActivityController<EditShareCarLineActivity> edit = Robolectric.buildActivity(EditShareCarLineActivity.class).setup();
        TestHost.waitFor(() -> rows(edit.get()).getAdapter().getItemCount() == 1);
        rows(edit.get()).getChildAt(0).performClick();
        // Saved by identity. The reload after resume gives the row a different, unticked drawable,
        // which the wait detects.
        Drawable ticked = radio(edit.get());
        // Pausing and resuming makes the screen reload its lines and clear what was ticked.
        edit.pause().resume();
        TestHost.waitFor(() -> radio(edit.get()) != ticked);

        edit.get().findViewById(R.id.tv_delete_line).performClick();
        assertEquals("the reloaded row is not ticked: nothing to delete", "请选择要删除的线路", TestHost.toast());
    }

    private static Drawable radio(Activity screen) {
        return ((ImageView) rows(screen).getChildAt(0).findViewById(R.id.cb_select_line)).getDrawable();
    }

    /** The screen opened for a result answers it with data, as that screen does when the user picks. */
    private static void answer(Activity screen, Class<?> expected, Intent data) {
        // Pops the pending for-result request and checks it went to the expected screen before
        // answering with RESULT_OK.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), asked.getComponent().getClassName());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
    }
}
