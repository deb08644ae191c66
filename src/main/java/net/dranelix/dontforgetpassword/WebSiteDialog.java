/*
 * Shows one website entry in a dialog that adds a new entry, edits an existing one, or shows it
 * read-only, and writes the result to the database and to the list of the adapter that opened it.
 * newInstance puts the entry and the read-only flag in the arguments. onCreateDialog reads them
 * back, treats a null entry as a new one, and fills the layout. onResume then attaches the save
 * and cancel handlers to the buttons of the shown dialog. Two text watchers copy each password
 * field into its visible label while typing. Two button listeners open PasswordHideDialog over a
 * password field and its label.
 */
package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;

public class WebSiteDialog extends DialogFragment {
    private WebSiteModelArrayAdapter adapter;
    private Model model;
    /**
     * isNew is derived in onCreateDialog from whether the argument entry is null; isView comes
     * straight from the arguments.
     */
    private boolean isNew;
    private boolean isView;

    /**
     * Pass a null model to open an empty form for a new entry; isView true gives a read-only
     * dialog with no save button.
     */
    public static WebSiteDialog newInstance(WebSiteModelArrayAdapter adapter, Model model, boolean isView) {
        WebSiteDialog fragment = new WebSiteDialog();
        Bundle bundle = new Bundle();
        // The dialog adds to and re-sorts the list the adapter came from. The adapter holds the
        // activity, so it stays out of the arguments, which the system parcels.
        fragment.adapter = adapter;
        bundle.putSerializable("model", model);
        bundle.putBoolean("isView", isView);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the arguments here rather than keeping fields from newInstance lets a dialog
        // recreated by the system get its entry and mode back.
        model = (Model) getArguments().getSerializable("model");
        isView = getArguments().getBoolean("isView");

        if (model != null) {
            isNew = false;
        } else {
            isNew = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.website_dialog, null);

        ImageButton btnHidePassword = view.findViewById(R.id.ibtnWsHidePassword);
        // In read-only mode both hide buttons are removed; otherwise each one opens
        // PasswordHideDialog for its own field.
        if (isView) {
            btnHidePassword.setVisibility(View.GONE);
        } else {
            btnHidePassword.setOnClickListener(new OnPasswordHideCharClickListener(view));
        }


        ImageButton btnHideSubPassword = view.findViewById(R.id.ibtnWsHideSubPassword);
        if (isView) {
            btnHideSubPassword.setVisibility(View.GONE);
        } else {
            btnHideSubPassword.setOnClickListener(new OnSubPasswordHideCharClickListener(view));
        }

        EditText tfPassword = view.findViewById(R.id.tfWsPassword);
        TextView tvPassword = view.findViewById(R.id.tvWsVisiblePassword);
        // The watcher copies the password field into the label on every change, including the
        // setText calls made below.
        tfPassword.addTextChangedListener(new PasswordTextWatcher(tfPassword, tvPassword));

        EditText tfSubPassword = view.findViewById(R.id.tfWsSubPassword);
        TextView tvSubPassword = view.findViewById(R.id.tvWsVisibleSubPassword);
        tfSubPassword.addTextChangedListener(new SubPasswordTextWatcher(tfSubPassword, tvSubPassword));

        if (!isNew) {
            EditText tfSiteName = view.findViewById(R.id.tfWsSiteName);
            tfSiteName.setText(model.getName());
            EditText tfUrl = view.findViewById(R.id.tfWsUrl);
            tfUrl.setText(model.getUrl());
            EditText tfId = view.findViewById(R.id.tfWsId);
            tfId.setText(model.getId());
            tfPassword.setText(model.getPassword());
            // Order matters here. Setting the password above fired the watcher and copied the raw
            // password into the label, so the stored visible password must be set after it. The
            // same holds for the sub-password pair below.
            tvPassword.setText(model.getVisiblePassword());
            tfSubPassword.setText(model.getSubPassword());
            tvSubPassword.setText(model.getVisibleSubPassword());
            EditText tfDescription = view.findViewById(R.id.tfWsDescription);
            tfDescription.setText(model.getDescription());
            // Read-only fields stay on screen but cannot take focus by touch, so they cannot be
            // edited.
            if (isView) {
                tfSiteName.setFocusableInTouchMode(false);
                tfUrl.setFocusableInTouchMode(false);
                tfId.setFocusableInTouchMode(false);
                tfPassword.setFocusableInTouchMode(false);
                tfSubPassword.setFocusableInTouchMode(false);
                tfDescription.setFocusableInTouchMode(false);
                // empty fields get a single space
                if (tfSiteName.getText().toString().trim().equals("")) {
                    tfSiteName.setText(" ");
                }
                if (tfUrl.getText().toString().trim().equals("")) {
                    tfUrl.setText(" ");
                }
                if (tfId.getText().toString().trim().equals("")) {
                    tfId.setText(" ");
                }
                // Setting a space in a password field also fires its watcher, so the label under
                // it becomes a space too.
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
                // The positive button gets a null listener here. Its real handler is attached in
                // onResume, because getButton only returns the buttons of a dialog that has been
                // shown.
                builder.setPositiveButton(R.string.ok_modify, null);
            }
        } else {
            // A new entry gets the add label on the positive button; an existing entry opened for
            // editing gets the modify label.
            builder.setPositiveButton(R.string.ok_new, null);
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog dialog = (AlertDialog)getDialog();
        // No positive button was set in read-only mode, so the save handler is only attached when
        // adding or editing.
        if (!isView) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLHandler sqlHandler = SQLHandler.getInstance();
                    // Every field is read as a plain string from the dialog's view; an empty field
                    // gives an empty string, not null.
                    String name = ((TextView) dialog.findViewById(R.id.tfWsSiteName)).getText().toString();
                    String password = ((TextView) dialog.findViewById(R.id.tfWsPassword)).getText().toString();
                    String visiblePassword = ((TextView) dialog.findViewById(R.id.tvWsVisiblePassword)).getText().toString();
                    String subPassword = ((TextView) dialog.findViewById(R.id.tfWsSubPassword)).getText().toString();
                    String visibleSubPassword = ((TextView) dialog.findViewById(R.id.tvWsVisibleSubPassword)).getText().toString();
                    String description = ((TextView) dialog.findViewById(R.id.tfWsDescription)).getText().toString();
                    String url = ((TextView) dialog.findViewById(R.id.tfWsUrl)).getText().toString();
                    String id = ((TextView) dialog.findViewById(R.id.tfWsId)).getText().toString();
                    if (isNew) {
                        // Code 0 is the same code WebSiteFragment loads its list with. The
                        // returned guid becomes the key of the new in-memory entry, so a later
                        // edit or delete reaches the same database row.
                        String guid = sqlHandler.insertModel(0, name, null, password, visiblePassword,
                                subPassword, visibleSubPassword, description, null, null, url, id);
                        Model tmpModel = new Model(guid, 0, name, password, visiblePassword,
                                subPassword, visibleSubPassword, description, null, null, null, url, id);
                        if (adapter != null) {
                            adapter.getItems().add(tmpModel);
                        }
                    } else {
                        // The entry read back from the arguments gets the new values, and the
                        // database row is then updated by that entry's guid.
                        model.setName(name);
                        model.setPassword(password);
                        model.setVisiblePassword(visiblePassword);
                        model.setSubPassword(subPassword);
                        model.setVisibleSubPassword(visibleSubPassword);
                        model.setDescription(description);
                        model.setUrl(url);
                        model.setId(id);
                        sqlHandler.updateModel(model.getGuid(), name, null, password, visiblePassword,
                                subPassword, visibleSubPassword, description, null, null, url, id);
                    }
                    // After an add or an edit the list is re-sorted by name before the rows are
                    // redrawn. A dialog that the system restored after recreating the activity
                    // has no adapter; its list reads the entry from the database when shown again.
                    if (adapter != null) {
                        Collections.sort(adapter.getItems(), new CompareNameAsc());
                        adapter.notifyDataSetChanged();
                    }
                    // dismiss is called explicitly because replacing the button's listener removes
                    // the dialog's own dismiss on click. Without it, the dialog would stay open
                    // after saving.
                    dismiss();
                }
            });
        }
        // The cancel button is given the same explicit dismiss.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Mirrors the password field into its label on every edit, so any typing replaces the label's
     * text with the full field text.
     */
    private class PasswordTextWatcher implements TextWatcher {
        private EditText tfPassword;
        private TextView tvPassword;

        public PasswordTextWatcher(EditText tfPassword, TextView tvPassword) {
            this.tfPassword = tfPassword;
            this.tvPassword = tvPassword;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvPassword.setText(tfPassword.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Does the same mirroring for the sub-password field and its label.
     */
    private class SubPasswordTextWatcher implements TextWatcher {
        private EditText tfSubPassword;
        private TextView tvSubPassword;

        public SubPasswordTextWatcher(EditText tfSubPassword, TextView tvSubPassword) {
            this.tfSubPassword = tfSubPassword;
            this.tvSubPassword = tvSubPassword;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvSubPassword.setText(tfSubPassword.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class OnPasswordHideCharClickListener implements View.OnClickListener {
        private View view;

        public OnPasswordHideCharClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            EditText editPassword = view.findViewById(R.id.tfWsPassword);
            TextView viewPassword = view.findViewById(R.id.tvWsVisiblePassword);
            // A blank or whitespace-only password shows a short centered toast instead of opening
            // PasswordHideDialog.
            if (editPassword.getText().toString().trim().equals("")) {
                String message = getActivity().getString(R.string.input_password_message);
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PasswordHideDialog passwordHideDialog = PasswordHideDialog.newInstance();
                // PasswordHideDialog is given both the field and its label to work on.
                passwordHideDialog.setReferenceObject(editPassword, viewPassword);
                passwordHideDialog.show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Works like the password listener, but for the sub-password field and its label, and with its
     * own empty-field message.
     */
    private class OnSubPasswordHideCharClickListener implements View.OnClickListener {
        private View view;

        public OnSubPasswordHideCharClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            EditText editSubPassword = view.findViewById(R.id.tfWsSubPassword);
            TextView viewSubPassword = view.findViewById(R.id.tvWsVisibleSubPassword);
            if (editSubPassword.getText().toString().trim().equals("")) {
                String message = getActivity().getString(R.string.input_subpassword_message);
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PasswordHideDialog passwordHideDialog = PasswordHideDialog.newInstance();
                passwordHideDialog.setReferenceObject(editSubPassword, viewSubPassword);
                passwordHideDialog.show(getActivity().getFragmentManager(), "");
            }
        }
    }
}
