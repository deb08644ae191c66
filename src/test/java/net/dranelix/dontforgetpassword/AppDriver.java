/*
 * Test helpers that run the real app under Robolectric. launch starts whatever activity the
 * launcher intent names, and each helper that clicks or starts something then drains the main
 * looper with idle, so dialogs, toasts and fragment transactions have happened before the test
 * checks state. firstStart, login and mainScreen chain these steps to reach the main screen with a
 * new master key, and showTab returns the fragment placed in the content frame.
 */
package net.dranelix.dontforgetpassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would, starting from the activity that the manifest launches. */
final class AppDriver {

    static void idle() {
        // Runs every task queued on the main looper; without it, work that a click or commit posts
        // would not yet be visible to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static LoginActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name an explicit component; for one without, getComponent returns null.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static AlertDialog latestDialog() {
        // Null when no dialog has been shown; the cast assumes the latest one is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(DialogInterface dialog, int id, String text) {
        ((TextView) ((AlertDialog) dialog).findViewById(id)).setText(text);
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** First start: the master key dialog takes the key. */
    static LoginActivity firstStart(String masterKey) throws Exception {
        LoginActivity login = launch();
        type(latestDialog(), R.id.tfMasterKey, masterKey);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        return login;
    }

    /** Types a key and presses login; the intent of the activity that started, or null. */
    static Intent login(LoginActivity login, String masterKey) {
        ((TextView) login.findViewById(R.id.tfPassword)).setText(masterKey);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the next started activity, not this one.
        return shadowOf(login).getNextStartedActivity();
    }

    static MainActivity mainScreen() throws Exception {
        // Sets the master key to "key" through the first start dialog, then logs in with the same
        // key and starts the activity that login launched.
        LoginActivity login = firstStart("key");
        return start(login(login, "key"));
    }

    static Fragment showTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        // Selecting the first tab while it is already selected fires only onTabReselected, which
        // does nothing, so the fragment placed by onCreate is returned.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }
}
