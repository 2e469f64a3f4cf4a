/*
 * Robolectric tests of the line picker, each starting from a fresh process state and reading the
 * picker's RecyclerView. The first uses the shared test server, waits for its three lines, taps
 * the second row and checks that the tapped line comes back as the serializable "line" result
 * while the screen finishes. The second runs a private server with more lines than one page holds.
 * It points the app at that server through the "key.api.port" pref and a second fresh process,
 * then scrolls to the end so the next page is fetched.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The line list the home screen's carpool row opens: lines from the server, the tapped one goes back. */
@RunWith(RobolectricTestRunner.class)
public class LineSelectActivityTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void listsTheServersLinesAndReturnsTheTappedOne() throws Exception {
        TestHost.server();
        LineSelectActivity screen = Robolectric.buildActivity(LineSelectActivity.class,
                new Intent(TestHost.app(), LineSelectActivity.class)).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerView);
        TestHost.waitFor(() -> lines.getAdapter().getItemCount() == 3);
        // Running the main looper lets the RecyclerView lay its rows out as child views, which
        // getChildAt below needs.
        TestHost.idle();
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("北京-天津", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_order_line)).getText().toString());

        // Row index 1 is the second line, "上海-杭州", so the result checked below must carry that
        // line's name and cities.
        lines.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LineListBean.LineInfoBean line = (LineListBean.LineInfoBean) shadowOf(screen).getResultIntent().getSerializableExtra("line");
        assertEquals("上海-杭州", line.getName());
        assertEquals("上海市", line.getStartcity());
        assertEquals("杭州市", line.getEndcity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextLines() throws Exception {
        YiDaoServer own = YiDaoServer.start(0); // a server with a dozen lines, ten a page
        // Adds ids 4 through 12, nine lines, on top of what the private server starts with.
        for (int i = 4; i <= 12; i++) own.addLine(String.valueOf(i), "线路" + i);
        AppState.prefsHelper.putInt("key.api.port", own.port());
        // The prefs are written before this second fresh start because only a new start reads the
        // API port from them.
        TestHost.freshProcess(); // the next start takes the API address from the prefs
        LineSelectActivity screen = Robolectric.buildActivity(LineSelectActivity.class,
                new Intent(TestHost.app(), LineSelectActivity.class)).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerView);
        // Ten or more rows means the first page has arrived.
        TestHost.waitFor(() -> lines.getAdapter().getItemCount() >= 10);
        // Showing the last row is what makes the list ask the server for the next page.
        lines.scrollToPosition(lines.getAdapter().getItemCount() - 1);
        TestHost.waitFor(() -> own.calls("lines") == 2);
        // The extra half second leaves time for a duplicate page to be appended, which would push
        // the count above 12.
        TestHost.wait(Duration.ofMillis(500));
        assertEquals("each line once", 12, lines.getAdapter().getItemCount());
        own.stop();
    }
}
