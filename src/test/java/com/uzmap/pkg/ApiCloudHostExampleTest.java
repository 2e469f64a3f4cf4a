/*
 * Builds an APICloud host inside a Robolectric activity and exercises three parts in one test: the
 * JS bridge with one module, the widget-update parser with its launcher config, and the wake lock.
 * The engine gets an app id, a widget root and a JSON app parameter. The window is built on that
 * engine, and both the bridge and EchoModule are constructed on the same window, which is how the
 * bridge can route a page's call to the module. Destroying the window at the end shows the bridge
 * stops answering, and the update and wake-lock checks run after that on their own.
 */
package com.uzmap.pkg;

import android.app.Activity;

import com.peltelio.yidaocar.TestHost;
import com.uzmap.pkg.uzcore.UZEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;
import com.uzmap.pkg.uzcore.update.UpdateDirectory;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.jsbridge.JsBridgeModule;
import com.uzmap.pkg.uzcore.uzmodule.jsbridge.ModuleValueResult;
import com.uzmap.pkg.uzkit.update.LauncherConfig;
import com.uzmap.pkg.uzkit.update.UpdateInfo;
import com.uzmap.pkg.uzkit.update.UpdateParser;
import com.uzmap.pkg.uzsocket.wakelock.WakeLockManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example doing the APICloud engine's part for the com.uzmap files (nothing in the app calls them): it sets up an
 * engine and a window with the JS bridge and one module, calls the bridge as a page does, parses a widget-update
 * answer with UpdateParser and LauncherConfig, and takes and gives back the wake lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudHostExampleTest {

    /** A module a page can call: echo hands its argument back. */
    public static class EchoModule extends UZModule {
        public EchoModule(UZWebView webView) {
            // Passing the window to the superclass ties the module to it. The name set here is
            // what a bridge call on that window uses to reach the module.
            super(webView);
            setModuleName("echo");
        }

        public ModuleResult echo(UZModuleContext call) {
            // Hands the call's argument back unchanged. The bridge then returns it to the page as
            // JSON text, so "hello" comes back with quotes.
            return new ModuleValueResult(call.getArgument());
        }
    }

    @Test
    public void theHostRunsTheBridgeTheUpdateParserAndTheWakeLock() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZEngine engine = new UZEngine(activity, new UZWidgetInfo("A6000001", "widget://"), "{\"from\":\"push\"}");
        UZWebView window = new UZWebView(activity, engine, "main", null);
        JsBridgeModule bridge = new JsBridgeModule(window);
        new EchoModule(window);

        assertEquals("\"hello\"", bridge.E("echo", "echo", "hello"));
        // A call naming an API that does not exist gives null instead of a value.
        assertNull("no such API", bridge.E("shout", "echo", "hello"));
        // AA() answers with a JSON object describing the window: its name, an empty frame name
        // because it is not a frame, the app parameter given to the engine, and a file-system
        // directory that must already exist.
        JSONObject facts = new JSONObject(bridge.AA());
        assertEquals("main", facts.getString("winName"));
        assertEquals("", facts.getString("frameName"));
        assertEquals("{\"from\":\"push\"}", facts.getString("appParam"));
        assertTrue(new File(facts.getString("fsDir") + File.separator).isDirectory());
        bridge.ovrri();
        assertTrue(window.isOverridden());
        // Asking for a module that is not bound shows an alert dialog whose message begins with
        // the module's name.
        bridge.R("scanner");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("scanner模块未绑定"));
        window.destroy();
        // Once the window is destroyed, the bridge returns an empty string rather than null.
        assertEquals("a cleaned bridge answers nothing", "", bridge.ES("echo", "echo"));

        UpdateDirectory dir = new UpdateDirectory(activity.getFilesDir());
        // The answer has status 1. Its widget list holds one object and one bare number, and only
        // the object is kept (size 1). The literal string "null" for closeTip is replaced by a
        // default message, and push comes out true although the JSON has no push field.
        UpdateInfo update = UpdateParser.parseUpdate("{\"status\":1,\"result\":{\"update\":true,\"closeTip\":\"null\","
                + "\"widgets\":[{\"incNo\":3,\"url\":\"http://127.0.0.1:8686/w.zip\",\"silent\":1},7],"
                + "\"launcher\":{\"enabled\":true,\"img\":\"splash.png\",\"interval\":3,\"extra\":\"ad\"}}}", dir);
        assertTrue(update.update && update.push && !update.closed);
        assertEquals("本应用该版本不再使用", update.closeTip);
        assertEquals(1, update.widgets.size());
        assertTrue(update.widgets.get(0).silent);
        // LauncherConfig survives a toJson/fromJson round trip unchanged.
        assertTrue(LauncherConfig.fromJson(update.launcher.toJson()).isSameAs(update.launcher));
        // The density-specific name puts a screen size before the extension, which is 480x800
        // under this test's display.
        assertEquals("splash.480x800.png", update.launcher.getImgForDensity(activity));
        // Text that is not JSON yields the shared NONE instance, which is checked by identity.
        assertSame(UpdateInfo.NONE, UpdateParser.parseUpdate("<html>", dir));

        WakeLockManager wakeLock = new WakeLockManager();
        // initialize gets the activity before any acquire. acquireFor(1000) holds the lock only
        // for that timeout, so after waiting 1100 ms it has been released without a call to
        // release.
        wakeLock.initialize(activity);
        wakeLock.acquireFor(1000);
        assertTrue(wakeLock.isHeld());
        TestHost.wait(Duration.ofMillis(1100));
        assertFalse(wakeLock.isHeld());
        // An untimed acquire stays held until release is called.
        wakeLock.acquire();
        wakeLock.release();
        assertFalse(wakeLock.isHeld());
    }
}
