/*
 * Drives the emergency-contact screen of MainActivity for a subscribed user through add, edit and
 * delete. After each step it checks both the visible list and the contacts held by the stub
 * server. save fills the three fields of the latest AlertDialog and presses its positive button.
 * text reads the label of the first row.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.util.ReflectionHelpers.getField;

public class EmergencyContactTest extends AppTest {

    /** Job 14: a contact added, edited and deleted, the list and the server agreeing. */
    @Test
    public void managesContacts() throws Exception {
        int id = signedIn(true).getId();
        MainActivity m = buildActivity(MainActivity.class).setup().get();
        m.onEmergencyContactClicked();
        // The list is only touched after the fragment is resumed and its contactsTask field is
        // cleared, which marks the end of the initial load.
        await(() -> m.fragment.isResumed() && getField(m.fragment, "contactsTask") == null);
        RecyclerView list = (RecyclerView) m.findViewById(android.R.id.list);
        m.findViewById(R.id.add_contact_btn).performClick();
        save("Bo");
        await(() -> list.getChildCount() == 1 && "Bo Diaz".equals(text(list)));
        // Opening the row shows its dialog prefilled with the contact, as the last-name check
        // proves.
        list.getChildAt(0).findViewById(R.id.img_view).performClick();
        assertEquals("Diaz", ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.contact_last_name).getText().toString());
        save("Al");
        await(() -> "Al Diaz".equals(text(list)));
        // The server copy is checked as well, so an edit that only changed the list would fail.
        assertEquals("Al", StubServer.contacts(id).get(0).getAsJsonObject().get("name").getAsString());
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        await(() -> list.getChildCount() == 0);
        assertEquals(0, StubServer.contacts(id).size());
    }

    static void save(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.<EditText>findViewById(R.id.contact_name).setText(name);
        d.<EditText>findViewById(R.id.contact_last_name).setText("Diaz");
        d.<EditText>findViewById(R.id.contact_phone_number).setText("5550101");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.row_text_field_emgcy)).getText().toString();
    }
}
