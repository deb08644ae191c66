/*
 * Exercises the settings tab of the main screen by tapping children of its expandable list, as a
 * user would, then checks the dialogs, toasts, shared intents and database state that follow.
 * Group 0 child 0 changes the master key, group 1 holds backup (child 0) and restore (child 1),
 * and group 2 child 0 deletes all entries. Every test starts from mainScreen, and the assertions
 * expect its stored key to be "key".
 */
package net.dranelix.dontforgetpassword;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.dranelix.dontforgetpassword.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;
import net.dranelix.dontforgetpassword.util.AES256Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 13, each reached through the settings tab's own click handler. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * This is the same SQLHandler singleton the activities use, so direct inserts are visible to
     * the screens.
     */
    private final SQLHandler sql = SQLHandler.getInstance();

    /** Expands a group as a user would, taps one of its children, and returns the latest dialog. */
    private static AlertDialog tap(Fragment settings, int group, int child) {
        ExpandableListView list = settings.getView().findViewById(R.id.expandableListView);
        list.expandGroup(group);
        // A child's flat position depends on which groups are expanded, so the group is expanded
        // first and then its packed group/child position is converted; the child index is passed
        // as the row id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        // Lets posted UI work run so the dialog opened by the click exists before it is fetched.
        idle();
        return latestDialog();
    }

    /**
     * Flattens every field of each entry, id included, in list order. Equal strings before and
     * after restore then mean the same values, ids and order came back.
     */
    private static String describe(List<Model> models) {
        List<String> rows = new ArrayList<>();
        for (Model m : models) {
            rows.add(m.getType() + "|" + m.getName() + "|" + m.getPassword() + "|" + m.getVisiblePassword() + "|"
                    + m.getSubPassword() + "|" + m.getVisibleSubPassword() + "|" + m.getDescription() + "|"
                    + m.getAccountNumber() + "|" + m.getCardNumber() + "|" + m.getOwner() + "|" + m.getUrl() + "|" + m.getId());
        }
        return rows.toString();
    }

    @Test
    public void masterKeyChangesOnlyWithTheCurrentKeyAndANewKey() throws Exception {
        // Tab 3 is settings, and group 0 child 0 opens the change-key dialog.
        AlertDialog dialog = tap(showTab(mainScreen(), 3), 0, 0);
        type(dialog, R.id.tfCurrentMasterKey, "wrong");
        type(dialog, R.id.tfNewMasterKey, "fresh");
        press(dialog, BUTTON_POSITIVE);
        assertEquals(string(R.string.masterkey_error_message), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.tfCurrentMasterKey, "key");
        // The current key is right but the new key is blank: the input toast shows, the stored key
        // is unchanged and the dialog stays open.
        type(dialog, R.id.tfNewMasterKey, " ");
        press(dialog, BUTTON_POSITIVE);
        assertEquals(string(R.string.masterkey_input_message), ShadowToast.getTextOfLatestToast());
        assertEquals(new AES256Util().aesEncode("key"), sql.selectMasterKey());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.tfNewMasterKey, "fresh");
        press(dialog, BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Relaunching login checks that the change took effect: the old key fails and the new one
        // starts the main screen.
        LoginActivity login = launch();
        assertNull(login(login, "key"));
        assertNotNull(login(login, "fresh"));
    }

    @Test
    public void backupSharesEncryptedEntriesThatRestoreBringsBack() throws Exception {
        MainActivity main = mainScreen();
        // Three entries of types 0, 2 and 1, with different fields left null, check that every
        // column and every null survives the backup and restore.
        sql.insertModel(0, "mail", null, "pw", "p*", "sub", "s**", "web", null, null, "https://mail", "me");
        sql.insertModel(2, "visa", "ann", "1234", "12**", "", "", "card", null, "4111", null, null);
        sql.insertModel(1, "city", "bob", "9876", "9876", "x", "x", "bank", "001", null, null, null);
        String before = describe(sql.selectModelList(-1));
        Fragment settings = showTab(main, 3);

        tap(settings, 1, 0);
        // Backup shares its text through a chooser wrapping an ACTION_SEND intent. Its subject is
        // the backup title, an underscore and today's date in yyyyMMdd form.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(string(R.string.backup_data_title) + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        String backup = send.getStringExtra(Intent.EXTRA_TEXT);
        // The site name must not appear in plain text, which shows the backup body is encoded.
        assertFalse(backup.contains("mail"));

        // Entries are cleared first, so restore must rebuild them from the shared text alone.
        sql.deleteModelAll();
        AlertDialog restore = tap(settings, 1, 1);
        // Text that is not a backup shows the restore error toast, keeps the dialog open and adds
        // nothing.
        type(restore, R.id.tfRestoreData, "not a backup");
        press(restore, BUTTON_POSITIVE);
        assertEquals(string(R.string.restore_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isShowing());
        assertTrue(sql.selectModelList(-1).isEmpty());

        type(restore, R.id.tfRestoreData, backup);
        press(restore, BUTTON_POSITIVE);
        assertFalse(restore.isShowing());
        assertEquals(before, describe(sql.selectModelList(-1)));
        ListView websites = showTab(main, 0).getView().findViewById(R.id.lvWsContent);
        // Only the one entry inserted with type 0 is expected in the website list.
        assertEquals(1, websites.getCount());
    }

    @Test
    public void deleteAllAsksThenDeletesEveryEntryButKeepsTheMasterKey() throws Exception {
        MainActivity main = mainScreen();
        sql.insertModel(0, "mail", null, "pw", "pw", "", "", "", null, null, "url", "me");
        sql.insertModel(1, "city", "bob", "9876", "9876", "", "", "", "001", null, null, null);
        Fragment settings = showTab(main, 3);

        // The negative button cancels and leaves both entries. The positive button then deletes
        // them all, while the master key stays stored.
        press(tap(settings, 2, 0), BUTTON_NEGATIVE);
        assertEquals(2, sql.selectModelList(-1).size());
        press(tap(settings, 2, 0), BUTTON_POSITIVE);
        assertTrue(sql.selectModelList(-1).isEmpty());
        assertEquals(new AES256Util().aesEncode("key"), sql.selectMasterKey());
    }
}
