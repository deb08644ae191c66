package net.dranelix.dontforgetpassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dranelix.dontforgetpassword.constant.CommonConstants;
import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;
import net.dranelix.dontforgetpassword.util.AES256Util;

/**
 * Restores a backup text made by SettingFragment: decodes it, cuts out the three sections by their
 * markers and inserts their entries. All sections are read before anything is inserted, so a text
 * that is not a backup shows a message and inserts nothing.
 */
public class RestoreDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.restore_name);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.restore_dialog, null));
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /** The button exists only once the dialog shows; its own listener keeps the dialog open on an error. */
    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String backup = ((EditText) dialog.findViewById(R.id.tfRestoreData)).getText().toString();
                try {
                    String orgValue = new AES256Util().aesDecode(backup.trim());
                    List<Model> models = new ArrayList<>();
                    models.addAll(readSection(orgValue, CommonConstants.WEB_START_STRING, CommonConstants.WEB_END_STRING));
                    models.addAll(readSection(orgValue, CommonConstants.CREDITCARD_START_STRING, CommonConstants.CREDITCARD_END_STRING));
                    models.addAll(readSection(orgValue, CommonConstants.BANK_START_STRING, CommonConstants.BANK_END_STRING));

                    SQLHandler sql = SQLHandler.getInstance();
                    SQLiteDatabase db = sql.getSqlOpenHelper().getWritableDatabase();
                    db.beginTransaction();
                    try {
                        for (Model model : models) {
                            sql.insertModel(db, model);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    dismiss();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(getActivity(), R.string.restore_error_message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /** The JSON list of models between start and end; throws when either marker is missing. */
    private List<Model> readSection(String text, String start, String end) throws IOException {
        String json = text.substring(text.indexOf(start) + start.length(), text.indexOf(end));
        return new ObjectMapper().readValue(json, new TypeReference<List<Model>>() {
        });
    }
}
