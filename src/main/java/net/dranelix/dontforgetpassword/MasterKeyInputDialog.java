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
 * Shown by LoginActivity while no master key is stored. The key is stored encoded, as the login
 * compares it; a blank key is refused and the dialog stays open.
 */
public class MasterKeyInputDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a master key no login can succeed, so the dialog cannot be dismissed unanswered.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.masterkey_input_title);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.masterkey_input_dialog, null));
        builder.setPositiveButton(R.string.ok, null);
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
                String masterKey = ((EditText) dialog.findViewById(R.id.tfMasterKey)).getText().toString();
                int message = R.string.masterkey_input_message;
                try {
                    // insertMasterKey refuses a blank key, so only a key with text is encoded.
                    String encoded = masterKey.trim().equals("") ? masterKey : new AES256Util().aesEncode(masterKey);
                    if (SQLHandler.getInstance().insertMasterKey(encoded)) {
                        dismiss();
                        return;
                    }
                } catch (Exception e) {
                    message = R.string.masterkey_error_message;
                }
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
