/*
 * Robolectric tests that go through the UI as a user would: each starts the main screen with a new
 * master key, opens an entry tab, adds entries with its add button and dialog, and checks both the
 * rows the tab's list adapter builds and what SQLHandler returns. The sql field is the same
 * singleton the app writes to, so selectModelList sees what the dialogs stored. One test parcels
 * and restores the activity state to check that an open entry dialog survives recreation, and
 * another drives PasswordHideDialog from the website entry dialog.
 */
package net.dranelix.dontforgetpassword;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.dranelix.dontforgetpassword.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;
import net.dranelix.dontforgetpassword.util.AES256Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: website, credit card and bank entries, and hiding characters of a password. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private final SQLHandler sql = SQLHandler.getInstance();

    private static AlertDialog openAdd(Fragment tab, int fabId) {
        tab.getView().findViewById(fabId).performClick();
        idle();
        return latestDialog();
    }

    /** The row that the list's own adapter makes for a position. */
    private static View row(Fragment tab, int listId, int position) {
        ListView list = tab.getView().findViewById(listId);
        // Asks the adapter directly, so the row exists even though the list is never laid out in
        // the test.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
        return latestDialog();
    }

    private void addWebsite(Fragment tab, String name, String password) {
        AlertDialog dialog = openAdd(tab, R.id.fabWsAdd);
        type(dialog, R.id.tfWsSiteName, name);
        type(dialog, R.id.tfWsUrl, "https://" + name);
        type(dialog, R.id.tfWsId, name + "-id");
        type(dialog, R.id.tfWsPassword, password);
        press(dialog, BUTTON_POSITIVE);
    }

    @Test
    public void websiteEntriesAreAddedSortedViewedEditedDeletedAndKept() throws Exception {
        Fragment tab = showTab(mainScreen(), 0);
        addWebsite(tab, "zoo", "pw-zoo");
        addWebsite(tab, "mail", "pw-mail");
        // "zoo" was added first but row 0 holds "mail", so the list is ordered by name.
        View first = row(tab, R.id.lvWsContent, 0);
        assertEquals("mail", text(first, R.id.tvWsChildName));
        assertEquals("mail-id", text(first, R.id.tvWsChildId));
        // With no characters hidden, the visible password equals the typed one.
        assertEquals("pw-mail", text(first, R.id.tvWsChildVisiblePassword));

        // Clicking the name opens the entry read only: the field cannot be edited, and the hide
        // and positive buttons are gone.
        AlertDialog view = click(first, R.id.tvWsChildName);
        assertEquals("mail", text(view.getWindow().getDecorView(), R.id.tfWsSiteName));
        assertFalse(view.findViewById(R.id.tfWsSiteName).isFocusableInTouchMode());
        assertEquals(View.GONE, view.findViewById(R.id.ibtnWsHidePassword).getVisibility());
        assertEquals(View.GONE, view.getButton(BUTTON_POSITIVE).getVisibility());
        press(view, BUTTON_NEGATIVE);

        // The detail button opens the same entry for editing; only the name changes, and the url
        // typed at creation is kept.
        AlertDialog edit = click(first, R.id.ibtnWsDetail);
        type(edit, R.id.tfWsSiteName, "post");
        press(edit, BUTTON_POSITIVE);
        assertEquals("post", text(row(tab, R.id.lvWsContent, 0), R.id.tvWsChildName));
        List<Model> stored = sql.selectModelList(0);
        assertEquals("post", stored.get(0).getName());
        assertEquals("https://mail", stored.get(0).getUrl());

        // Delete asks first; until the confirmation's positive button is pressed, both entries
        // remain.
        click(row(tab, R.id.lvWsContent, 0), R.id.ibtnWsDelete);
        assertEquals(2, sql.selectModelList(0).size());
        press(latestDialog(), BUTTON_POSITIVE);
        assertEquals(1, sql.selectModelList(0).size());
        // The list shows the removal without switching tabs.
        assertEquals(1, ((ListView) tab.getView().findViewById(R.id.lvWsContent)).getCount());

        // Reads the raw column: it holds the AES256Util encoding of the typed password, while
        // selectModelList gives back the plain text.
        Cursor cursor = sql.getSqlOpenHelper().getReadableDatabase()
                .rawQuery("select password from model where name = ?", new String[]{"zoo"});
        cursor.moveToFirst();
        assertEquals(new AES256Util().aesEncode("pw-zoo"), cursor.getString(0));
        cursor.close();

        // The entry added before is still listed after the app starts again and logs in.
        Fragment again = showTab(mainScreenAfterRestart(), 0);
        assertEquals("zoo", text(row(again, R.id.lvWsContent, 0), R.id.tvWsChildName));
    }

    /**
     * Unlike mainScreen, sets no master key, so it relies on the one stored earlier in the same
     * test.
     */
    private static MainActivity mainScreenAfterRestart() throws Exception {
        LoginActivity login = launch();
        return start(login(login, "key"));
    }

    @Test
    public void creditCardEntriesKeepCardNumberAndOwnerUnderTypeTwo() throws Exception {
        Fragment tab = showTab(mainScreen(), 1);
        AlertDialog dialog = openAdd(tab, R.id.fabCcAdd);
        type(dialog, R.id.tfCcCardName, "visa");
        type(dialog, R.id.tfCcCardNumber, "4111");
        type(dialog, R.id.tfCcOwner, "ann");
        type(dialog, R.id.tfCcPassword, "1234");
        press(dialog, BUTTON_POSITIVE);
        assertEquals("visa", text(row(tab, R.id.lvCcContent, 0), R.id.tvCcChildName));
        assertEquals("1234", text(row(tab, R.id.lvCcContent, 0), R.id.tvCcChildVisiblePassword));

        AlertDialog edit = click(row(tab, R.id.lvCcContent, 0), R.id.ibtnCcDetail);
        assertEquals("4111", text(edit.getWindow().getDecorView(), R.id.tfCcCardNumber));
        type(edit, R.id.tfCcOwner, "bob");
        press(edit, BUTTON_POSITIVE);
        Model card = sql.selectModelList(2).get(0);
        assertEquals(2, card.getType());
        assertEquals("4111", card.getCardNumber());
        assertEquals("bob", card.getOwner());
        // The card is not listed among the website entries.
        assertTrue(sql.selectModelList(0).isEmpty());
    }

    @Test
    public void bankEntriesKeepAccountNumberAndOwnerUnderTypeOne() throws Exception {
        Fragment tab = showTab(mainScreen(), 2);
        AlertDialog dialog = openAdd(tab, R.id.fabBkAdd);
        type(dialog, R.id.tfBkBankName, "city");
        type(dialog, R.id.tfBkAccountNumber, "001");
        type(dialog, R.id.tfBkOwner, "ann");
        type(dialog, R.id.tfBkPassword, "9876");
        press(dialog, BUTTON_POSITIVE);
        assertEquals("city", text(row(tab, R.id.lvBkContent, 0), R.id.tvBkChildName));

        AlertDialog edit = click(row(tab, R.id.lvBkContent, 0), R.id.ibtnBkDetail);
        assertEquals("ann", text(edit.getWindow().getDecorView(), R.id.tfBkOwner));
        type(edit, R.id.tfBkAccountNumber, "002");
        press(edit, BUTTON_POSITIVE);
        Model bank = sql.selectModelList(1).get(0);
        assertEquals(1, bank.getType());
        assertEquals("002", bank.getAccountNumber());
        assertEquals("ann", bank.getOwner());

        // Calling updateModel with every field null is expected to show the error toast and leave
        // the stored account number unchanged.
        sql.updateModel(bank.getGuid(), null, null, null, null, null, null, null, null, null, null, null);
        assertEquals(string(R.string.masterkey_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals("002", sql.selectModelList(1).get(0).getAccountNumber());
    }

    @Test
    public void bankDialogOpenWhileTheAppGoesToTheBackgroundStillSaves() throws Exception {
        LoginActivity login = firstStart("key");
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, login(login, "key")).setup();
        AlertDialog entry = openAdd(showTab(main.get(), 2), R.id.fabBkAdd);
        type(entry, R.id.tfBkPassword, "9876");
        // Opens PasswordHideDialog over the entry dialog, so both are showing when the activity
        // stops.
        click(entry.getWindow().getDecorView(), R.id.ibtnBkHidePassword);
        Bundle state = new Bundle();
        // Pause and stop come before saving state, as when the system sends the app to the
        // background.
        main.pause().stop().saveInstanceState(state);
        // The system parcels the state of a stopped activity and may recreate it from that copy.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // The old activity is gone; only the parcelled bundle carries the dialogs over.
        main.destroy();

        // The restored hide dialog closes itself, so the test expects the latest dialog to be the
        // restored bank entry dialog, with the password typed before.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(restored).get();
        idle();
        AlertDialog dialog = latestDialog();
        type(dialog, R.id.tfBkBankName, "city");
        press(dialog, BUTTON_POSITIVE);
        // Saving from the restored dialog stores the entry, and the new activity's bank tab lists
        // it.
        assertEquals("city", sql.selectModelList(1).get(0).getName());
        assertEquals("city", text(row(showTab(again, 2), R.id.lvBkContent, 0), R.id.tvBkChildName));
    }

    @Test
    public void hideDialogMasksPickedCharactersOfTheVisiblePassword() throws Exception {
        Fragment tab = showTab(mainScreen(), 0);
        AlertDialog entry = openAdd(tab, R.id.fabWsAdd);
        type(entry, R.id.tfWsSiteName, "mail");
        // With both password fields empty, each hide button only shows its toast; assertSame
        // confirms that no new dialog opened.
        entry.findViewById(R.id.ibtnWsHidePassword).performClick();
        idle();
        assertEquals(string(R.string.input_password_message), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.ibtnWsHideSubPassword).performClick();
        idle();
        assertEquals(string(R.string.input_subpassword_message), ShadowToast.getTextOfLatestToast());
        assertSame(entry, latestDialog());

        type(entry, R.id.tfWsPassword, "abcd");
        AlertDialog hide = click(entry.getWindow().getDecorView(), R.id.ibtnWsHidePassword);
        ListView chars = hide.getListView();
        // One row per character of "abcd".
        assertEquals(4, chars.getCount());
        // Picks positions 1 and 2, the characters b and c.
        chars.performItemClick(null, 1, 1);
        chars.performItemClick(null, 2, 2);
        press(hide, BUTTON_POSITIVE);
        assertEquals("a**d", text(entry.getWindow().getDecorView(), R.id.tvWsVisiblePassword));

        hide = click(entry.getWindow().getDecorView(), R.id.ibtnWsHidePassword);
        // Reopened, the dialog starts with the characters already masked in the visible text
        // checked.
        assertTrue(hide.getListView().isItemChecked(1));
        assertFalse(hide.getListView().isItemChecked(3));
        hide.getListView().performItemClick(null, 3, 3);
        // Position 3 was picked, but cancel drops the choice, so the visible text keeps its
        // earlier mask.
        press(hide, BUTTON_NEGATIVE);
        assertEquals("a**d", text(entry.getWindow().getDecorView(), R.id.tvWsVisiblePassword));

        press(entry, BUTTON_POSITIVE);
        assertEquals("a**d", text(row(tab, R.id.lvWsContent, 0), R.id.tvWsChildVisiblePassword));
        // Only the visible password carries the mask; the stored password keeps every character.
        assertEquals("abcd", sql.selectModelList(0).get(0).getPassword());
        assertEquals("a**d", sql.selectModelList(0).get(0).getVisiblePassword());
    }
}
