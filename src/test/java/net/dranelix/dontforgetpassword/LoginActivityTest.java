/*
 * Drives the login activity and the main screen under Robolectric through the shared AppDriver
 * helpers. It checks how the master key is stored on first start, login with a right and a wrong
 * key, the show-key checkbox, full initialization and the main screen's four tabs. Each test
 * builds its own state through launch, firstStart or mainScreen. Stored keys are compared in
 * AES256Util-encoded form, because that is what selectMasterKey returns.
 */
package net.dranelix.dontforgetpassword;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.dranelix.dontforgetpassword.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.util.AES256Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: first start, login, show password, initialize, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstStartStoresTheEncodedKeyAndRefusesABlankOne() throws Exception {
        launch();
        AlertDialog dialog = latestDialog();
        // Two spaces count as blank, so the key is refused with the input toast, the dialog stays
        // open and nothing is stored.
        type(dialog, R.id.tfMasterKey, "  ");
        press(dialog, BUTTON_POSITIVE);
        assertEquals(string(R.string.masterkey_input_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(SQLHandler.getInstance().selectMasterKey());

        type(dialog, R.id.tfMasterKey, "secret");
        press(dialog, BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(new AES256Util().aesEncode("secret"), SQLHandler.getInstance().selectMasterKey());

        // A second launch with a key already stored must not create a dialog, so the latest dialog
        // is still the first one.
        launch();
        assertSame("a stored key opens no dialog", dialog, latestDialog());
    }

    @Test
    public void onlyTheRightKeyOpensTheMainScreen() throws Exception {
        LoginActivity login = firstStart("secret");
        // A key that differs only in case is wrong. login returns null when no activity was
        // started, and the login screen stays open.
        assertNull(login(login, "Secret"));
        assertEquals(string(R.string.masterkey_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        Intent main = login(login, "secret");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void showCheckBoxShowsAndHidesTheTypedKey() throws Exception {
        LoginActivity login = firstStart("secret");
        EditText tfPassword = login.findViewById(R.id.tfPassword);
        // The first click reveals the typed key and the second click masks it again.
        login.findViewById(R.id.cbShow).performClick();
        assertTrue(tfPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.cbShow).performClick();
        assertTrue(tfPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void initializationDeletesEverythingAndStartsAfresh() throws Exception {
        LoginActivity login = firstStart("secret");
        SQLHandler sql = SQLHandler.getInstance();
        // One stored entry shows that initialization empties the entries as well as the key; the
        // -1 argument is used throughout these tests to read every entry.
        sql.insertModel(0, "site", null, "pw", "pw", "", "", "", null, null, "url", "me");

        login.findViewById(R.id.btnInitialization).performClick();
        press(latestDialog(), BUTTON_POSITIVE);
        assertNull(sql.selectMasterKey());
        assertTrue(sql.selectModelList(-1).isEmpty());

        // Initialization restarts with FLAG_ACTIVITY_CLEAR_TASK so no earlier screen remains
        // behind it. Starting that intent with no key stored brings back the first-start dialog.
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        start(restart);
        assertNotNull("the master key dialog opens again", latestDialog().findViewById(R.id.tfMasterKey));
    }

    @Test
    public void mainScreenHasFourTabsThatReadTheDatabaseWhenShown() throws Exception {
        MainActivity main = mainScreen();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Titles and fragment classes are listed in tab order, so index i pairs them with tab i.
        int[] titles = {R.string.tab_website, R.string.tab_creditcard, R.string.tab_bank, R.string.tab_setting};
        Class<?>[] fragments = {WebSiteFragment.class, CreditCardFragment.class, BankFragment.class, SettingFragment.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(string(titles[i]), tabs.getTabAt(i).getText());
            assertEquals(fragments[i], showTab(main, i).getClass());
        }

        // The entry is inserted after the website tab was already shown. A count of 1 therefore
        // shows that the list is reloaded from the database each time the tab is shown.
        SQLHandler.getInstance().insertModel(0, "site", null, "pw", "pw", "", "", "", null, null, "url", "me");
        ListView list = showTab(main, 0).getView().findViewById(R.id.lvWsContent);
        assertEquals(1, list.getAdapter().getCount());
    }
}
