/*
 * Confirmation dialog whose yes button clears the stored entries through the shared SQLHandler
 * instance; the no button has no listener, so it only closes the dialog.
 */
package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.dranelix.dontforgetpassword.handler.SQLHandler;

/**
 * Asks, then deletes every entry; the master key stays.
 */
public class DeleteAllDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.etc_all_delete)
                .setMessage(R.string.delete_all_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only for the yes button; AlertDialog closes itself after the click
                        // whatever the delete does.
                        SQLHandler.getInstance().deleteModelAll();
                    }
                })
                .setNegativeButton(android.R.string.no, null);
        return builder.create();
    }
}
