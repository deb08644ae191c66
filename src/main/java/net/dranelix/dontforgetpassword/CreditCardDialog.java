/*
 * Shows one credit-card entry in an AlertDialog in one of three modes. A null model means a new
 * entry, isView means read-only, and otherwise the entry is editable. onCreateDialog reads the
 * arguments, inflates the form, fills it from the model and chooses the buttons. onResume runs
 * after the dialog is shown and replaces the button handlers, so saving goes through SQLHandler
 * before the dialog closes. Saving inserts or updates the record, then adds to or re-sorts the
 * shared adapter list and redraws it. Each password field has a watcher that mirrors its text into
 * a companion TextView, and a button that hands both views to PasswordHideDialog.
 */
package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;

public class CreditCardDialog extends DialogFragment {

    /**
     * Entry being shown or edited, read from the arguments in onCreateDialog; null means a new
     * entry is being created.
     */
    private Model model;
    /**
     * Adapter to update after saving; only newInstance sets it, so it is null when the system
     * recreates the dialog.
     */
    private CreditCardModelArrayAdapter adapter;
    /**
     * Read-only mode: the hide buttons are removed, the fields cannot take touch focus, and there
     * is no save button.
     */
    private boolean isView;
    /**
     * Derived from whether model is null rather than stored in the arguments, so it is recomputed
     * on every onCreateDialog.
     */
    private boolean isNew;

