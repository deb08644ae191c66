/*
 * Shows a form for adding, editing or only viewing one bank entry, and saves the result to the
 * database through SQLHandler. newInstance puts the model and the mode in the arguments and keeps
 * the list adapter in a field. onCreateDialog reads them back, fills the fields and chooses the
 * buttons. onResume then puts its own listener on the positive button, so saving runs before the
 * dialog is dismissed. Text watchers copy each password field into a paired TextView, and that
 * TextView's text is saved as the visible form of the password.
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

public class BankDialog extends DialogFragment {
  /**
   * Set only by newInstance, so it is null when the system recreates the fragment with its
   * no-argument constructor.
   */
  private BankModelArrayAdapter adapter;

  /**
   * Entry being edited or viewed, or null when a new entry is being added.
   */
  private Model model;

  /**
   * Derived from model in onCreateDialog: true only when no model was passed.
   */
  private boolean isNew;

  /**
   * When true, no positive button is created and onResume skips the save listener.
   */
  private boolean isView;

  /**
   * A null model opens the dialog for a new entry. isView true makes an existing entry read-only.
   * The adapter holds the activity, so it stays out of the Bundle, which the system parcels.
   */
  public static BankDialog newInstance(BankModelArrayAdapter adapter, Model model, boolean isView) {
    BankDialog dialog = new BankDialog();
    Bundle args = new Bundle();
    dialog.adapter = adapter;
    args.putSerializable("model", model);
    args.putBoolean("isView", isView);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // State is read back from the arguments each time the dialog is built, so it survives
    // recreation through the Bundle.
    model = (Model)getArguments().getSerializable("model");
    isView = getArguments().getBoolean("isView");
    if (model != null) {
      isNew = false;
    } else {
      isNew = true;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // ﾘｿｰｽ
    View view = getActivity().getLayoutInflater().inflate(R.layout.bank_dialog, null);

    // 銀行情報ﾊﾟｽﾜｰﾄﾞ表示ﾎﾞﾀﾝ
    ImageButton dBtnPasswordHide = view.findViewById(R.id.ibtnBkHidePassword);
    // In read-only mode the button is removed, so a PasswordHideDialog can't be opened for this
    // field.
    if (isView) {
      dBtnPasswordHide.setVisibility(View.GONE);
    } else {
      dBtnPasswordHide.setOnClickListener(new OnPasswordHideCharClickListener(view));
    }

    // ｻﾌﾞﾊﾟｽﾜｰﾄﾞ表示ﾎﾞﾀﾝ
    ImageButton dBtnSubPasswordHide = view.findViewById(R.id.ibtnBkHideSubPassword);
    if (isView) {
      dBtnSubPasswordHide.setVisibility(View.GONE);
    } else {
      dBtnSubPasswordHide.setOnClickListener(new OnSubPasswordHideCharClickListener(view));
    }

    // ﾊﾟｽﾜｰﾄﾞ入力ﾌｨｰﾙﾄﾞ
    EditText dTfPassword = view.findViewById(R.id.tfBkPassword);
    TextView dTvVisiblePassword = view.findViewById(R.id.tvBkVisiblePassword);
    // The watcher is attached before the stored values are loaded below, so loading them also
    // fires it.
    dTfPassword.addTextChangedListener(new PasswordTextWatcher(dTfPassword, dTvVisiblePassword));

    // ｻﾌﾞﾊﾟｽﾜｰﾄﾞ入力ﾌｨｰﾙﾄﾞ
    EditText dTfSubPassword = view.findViewById(R.id.tfBkSubPassword);
    TextView dTvVisibleSubPassword = view.findViewById(R.id.tvBkVisibleSubPassword);
    dTfSubPassword.addTextChangedListener(new SubPasswordTextWatcher(dTfSubPassword,
        dTvVisibleSubPassword));

    if (!isNew) {
      // 銀行名(ﾌｨｰﾙﾄﾞ名:tfBkBankName)
      EditText dTfBankName = view.findViewById(R.id.tfBkBankName);
      dTfBankName.setText(model.getName());

      // 口座番号(ﾌｨｰﾙﾄﾞ名:tfBkAccountNumber)
      EditText dTfAccountNumber = view.findViewById(R.id.tfBkAccountNumber);
      dTfAccountNumber.setText(model.getAccountNumber());

      // 名前(ﾌｨｰﾙﾄﾞ名:tfBkOwner)
      EditText dTfOwner = view.findViewById(R.id.tfBkOwner);
      dTfOwner.setText(model.getOwner());

      // ﾊﾟｽﾜｰﾄﾞ(ﾌｨｰﾙﾄﾞ名:tfBkPassword)
      dTfPassword.setText(model.getPassword());
      // Must follow the password setText: that call fires the watcher, which copies the full
      // password into this view, and this line puts back the stored visible form.
      dTvVisiblePassword.setText(model.getVisiblePassword());

      // ｻﾌﾞﾊﾟｽﾜｰﾄﾞ(ﾌｨｰﾙﾄﾞ名:tfBkSubPassword)
      dTfSubPassword.setText(model.getSubPassword());
      // Same order as for the main password, for the same reason.
      dTvVisibleSubPassword.setText(model.getVisibleSubPassword());

      // 説明(ﾌｨｰﾙﾄﾞ名:tfBkDescription)
      EditText dTfDescription = view.findViewById(R.id.tfBkDescription);
      dTfDescription.setText(model.getDescription());

      if (isView) {
        // Touching the fields no longer starts editing, and the loaded text stays shown.
        dTfBankName.setFocusableInTouchMode(false);
        dTfAccountNumber.setFocusableInTouchMode(false);
        dTfOwner.setFocusableInTouchMode(false);
        dTfPassword.setFocusableInTouchMode(false);
        dTfSubPassword.setFocusableInTouchMode(false);
        dTfDescription.setFocusableInTouchMode(false);

        // trim() makes whitespace-only text count as blank here, so a name of three spaces is also
        // replaced by one space.
        if (dTfBankName.getText().toString().trim().equals("")) {
          dTfBankName.setText(" ");
        }
        if (dTfAccountNumber.getText().toString().trim().equals("")) {
          dTfAccountNumber.setText(" ");
        }
        if (dTfOwner.getText().toString().trim().equals("")) {
          dTfOwner.setText(" ");
        }
        // Because the watcher is attached, setting the password to a space also sets the visible
        // password view to that space.
        if (dTfPassword.getText().toString().trim().equals("")) {
          dTfPassword.setText(" ");
        }
        if (dTfSubPassword.getText().toString().trim().equals("")) {
          dTfSubPassword.setText(" ");
        }
        if (dTfDescription.getText().toString().trim().equals("")) {
          dTfDescription.setText(" ");
        }
      } else {
        // OKﾎﾞﾀﾝ(更新)
        builder.setPositiveButton(R.string.ok_modify, null);
      }
    } else {
      // OKﾎﾞﾀﾝ(新規)
      builder.setPositiveButton(R.string.ok_new, null);
    }

    // ｷｬﾝｾﾙﾎﾞﾀﾝ
    builder.setNegativeButton(R.string.cancel, null);

    // ﾃﾞｨｱﾛｸﾞﾋﾞﾙﾀﾞｰ
    builder.setView(view);

    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    // AlertDialog creates its buttons only when it is shown, which has happened by the time
    // onResume runs.
    final AlertDialog dialog = (AlertDialog)getDialog();

    // Read-only mode has no positive button, so getButton would return null there.
    if (!isView) {
      // OKﾎﾞﾀﾝ(更新/新規)のclickListenerを設定
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // SQLﾊﾝﾄﾞﾗ
          SQLHandler handler = SQLHandler.getInstance();

          // 画面値
          String name = ((TextView)dialog.findViewById(R.id.tfBkBankName)).getText().toString();
          String owner = ((TextView)dialog.findViewById(R.id.tfBkOwner)).getText().toString();
          String password = ((TextView)dialog.findViewById(R.id.tfBkPassword)).getText().toString();
          String visiblePassword = ((TextView)dialog.findViewById(R.id.tvBkVisiblePassword)).getText().toString();
          String subPassword = ((TextView)dialog.findViewById(R.id.tfBkSubPassword)).getText().toString();
          String visibleSubPassword = ((TextView)dialog.findViewById(R.id.tvBkVisibleSubPassword)).getText().toString();
          String description = ((TextView)dialog.findViewById(R.id.tfBkDescription)).getText().toString();
          String accountNumber = ((TextView)dialog.findViewById(R.id.tfBkAccountNumber)).getText().toString();

          // Folder type 1 is the same value BankFragment uses to load the bank list, so the new
          // row appears there.
          if (isNew) {
            // 新規
            String guid = handler.insertModel(
                1,
                name, owner, password, visiblePassword, subPassword, visibleSubPassword, description,
                accountNumber,
                null, null, null
            );

            // The guid returned by insertModel ties this in-memory entry to its database row.
            // Model takes its arguments in a different order from insertModel: owner comes after
            // accountNumber and a null.
            Model mdl = new Model(
                guid, 1,
                name, password, visiblePassword, subPassword, visibleSubPassword, description, accountNumber,
                null, owner, null, null
            );

            // ﾘｽﾄに新規のﾃﾞｰﾀを追加
            if (adapter != null) {
              adapter.getItems().add(mdl);
            }
          } else {
            // 更新
            model.setName(name);
            model.setOwner(owner);
            model.setPassword(password);
            model.setVisiblePassword(visiblePassword);
            model.setSubPassword(subPassword);
            model.setVisibleSubPassword(visibleSubPassword);
            model.setDescription(description);
            model.setAccountNumber(accountNumber);
            handler.updateModel(
                model.getGuid(),
                name, owner, password, visiblePassword, subPassword, visibleSubPassword, description, accountNumber,
                null, null, null);
          }

          // A dialog that the system restored after recreating the activity has no adapter; its
          // list reads the entry from the database when the bank tab is shown again.
          if (adapter != null) {
            // 名前の昇順でｿｰﾄ
            Collections.sort(adapter.getItems(), new CompareNameAsc());

            // The list is sorted before notifying, so rows redraw in their new order. For example,
            // adding B to [A, C] appends it as [A, C, B], and the sort gives [A, B, C].
            adapter.notifyDataSetChanged();
          }

          // Runs only after the database call and the list update, whether the entry was inserted
          // or updated.
          dismiss();
        }
      });
    }
    // キャンセルボタン押下時
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ﾀﾞｲｱﾛｸﾞ(銀行情報登録画面)を閉じる
        dismiss();
      }
    });
  }

  /**
   * Opens PasswordHideDialog for the main password, or shows a warning when the field is blank.
   * The root view is kept so that both views are looked up when the button is clicked.
   */
  private class OnPasswordHideCharClickListener implements View.OnClickListener {
    private View view;

    public OnPasswordHideCharClickListener(View view) {
      this.view = view;
    }

    @Override
    public void onClick(View v) {
      EditText dTfPassword = view.findViewById(R.id.tfBkPassword);
      TextView dTvVisiblePassword = view.findViewById(R.id.tvBkVisiblePassword);

      // ﾊﾟｽﾜｰﾄﾞの入力ﾁｪｯｸ
      if (dTfPassword.getText().toString().trim().equals("")) {
        // 入力なし:警告のﾄｰｽﾄ
        String message = getActivity().getString(R.string.input_password_message);
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      } else {
        // 入力あり：ﾊﾟｽﾜｰﾄﾞ表示制限ﾀﾞｲｱﾛｸﾞ表示
        PasswordHideDialog dialog = PasswordHideDialog.newInstance();
        // Both the input field and its visible copy are passed on, so the new dialog works with
        // the same views as this form.
        dialog.setReferenceObject(dTfPassword, dTvVisiblePassword);
        // Uses the activity's android.app fragment manager, the one that matches
        // PasswordHideDialog.show here.
        dialog.show(getActivity().getFragmentManager(), "");
      }
    }
  }

  /**
   * Same flow as the main password listener, but for the sub password fields and with its own
   * warning message.
   */
  private class OnSubPasswordHideCharClickListener implements View.OnClickListener {
    private View view;

    public OnSubPasswordHideCharClickListener(View view) {
      this.view = view;
    }

    @Override
    public void onClick(View v) {
      EditText dTfSubPassword = view.findViewById(R.id.tfBkSubPassword);
      TextView dTvVisibleSubPassword = view.findViewById(R.id.tvBkVisibleSubPassword);

      // ﾊﾟｽﾜｰﾄﾞの入力ﾁｪｯｸ
      if (dTfSubPassword.getText().toString().trim().equals("")) {
        // 入力なし:警告のﾄｰｽﾄ
        String message = getActivity().getString(R.string.input_subpassword_message);
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      } else {
        // 入力あり：ﾊﾟｽﾜｰﾄﾞ表示制限ﾀﾞｲｱﾛｸﾞ表示
        PasswordHideDialog dialog = PasswordHideDialog.newInstance();
        dialog.setReferenceObject(dTfSubPassword, dTvVisibleSubPassword);
        dialog.show(getActivity().getFragmentManager(), "");
      }
    }
  }

  /**
   * Keeps the visible password view equal to the whole field text after every change, including
   * changes made with setText.
   */
  private class PasswordTextWatcher implements TextWatcher {
    private EditText tfPassword;

    private TextView tvPassword;

    public PasswordTextWatcher(EditText tfPassword, TextView tvPassword) {
      this.tfPassword = tfPassword;
      this.tvPassword = tvPassword;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The full text is copied from the field, not just the changed range given in the arguments.
      String str = tfPassword.getText().toString();
      tvPassword.setText(str);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
  }

  /**
   * Same mirroring as PasswordTextWatcher, for the sub password pair.
   */
  private class SubPasswordTextWatcher implements TextWatcher {
    private EditText tfSubPassword;

    private TextView tvSubPassword;

    public SubPasswordTextWatcher(EditText tfSubPassword, TextView tvSubPassword) {
      this.tfSubPassword = tfSubPassword;
      this.tvSubPassword = tvSubPassword;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String str = tfSubPassword.getText().toString();
      tvSubPassword.setText(str);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
  }
}
