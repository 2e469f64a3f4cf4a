/*
 * Tests ContactPhoneActivity as a name-and-phone entry screen. A fake contacts provider answers
 * the address-book lookups that follow a pick, so picking a contact fills the name and a mobile
 * number, and the confirmed values come back as the result extras. Without the contacts
 * permission, no pick is started. Confirming a name over six characters, a blank phone or a badly
 * formed phone is refused with a toast.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** ContactPhoneActivity as CallCarActivity opens it (extras name, phone). */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneTest {

    /** The phone's contacts app: 李四 with two numbers, 王五 with none. */
    public static class Contacts extends ContentProvider {
        /**
         * Contact URIs return one row: id 8 gives 王五 and any other id gives 李四 with id 7. Phone
         * queries return two numbers only when the first selection argument is "7", and an empty
         * cursor otherwise.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean contact = uri.getPath().startsWith("/contacts/");
            MatrixCursor c = new MatrixCursor(contact ? new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}
                    : new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (contact) c.addRow(uri.getPath().endsWith("/8") ? new Object[] {"8", "王五"} : new Object[] {"7", "李四"});
            else if ("7".equals(args[0])) for (String n : new String[] {"010-6666", "13712345678"}) c.addRow(new Object[] {n});
            return c;
        }

        /**
         * The remaining provider methods are stubs, because the screen only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static ContactPhoneActivity open() {
        // Both extras are null, so the screen starts with nothing filled in.
        Intent intent = new Intent(TestHost.app(), ContactPhoneActivity.class).putExtra("name", (String) null).putExtra("phone", (String) null);
        return Robolectric.buildActivity(ContactPhoneActivity.class, intent).setup().get();
    }

    /**
     * Fills the name and phone fields and presses the title bar's confirm text.
     */
    private static void confirm(ContactPhoneActivity screen, String name, String phone) {
        ((EditText) screen.findViewById(R.id.user_name)).setText(name);
        ((EditText) screen.findViewById(R.id.user_phone)).setText(phone);
        ((ComTitleLayout) screen.findViewById(R.id.comTitleId)).getRighterTv().performClick();
    }

    @Test
    public void aContactPickedFromTheAddressBookIsReturned() {
        // Registers the fake provider under the contacts authority so the screen's queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactPhoneActivity screen = open();
        screen.findViewById(R.id.iv_contract_select).performClick();
        // The pick needs the contacts permission, so it is granted here.
        TestHost.answerPermissionRequest(true);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("李四", ((EditText) screen.findViewById(R.id.user_name)).getText().toString());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        assertEquals("王五", ((EditText) screen.findViewById(R.id.user_name)).getText().toString());
        assertEquals("a contact without a number keeps no earlier one", "", ((EditText) screen.findViewById(R.id.user_phone)).getText().toString());
        // Picking 李四 again restores a contact that has numbers before confirming.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        ((ComTitleLayout) screen.findViewById(R.id.comTitleId)).getRighterTv().performClick();
        Intent back = shadowOf(screen).getResultIntent();
        assertEquals("李四", back.getStringExtra("name"));
        // Of 李四's two numbers, the mobile number is the one returned.
        assertEquals("13712345678", back.getStringExtra("phone"));
    }

    @Test
    public void withoutTheContactsPermissionNothingIsPicked() {
        ContactPhoneActivity screen = open();
        screen.findViewById(R.id.iv_contract_select).performClick();
        TestHost.answerPermissionRequest(false);
        // With the permission denied, no pick activity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aLongNameOrABadPhoneIsRefused() {
        ContactPhoneActivity screen = open();
        // The name has seven characters, one over the six allowed.
        confirm(screen, "欧阳长名字先生", "13712345678");
        assertEquals("用户名不能大于6个字符！", TestHost.toast());
        // A phone of only spaces counts as empty.
        confirm(screen, "小王", " ");
        assertEquals("请输入手机号", TestHost.toast());
        // Eleven digits starting with 12 fail the phone format check.
        confirm(screen, "小王", "12712345678");
        assertEquals("手机号格式不正确", TestHost.toast());
        // None of the refusals closes the screen.
        assertFalse(screen.isFinishing());
    }
}
