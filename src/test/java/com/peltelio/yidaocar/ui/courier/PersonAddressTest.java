/*
 * Drives the address form PersonAddress with the extras the courier form passes, plus the screens
 * it opens. MapSelectActivity's result is fed back with receiveResult. The contact picker is
 * answered with a contact URI that the Contacts provider below serves. The map test grants
 * location, simulates a GPS fix and drags the map so the place list fills, then saves through the
 * title bar's right text. Other tests cover the order of save checks, contact lookup, and a null
 * AppState.context when the map starts.
 */
package com.peltelio.yidaocar.ui.courier;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.PersonAddressBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.ContactPhoneTest;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PersonAddress as CourierActivity opens it, and the MapSelectActivity it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonAddressTest {
    /**
     * Every test opens the form with this line centre and city, and the map request is expected to
     * pass the same coordinate string on.
     */
    private final Intent fromCourier = new Intent()
            .putExtra("line_latlng", "39.9042,116.4074").putExtra("line_city", "北京市");

    /** The phone's contacts: 李四 (_ID 7) with a number, 王五 (_ID 8) with none. */
    public static class Contacts extends ContactPhoneTest.Contacts {
        /**
         * Queries are split by URI path: a path starting with /contacts/ gets one row echoing the
         * last segment as _ID with a name, and any other path is treated as a phone lookup.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!uri.getPath().startsWith("/contacts/")) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Only a selection ending in 7 gets a number, so contact 7 yields 13712345678 and
                // contact 8 an empty cursor.
                if (selection.endsWith("7")) phones.addRow(new Object[] {"13712345678"});
                return phones;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // Any id other than 7 gets the second name.
            c.addRow(new Object[] {uri.getLastPathSegment(), "7".equals(uri.getLastPathSegment()) ? "李四" : "王五"});
            return c;
        }
    }

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * Sends a full down, move, up gesture from the point 100,100 in 50 ms steps, then runs the
     * looper so anything the drag posted takes effect.
     */
    public static void drag(View map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        TestHost.idle();
    }

    @Test
    public void anAddressPickedOnTheMapIsSavedWithNameAndPhone() {
        // Permission is granted before the form opens so the map screen may use the simulated fix.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PersonAddress form = Robolectric.buildActivity(PersonAddress.class, fromCourier).setup().get();
        form.findViewById(R.id.iv_map_select).performClick();
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("39.9042,116.4074", toMap.getStringExtra("line_latlng"));

        MapSelectActivity map = Robolectric.buildActivity(MapSelectActivity.class, toMap).setup().get();
        ((ComTitleLayout) map.findViewById(R.id.comTitleId)).getMiddleText().performClick();
        assertEquals(ChooseOtherCityActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestHost.idle();
        // A leftward drag of 40 pixels moves the map centre east, which is why the picked
        // longitude must exceed 116.4 while latitude stays within 1e-6 of 39.9.
        drag(map.findViewById(R.id.mMapView), -40, 0);
        ListView places = map.findViewById(R.id.lv_map_select);
        // The first row of the place list is chosen, and its title must become both the returned
        // address and the bean's address.
        View row = places.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.tv_location_title)).getText().toString();
        row.findViewById(R.id.tv_select_confirm).performClick();
        Intent picked = shadowOf(map).getResultIntent();
        LatLonPoint point = picked.getParcelableExtra("latlng");
        assertTrue(point.getLongitude() > 116.4 && Math.abs(point.getLatitude() - 39.9) < 1e-6);
        assertEquals(title, picked.getStringExtra("address"));

        // The result is delivered against the form's original map request intent, so the form
        // handles it as the map's answer.
        shadowOf(form).receiveResult(toMap, Activity.RESULT_OK, picked);
        ((EditText) form.findViewById(R.id.user_name)).setText("张三");
        ((EditText) form.findViewById(R.id.user_phone)).setText("13900000001");
        ((EditText) form.findViewById(R.id.et_details_address)).setText("3号楼");
        ((ComTitleLayout) form.findViewById(R.id.comTitleId)).getRighterTv().performClick();
        // The bean's latLng must equal the LatLonPoint's own toString text, and the typed details
        // land in detailaddresss.
        PersonAddressBean bean = (PersonAddressBean) shadowOf(form).getResultIntent().getSerializableExtra("personaddressbean");
        assertEquals("张三", bean.getName());
        assertEquals(title, bean.getAddress());
        assertEquals(point.toString(), bean.getLatLng());
        assertEquals("3号楼", bean.getDetailaddresss());
    }

    @Test
    public void nameMustBeShortAndCleanPhoneRealAndAnAddressChosen() {
        PersonAddress form = Robolectric.buildActivity(PersonAddress.class, fromCourier).setup().get();
        TextView save = ((ComTitleLayout) form.findViewById(R.id.comTitleId)).getRighterTv();
        EditText name = form.findViewById(R.id.user_name), phone = form.findViewById(R.id.user_phone);
        // Checks run in order: name length, name characters, phone format, then address. Each
        // input is fixed just enough to reach the next check: seven characters exceed the
        // six-character limit, "<" is refused, and four digits fail the phone format.
        name.setText("张三丰张三丰张");
        save.performClick();
        assertEquals("用户名不能大于6个字符！", TestHost.toast());
        name.setText("张三<");
        save.performClick();
        assertEquals("用户名包含非法字符！", TestHost.toast());
        name.setText("张三");
        phone.setText("1234");
        save.performClick();
        assertEquals(form.getString(R.string.login_prompt_name_format_error), TestHost.toast());
        phone.setText("13900000001");
        save.performClick();
        assertEquals("请选择地址", TestHost.toast());
        // No save went through, so the form is still open.
        assertTrue(!form.isFinishing());
    }

    private static void pickContact(PersonAddress form, String id) {
        form.findViewById(R.id.iv_contract_select).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The result URI ends in the contact id, which the Contacts provider echoes back and uses
        // to choose name and phone.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    @Test
    public void aContactWithoutAPhoneLeavesThePhoneEmpty() {
        // Registering under ContactsContract.AUTHORITY routes the form's contact queries to the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PersonAddress form = Robolectric.buildActivity(PersonAddress.class, fromCourier).setup().get();
        EditText phone = form.findViewById(R.id.user_phone);
        pickContact(form, "7");
        assertEquals("13712345678", phone.getText().toString());
        // Contact 8 has no phone, so picking it after contact 7 must clear the earlier number
        // rather than keep it.
        pickContact(form, "8");
        assertEquals("王五", ((EditText) form.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void theMapPickerOpenedWithoutTheAppStateClosesWithoutACrash() {
        // The finally block puts the application back even when an assertion fails.
        AppState.context = null;
        try {
            // Only create() runs, so the activity must finish within onCreate itself.
            ActivityController<MapSelectActivity> map = Robolectric.buildActivity(MapSelectActivity.class, fromCourier).create();
            assertTrue(map.get().isFinishing());
            map.destroy();
        } finally {
            AppState.context = TestHost.app();
        }
    }
}