    /** インスタンス生成 */
    public static CreditCardDialog newInstance(CreditCardModelArrayAdapter adapter, Model model, boolean isView) {
        CreditCardDialog dlg = new CreditCardDialog();
        Bundle args = new Bundle();
        // The adapter holds the activity, so it stays out of the arguments, which the system parcels.
        dlg.adapter = adapter;
        // The model goes into the arguments as a Serializable, so it and isView are available
        // again if the fragment is recreated; onCreateDialog casts it back.
        args.putSerializable("model", model);
        args.putBoolean("isView", isView);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read here rather than kept from newInstance, so a recreated fragment gets
        // the same values.
        model = (Model) getArguments().getSerializable("model");
        isView = getArguments().getBoolean("isView");
        if (model != null) {
            //詳細・編集時
            isNew = false;
        } else {
            //新規時
            isNew = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.creditcard_dialog, null);

        // In read-only mode both hide buttons are removed; otherwise each one opens
        // PasswordHideDialog for its own pair of field and mirror view.
        ImageButton ibtnHidePassword = dialogView.findViewById(R.id.ibtnCcHidePassword);
        if (isView) {
            ibtnHidePassword.setVisibility(View.GONE);
        } else {
            ibtnHidePassword.setOnClickListener(new OnPasswordHideCharClickListener(dialogView));
        }

        ImageButton ibtnHideSubPassword = dialogView.findViewById(R.id.ibtnCcHideSubPassword);
        if (isView) {
            ibtnHideSubPassword.setVisibility(View.GONE);
        } else {
            ibtnHideSubPassword.setOnClickListener(new OnSubPasswordHideCharClickListener(dialogView));
        }

        EditText tfPassword = dialogView.findViewById(R.id.tfCcPassword);
        TextView tvPassword = dialogView.findViewById(R.id.tvCcVisiblePassword);
        // The watchers are attached before the form is filled, so the setText calls below already
        // pass through them.
        tfPassword.addTextChangedListener(new PasswordTextWatcher(tfPassword, tvPassword));
        EditText tfSubPassword = dialogView.findViewById(R.id.tfCcSubPassword);
        TextView tvSubPassword = dialogView.findViewById(R.id.tvCcVisibleSubPassword);
        tfSubPassword.addTextChangedListener(new SubPasswordTextWatcher(tfSubPassword, tvSubPassword));

        if (!isNew) {
            //詳細・編集時のみ
            EditText tfCardName = dialogView.findViewById(R.id.tfCcCardName);
            tfCardName.setText(model.getName());
            EditText tfCardNumber = dialogView.findViewById(R.id.tfCcCardNumber);
            tfCardNumber.setText(model.getCardNumber());
            EditText tfOwner = dialogView.findViewById(R.id.tfCcOwner);
            tfOwner.setText(model.getOwner());
            // This setText fires PasswordTextWatcher, which copies the raw password into
            // tvPassword. The next line then replaces that copy with the stored visible text, so
            // the order matters. The sub-password pair works the same way.
            tfPassword.setText(model.getPassword());
            tvPassword.setText(model.getVisiblePassword());
            tfSubPassword.setText(model.getSubPassword());
            tvSubPassword.setText(model.getVisibleSubPassword());
            EditText tfDescription = dialogView.findViewById(R.id.tfCcDescription);
            tfDescription.setText(model.getDescription());
            if (isView) {
                // Turning off touch focus keeps the fields from being edited or raising the
                // keyboard while their text stays shown.
                tfCardName.setFocusableInTouchMode(false);
                tfCardNumber.setFocusableInTouchMode(false);
                tfOwner.setFocusableInTouchMode(false);
                tfPassword.setFocusableInTouchMode(false);
                tfSubPassword.setFocusableInTouchMode(false);
                tfDescription.setFocusableInTouchMode(false);

                // Empty or whitespace-only fields are given a single space, so they are not empty
                // and any layout hint stays hidden. Nothing is saved in this mode, so the spaces
                // never reach the database.
                if (tfCardName.getText().toString().trim().equals("")) {
                    tfCardName.setText(" ");
                }
                if (tfCardNumber.getText().toString().trim().equals("")) {
                    tfCardNumber.setText(" ");
                }
                if (tfOwner.getText().toString().trim().equals("")) {
                    tfOwner.setText(" ");
                }
                // Setting the space here also fires PasswordTextWatcher, so tvPassword becomes a
                // space as well; the same happens for the sub-password below.
                if (tfPassword.getText().toString().trim().equals("")) {
                    tfPassword.setText(" ");
                }
                if (tfSubPassword.getText().toString().trim().equals("")) {
                    tfSubPassword.setText(" ");
                }
                if (tfDescription.getText().toString().trim().equals("")) {
                    tfDescription.setText(" ");
                }
            } else {
                // The null listener is only a placeholder; onResume attaches the real save
                // handler. View mode gets no positive button at all.
                builder.setPositiveButton(R.string.ok_modify, null);
            }
        } else {
            //新規時のみ
            builder.setPositiveButton(R.string.ok_new, null);
        }

        // This handler is also replaced in onResume with an explicit dismiss.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getDialog returns the AlertDialog built in onCreateDialog; its buttons can be looked up
        // here because the dialog has already been shown.
        final AlertDialog dialog = (AlertDialog)getDialog();

        if (!isView) {
            // Setting the listener on the Button itself replaces the handler AlertDialog installs.
            // The dialog then closes only through the dismiss at the end, after the save.
            Button okBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLHandler sql = SQLHandler.getInstance();

                    // Values are taken exactly as typed, without trimming, and an untouched field
                    // yields an empty string. Each EditText is read through its TextView
                    // supertype.
                    String cardName = ((TextView)dialog.findViewById(R.id.tfCcCardName)).getText().toString();
                    String owner = ((TextView)dialog.findViewById(R.id.tfCcOwner)).getText().toString();
                    String password = ((TextView)dialog.findViewById(R.id.tfCcPassword)).getText().toString();
                    String visiblePassword = ((TextView)dialog.findViewById(R.id.tvCcVisiblePassword)).getText().toString();
                    String subPassword = ((TextView)dialog.findViewById(R.id.tfCcSubPassword)).getText().toString();
                    String visibleSubPassword = ((TextView)dialog.findViewById(R.id.tvCcVisibleSubPassword)).getText().toString();
                    String description = ((TextView)dialog.findViewById(R.id.tfCcDescription)).getText().toString();
                    String cardNumber = ((TextView)dialog.findViewById(R.id.tfCcCardNumber)).getText().toString();

                    // InsertあるいはUpdate
                    if(isNew) {
                        // insertModel returns the new record's guid. The in-memory Model needs it
                        // so that later edits and deletes from the list find the same row. Kind 2
                        // matches what CreditCardFragment passes to selectModelList. The two calls
                        // take owner at different argument positions.
                        String guid = sql.insertModel(2, cardName, owner, password, visiblePassword, subPassword,
                                visibleSubPassword, description, null, cardNumber, null, null);
                        Model m = new Model(guid, 2, cardName, password, visiblePassword, subPassword, visibleSubPassword,
                                description, null, cardNumber, owner, null, null);
                        if (adapter != null) {
                            adapter.getItems().add(m);
                        }
                    } else {
                        // The existing Model is updated in place first. Then the database row is
                        // rewritten by its guid with the same values.
                        model.setName(cardName);
                        model.setOwner(owner);
                        model.setPassword(password);
                        model.setVisiblePassword(visiblePassword);
                        model.setSubPassword(subPassword);
                        model.setVisibleSubPassword(visibleSubPassword);
                        model.setDescription(description);
                        model.setCardNumber(cardNumber);

                        sql.updateModel(model.getGuid(), cardName, owner, password, visiblePassword, subPassword,
                                visibleSubPassword, description, null, cardNumber, null, null);
                    }

                    // A dialog that the system restored after recreating the activity has no
                    // adapter; its list reads the entry from the database when shown again.
                    if (adapter != null) {
                        // After both insert and edit the list is re-sorted with CompareNameAsc,
                        // because either can change where an entry belongs, and then redrawn.
                        Collections.sort(adapter.getItems(), new CompareNameAsc());
                        adapter.notifyDataSetChanged();
                    }

                    // The dialog closes only here, after the database write has returned.
                    CreditCardDialog.this.dismiss();
                }
            });
        }

        // The cancel button gets the same explicit dismiss in every mode.
        Button cancelBtn = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardDialog.this.dismiss();
            }
        });
    }

    /** パスワード表示入力チェッカー */
    private class PasswordTextWatcher implements TextWatcher {
        /**
         * The typed field and the TextView that mirrors it.
         */
        private EditText tfPassword;
        private TextView tvPassword;
        public PasswordTextWatcher(EditText tfPassword, TextView tvPassword) {
            this.tfPassword = tfPassword;
            this.tvPassword = tvPassword;
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Copies the field's full current text on every change, so anything else placed in
            // tvPassword is overwritten by the next edit to the field.
            tvPassword.setText(tfPassword.getText().toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** パスワード表示ボタンクリックリスナ */
    private class OnPasswordHideCharClickListener implements View.OnClickListener {
        private View dialogView;
        public OnPasswordHideCharClickListener(View dialogView) {
            this.dialogView = dialogView;
        }
        @Override
        public void onClick(View v) {
            EditText tfPassword = this.dialogView.findViewById(R.id.tfCcPassword);
            TextView tvPassword = this.dialogView.findViewById(R.id.tvCcVisiblePassword);
            // Whitespace-only input counts as empty: a centered toast asks for a password instead
            // of opening PasswordHideDialog.
            if (tfPassword.getText().toString().trim().equals("")) {
                String message = getActivity().getString(R.string.input_password_message);
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PasswordHideDialog dlg = PasswordHideDialog.newInstance();
                // Both views are passed by reference, so PasswordHideDialog works on this dialog's
                // own widgets.
                dlg.setReferenceObject(tfPassword, tvPassword);
                dlg.show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /** パスワード表示入力チェッカー */
    private class SubPasswordTextWatcher implements TextWatcher {
        /**
         * Same pairing as PasswordTextWatcher, for the sub-password field and its mirror view.
         */
        private EditText tfSubPassword;
        private TextView tvSubPassword;
        public SubPasswordTextWatcher(EditText tfSubPassword, TextView tvSubPassword) {
            this.tfSubPassword = tfSubPassword;
            this.tvSubPassword = tvSubPassword;
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            tvSubPassword.setText(tfSubPassword.getText().toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** パスワード表示ボタンクリックリスナ */
    private class OnSubPasswordHideCharClickListener implements View.OnClickListener {
        private View dialogView;
        public OnSubPasswordHideCharClickListener(View dialogView) {
            this.dialogView = dialogView;
        }
        @Override
        public void onClick(View v) {
            EditText tfSubPassword = this.dialogView.findViewById(R.id.tfCcSubPassword);
            TextView tvSubPassword = this.dialogView.findViewById(R.id.tvCcVisibleSubPassword);
            // Same check as for the main password, with the sub-password message.
            if (tfSubPassword.getText().toString().trim().equals("")) {
                String message = getActivity().getString(R.string.input_subpassword_message);
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PasswordHideDialog dlg = PasswordHideDialog.newInstance();
                dlg.setReferenceObject(tfSubPassword, tvSubPassword);
                dlg.show(getActivity().getFragmentManager(), "");
            }
        }
    }
}
