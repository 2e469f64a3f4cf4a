/*
 * Exercises the app's custom widgets, each inside a project layout set on a plain Activity. show
 * swaps in the layout, idles the main looper and returns the wanted view, so views from an earlier
 * show are no longer on screen. type replaces the current selection as an input method would,
 * which lets emoji filters and tag handling run, and delete sends a single DEL key-down. pieces
 * reports the visibility of a progress bar's first, middle and last parts in that order.
 */
package com.peltelio.yidaocar.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.zxing.ResultPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.ui.widget.zxing.camera.CameraManager;
import com.peltelio.yidaocar.ui.widget.zxing.view.PossibleResultPointAdapter;
import com.peltelio.yidaocar.ui.widget.zxing.view.ViewfinderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own widgets, each inflated from a project layout that uses it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity host;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends View> T show(int layout, int id) {
        host.setContentView(layout);
        TestHost.idle();
        return host.findViewById(id);
    }

    private static void type(EditText edit, String text) {
        // With no selection, start equals end and the text is inserted at the cursor.
        edit.getText().replace(edit.getSelectionStart(), edit.getSelectionEnd(), text);
    }

    private static void delete(EditText edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }


    private static List<Integer> pieces(View bar) {
        return List.of(bar.findViewById(R.id.iv_first_progress).getVisibility(), bar.findViewById(R.id.iv_middle_progress).getVisibility(),
                bar.findViewById(R.id.iv_last_progress).getVisibility());
    }

    @Test
    public void richEditorColoursItsTagsDeletesThemWholeAndRefusesEmoji() {
        ComRichEditor mark = show(R.layout.activity_cash_withdrawl, R.id.etxt_mark);
        mark.setText("#环境好#很满意");
        // "#环境好#" covers indices 0 to 5 and gets exactly one colour span.
        assertEquals(1, mark.getText().getSpans(0, 5, ForegroundColorSpan.class).length);
        mark.setSelection(3);
        // The cursor at 3 sits inside the tag, so one DEL removes the whole tag.
        mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("很满意", mark.getText().toString());

        mark.setSelection(3);
        // An emoji is dropped with a toast.
        type(mark, "😀");
        assertEquals("很满意", mark.getText().toString());
        assertEquals("不支持输入Emoji表情符号", TestHost.toast());
        mark.setSelection(0, 3);
        // Text that contains an emoji is refused as a whole, so the selected text is left as it
        // was.
        type(mark, "好😀");
        assertEquals("pasted over a selection", "很满意", mark.getText().toString());

        // The refused edit left the cursor at the end, after "很满意".
        type(mark, "#干净卫生#\n下次再约");
        mark.setSelection(3);
        delete(mark);
        assertEquals("right before a tag only the char before goes", "很满#干净卫生#\n下次再约", mark.getText().toString());
        // The new tag spans indices 2 to 7, so a DEL at 5 removes all of it along with nothing
        // else.
        mark.setSelection(5);
        delete(mark);
        assertEquals("很满\n下次再约", mark.getText().toString());
    }

    @Test
    public void emojiEditTextSilentlyDropsEmoji() {
        ContainsEmojiEditText name = show(R.layout.activity_certification_user, R.id.user_name);
        type(name, "张三");
        // This field drops emoji with no toast at all.
        type(name, "😀");
        assertEquals("张三", name.getText().toString());
        assertNull(TestHost.toast());
        name.selectAll();
        type(name, "李四");
        assertEquals("李四", name.getText().toString());
    }

    @Test
    public void noNetworkHintShowsOnlyWhileTheNetworkIsDown() {
        NoNetworkHintView hint = show(R.layout.activity_my_wallet, R.id.no_network_hint);
        assertEquals(View.GONE, hint.getVisibility());
        // No active network plus the connectivity broadcast is what makes the hint appear.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("网络连接不可用，请检查网络设置", hint.getText().toString());
    }

    @Test
    public void progressLayoutTakesItsAttributesAndFillsPieceByPieceThenResets() {
        ProgressLayout bar = show(R.layout.widget_progress_layout, R.id.progress_layout);
        assertEquals(100, bar.getMaxProgress());
        // Minimum width is the ceiling of 80% of the screen width, e.g. 1080 px gives 864.
        assertEquals((int) Math.ceil(host.getResources().getDisplayMetrics().widthPixels * 0.8f), bar.getMinimumWidth());
        bar.setProgress(50);
        TestHost.idle();
        // At 50 of 100 the first and middle parts show; at 100 all three show.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), pieces(bar));
        bar.setProgress(100);
        TestHost.idle();
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), pieces(bar));
        TestHost.wait(Duration.ofMillis(400));
        // After a short delay at full progress every part hides again.
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), pieces(bar));
    }

    @Test
    public void progressLayoutBuiltInCodeTakesItsStyleLater() {
        ProgressLayout bar = new ProgressLayout(host);
        bar.setMaxProgress(100);
        bar.setWidthScale(0.8f);
        // Without layout attributes, the maximum, width scale and drawables are set in code before
        // any progress is shown.
        bar.setProgressStyle(R.drawable.misc_progress_first, R.drawable.misc_progress_middle, R.drawable.misc_progress_last, R.drawable.misc_progress_bg);
        bar.setProgress(50);
        TestHost.idle();
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), pieces(bar));
    }

    @Test
    public void webViewShowsItsLoadingBarUntilThePageIsLoaded() {
        ProgressWebView web = show(R.layout.com_webview, R.id.webview);
        // The loading bar is the web view's first child.
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        WebChromeClient engine = shadowOf(web).getWebChromeClient();
        // Calls the chrome client directly, as the page engine would while loading.
        engine.onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        engine.onProgressChanged(web, 100);
        // At 100 the bar hides after a delay rather than at once.
        TestHost.wait(Duration.ofMillis(250));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void listsAndGridsInAScrollViewShowEveryRowAndThePagerLeavesTouches() {
        List<String> rows = Collections.nCopies(30, "行");
        NoScroGridView grid = show(R.layout.find_place_activity, R.id.gv_places);
        grid.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, rows));
        TestHost.idle();
        // All 30 rows become children, because the grid is measured to its full height instead of
        // scrolling.
        assertEquals(30, grid.getChildCount());

        MyScrollView scroll = show(R.layout.widget_no_scroll_views, R.id.scroll_view);
        NoScroListView list = host.findViewById(R.id.no_scroll_list);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, rows));
        TestHost.idle();
        assertEquals(30, list.getChildCount());
        List<Integer> reported = new ArrayList<>();
        // The listener is given the vertical scroll offset.
        scroll.setOnScrollListener(reported::add);
        scroll.scrollTo(0, 300);
        assertEquals(List.of(300), reported);

        NoScroViewPager pager = host.findViewById(R.id.no_scroll_pager);
        pager.setScroll(true);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Even with scrolling turned on, the pager neither intercepts nor consumes the down event,
        // leaving the touch to other views.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down));
    }

    @Test
    public void viewfinderMasksAroundTheFrameAndMarksThePointsItIsGiven() {
        ViewfinderView finder = show(R.layout.widget_viewfinder, R.id.viewfinder_view);
        // The frame comes from the CameraManager singleton; result points are drawn relative to
        // its top-left corner.
        Rect frame = CameraManager.get().getFramingRect();
        new PossibleResultPointAdapter(finder).foundPossibleResultPoint(new ResultPoint(10, 20));
        Canvas canvas = new Canvas(Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888));
        finder.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The first rectangle drawn is the mask above the frame, ending at the frame's top.
        assertEquals(frame.top, drawn.getDrawnRect(0).bottom, 0);
        assertEquals("将二维码放入框内，即可自动扫描", drawn.getDrawnTextEvent(0).text);
        // The point (10, 20) is drawn at frame.left + 10, frame.top + 20 with radius 6.
        assertEquals(frame.left + 10, drawn.getDrawnCircle(0).centerX, 0);
        assertEquals(frame.top + 20, drawn.getDrawnCircle(0).centerY, 0);
        assertEquals(6, drawn.getDrawnCircle(0).radius, 0);

        drawn.resetCanvasHistory();
        // On the next draw the earlier point is drawn once more as a radius-3 dot.
        finder.draw(canvas);
        assertEquals("kept one more frame as a dot", 3, drawn.getDrawnCircle(0).radius, 0);
    }
}
