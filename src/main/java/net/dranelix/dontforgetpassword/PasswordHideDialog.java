package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Lists the characters of a password so the user can pick which to hide. OK writes the password
 * into the paired visible TextView with each picked character replaced by MASK; cancel changes
 * nothing.
 */
public class PasswordHideDialog extends DialogFragment {
    private static final char MASK = '*';
    private EditText password;
    private TextView visiblePassword;

    public static PasswordHideDialog newInstance() {
        return new PasswordHideDialog();
    }

    public void setReferenceObject(EditText password, TextView visiblePassword) {
        this.password = password;
        this.visiblePassword = visiblePassword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores after recreating the activity has lost the fields it
        // edits, so it closes; the entry dialog, restored with it, can open it again.
        if (password == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String text = password.getText().toString();
        String visible = visiblePassword.getText().toString();
        CharSequence[] chars = new CharSequence[text.length()];
        final boolean[] hidden = new boolean[text.length()];
        for (int i = 0; i < text.length(); i++) {
            chars[i] = String.valueOf(text.charAt(i));
            // Characters already masked in the visible text start picked.
            hidden[i] = i < visible.length() && visible.charAt(i) == MASK;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.hide_password_title);
        builder.setMultiChoiceItems(chars, hidden, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                hidden[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder masked = new StringBuilder(text);
                for (int i = 0; i < hidden.length; i++) {
                    if (hidden[i]) {
                        masked.setCharAt(i, MASK);
                    }
                }
                visiblePassword.setText(masked.toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
