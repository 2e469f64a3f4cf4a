/*
 * Puts state on the in-process YiDaoServer the way other apps would: form POSTs to its loopback
 * port, plus direct edits to user records under the server's lock. order places an order and pulls
 * its oid out of the reply, moved assigns a driver and then steps the order through the given
 * states, and bean and line read records back and map them with Gson onto the app's entity types.
 * pick and find work the latest list dialog on screen. The static next counter gives every
 * generated account its own phone number within the process.
 */
package com.peltelio.yidaocar.ui.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.setting.SignedIn;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the driver screens start from: an approved driver signed in, and what other apps put on the server. */
public final class Trips {
    /**
     * Start and end as "lat,lng" strings, sent as startxy and endxy.
     */
    public static final String FROM = "30.2500,120.1600", TO = "30.2900,120.2100";
    /**
     * Only ever incremented; formatted as four digits into generated phone numbers, so 1 gives the
     * suffix 0001.
     */
    private static int next = 1;

    private Trips() {
    }

    /** A signed-in account the server has approved as a driver, as the app knows it after the approval. */
    public static YiDaoServer.User driver() throws Exception {
        YiDaoServer.User driver = SignedIn.user();
        // Fields of server users are changed under the server's monitor, the same lock the tests
        // hold when they read them.
        synchronized (TestHost.server()) {
            driver.iscert = 2;
        }
        // The app's own preference is set to match so its driver screens treat the account as
        // approved.
        AppState.prefsHelper.putInt("key.is.regi", 2);
        return driver;
    }

    /** Another approved driver, using another phone. */
    public static YiDaoServer.User otherDriver() {
        YiDaoServer.User driver = TestHost.server().createUser(String.format("1370000%04d", next++), "abc123");
        synchronized (TestHost.server()) {
            driver.iscert = 2;
        }
        return driver;
    }

    /** A new passenger's share-ride order from FROM to TO placed by the passenger's own app; returns its oid. */
    public static String order(String bookTime) {
        // Each call creates a fresh passenger and places a type 0 order.
        return order(TestHost.server().createUser(String.format("1380000%04d", next++), "abc123").id, "0", bookTime);
    }

    /** A share-ride (type 0) or courier (type 3, on line 2 with team 102) order placed by the user's app. */
    public static String order(String uid, String type, String bookTime) {
        boolean courier = type.equals("3");
        return field(post("carorder", "uid", uid, "type", type, "startxy", FROM, "endxy", TO, "startaddr", "西湖",
                "endaddr", "火车东站", "book_time", bookTime, "phonenum", TestHost.server().user(uid).phone + ",13911112222",
                "pnum", courier ? "0" : "2", "line", courier ? "2" : "", "carteam", courier ? "102" : "", "rname", "李先生",
                "rphone", "13911113333", "gtype", "0", "gname", "文件"), "oid");
    }

    /** A new passenger's order taken by the driver and moved on to each state given. */
    public static String taken(YiDaoServer.User driver, String... states) {
        // A new passenger's order with a fixed booking time, then the driver's take and the state
        // moves.
        return moved(order("1700000000"), driver, states);
    }

    /** The driver takes the order and moves it on: 4 (paid) comes as the payment notice, the others from the apps. */
    public static String moved(String oid, YiDaoServer.User driver, String... states) {
        // robdeal assigns the driver and must come before the state changes.
        post("robdeal", "did", driver.id, "oid", oid);
        for (String state : states) {
            // States are applied in the given order: "4" is set directly on the server, every
            // other state goes through upstate with grade 5.
            if (state.equals("4")) TestHost.server().setOrderState(oid, state);
            else post("upstate", "oid", oid, "state", state, "grade", "5");
        }
        return oid;
    }

    /** The order as the order lists hand it on to the next screen. */
    public static OrderDetailsBean bean(String oid) {
        // The reply's "result" object is mapped onto OrderDetailsBean.
        return new Gson().fromJson(JsonParser.parseString(post("findorder", "id", oid)).getAsJsonObject().get("result"), OrderDetailsBean.class);
    }

    /** A line the driver published from the driver's app, as the line list hands it on. */
    public static ShareCarDriverLineListBean.ShareCarDriverLineInfoBean line(YiDaoServer.User driver, String name) {
        post("addsfline", "uid", driver.id, "name", name, "startxy", FROM, "endxy", TO, "startaddr", "西湖",
                "endaddr", "火车东站", "book_time", "08:30");
        JsonArray lines = JsonParser.parseString(post("dclines", "uid", driver.id)).getAsJsonObject().getAsJsonArray("result");
        // The line just published is taken to be the last entry of the driver's list.
        return new Gson().fromJson(lines.get(lines.size() - 1), ShareCarDriverLineListBean.ShareCarDriverLineInfoBean.class);
    }

    /** The user picks an entry of the list dialog the screen shows (a phone chooser). */
    public static void pick(int position) {
        // Searches the dialog's whole view tree depth-first and clicks the given row of the first
        // ListView found, then idles so the click's effects are run.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, position, position);
        TestHost.idle();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The loop condition stops at once for a view that is not a ViewGroup, so a leaf that is
        // not a ListView returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A form POST to the server as another app would send it; returns the reply. */
    public static String post(String endpoint, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // keysAndValues must alternate key and value; a trailing key without a value reads
            // past the end of the array. Only the values are URL-encoded as UTF-8.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestHost.server().port()
                    + "/index.php/ydapi/index/" + endpoint).openConnection();
            // Enabling output and writing the body turns the request into a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, which ends in the AssertionError
            // below.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (java.io.IOException e) {
            // Wrapped so callers need not declare IOException and a failed request fails the test.
            throw new AssertionError(e);
        }
    }

    /** A string field of a reply. */
    private static String field(String reply, String key) {
        // Matches only a string value written as "key":"value" with no escaped quotes, and takes
        // the first match; a missing field fails with the whole reply as the message.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(reply);
        if (!m.find()) throw new AssertionError(reply);
        return m.group(1);
    }
}
