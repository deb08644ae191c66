package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.util.AES256Util;

/**
 * Changes the master key: the current key must match the stored one and the new key must not be
 * blank; otherwise a message shows and nothing changes.
 */
public class MasterKeyChangeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.masterkey_change);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.masterkey_change_dialog, null));
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /** The button exists only once the dialog shows; its own listener keeps the dialog open on a refusal. */
    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentKey = ((EditText) dialog.findViewById(R.id.tfCurrentMasterKey)).getText().toString();
                String newKey = ((EditText) dialog.findViewById(R.id.tfNewMasterKey)).getText().toString();
                SQLHandler sql = SQLHandler.getInstance();
                int message = R.string.masterkey_error_message;
                try {
                    AES256Util aes = new AES256Util();
                    String orgMasterKey = aes.aesEncode(currentKey);
                    if (orgMasterKey.equals(sql.selectMasterKey())) {
                        // updateMasterKey refuses a blank key, so only a key with text is encoded.
                        String encoded = newKey.trim().equals("") ? newKey : aes.aesEncode(newKey);
                        if (sql.updateMasterKey(orgMasterKey, encoded)) {
                            dismiss();
                            return;
                        }
                        message = R.string.masterkey_input_message;
                    }
                } catch (Exception e) {
                    // Only encoding throws, before message changes, so it stays masterkey_error_message.
                }
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
