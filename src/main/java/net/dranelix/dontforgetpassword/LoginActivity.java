/*
 * Login screen and app start point for the database. onCreate opens the database, hands it to the
 * shared SQLHandler, and opens MasterKeyInputDialog when no master key is stored. Login encodes
 * the typed password with AES256Util and compares the result with the stored key; on a match it
 * starts MainActivity and closes itself. A checkbox toggles masking of the password field.
 * Initialization deletes every entry and the master key after a confirmation, then relaunches the
 * app in a fresh task.
 */
package net.dranelix.dontforgetpassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import net.dranelix.dontforgetpassword.handler.MySQLiteOpenHelper;
import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.util.AES256Util;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        CheckBox cbShow = this.findViewById(R.id.cbShow);
        cbShow.setOnCheckedChangeListener(new OnPasswordShowCheckedChangeListener(this));

        BootstrapButton btnLogin = this.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new OnLoginClickListener(this));

        BootstrapButton btnInitialization = this.findViewById(R.id.btnInitialization);
        btnInitialization.setOnClickListener(new OnInitializationClickListener(this));

        // Name and version come from resources. getWritableDatabase opens the database now, which
        // also runs any create or upgrade step before SQLHandler uses it.
        String dbName = getString(R.string.dbName);
        int dbVersion = this.getResources().getInteger(R.integer.dbVersion);
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext(), dbName, null, dbVersion);
        helper.getWritableDatabase();

        // init must run before any SQLHandler query, including selectMasterKey just below and the
        // dialogs and fragments that later call getInstance.
        SQLHandler sql = SQLHandler.getInstance(); //シングルトン
        sql.init(helper, getApplicationContext());

        String masterKey = sql.selectMasterKey();
        // A null key means none has been stored yet, so MasterKeyInputDialog is shown over the
        // login screen.
        if (masterKey == null) {
            //マスターキー未設定時のみ

            MasterKeyInputDialog dlg = new MasterKeyInputDialog();
            dlg.show(getFragmentManager(), "");
        }
    }

    /** ログイン */
    private class OnLoginClickListener implements View.OnClickListener {
        private Activity activity;
        private AlphaAnimation alphaUp;

        public OnLoginClickListener(Activity activity) {
            this.activity = activity;
            alphaUp = new AlphaAnimation(0.3f, 1.0f);
            alphaUp.setFillAfter(true);
            alphaUp.setDuration(300);
        }

        @Override
        public void onClick(View v) {
            SQLHandler sql = SQLHandler.getInstance();
            // The stored key is read again on every tap, so a key set in MasterKeyInputDialog
            // after startup is picked up.
            String masterKey = sql.selectMasterKey();
            String inputPass = ((EditText) activity.findViewById(R.id.tfPassword)).getText().toString();

            try {
                AES256Util aes = new AES256Util();
                // Login compares the encoded form of the typed text with the stored string, and
                // the typed text is not trimmed. Because equals is called on the encoded value, a
                // null stored key simply fails the match.
                String inputPassKey = aes.aesEncode(inputPass);
                if (inputPassKey.equals(masterKey)) {
                    // finish removes the login screen, so going back from MainActivity does not
                    // return here.
                    v.startAnimation(alphaUp);

                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                } else {
                    String message = activity.getString(R.string.masterkey_error_message);
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                // Any exception from encoding gets the same message as a wrong password.
                String message = activity.getString(R.string.masterkey_error_message);
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /** パスワード表示チェック */
    private class OnPasswordShowCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private EditText tfPassword;
        private Activity activity;
        public OnPasswordShowCheckedChangeListener(Activity activity) {
            this.activity = activity;
            // The field is looked up once here, which works because onCreate calls setContentView
            // before it creates this listener.
            this.tfPassword = activity.findViewById(R.id.tfPassword);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                // Checked shows the text plainly; unchecked masks it again.
                tfPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                tfPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // カーソルを最後に移動
            tfPassword.setSelection(tfPassword.getText().length());
        }
    }

    /** 初期化 */
    private class OnInitializationClickListener implements View.OnClickListener {
        private Activity activity;
        public OnInitializationClickListener(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this.activity);
            alertDlgBuilder.setTitle(R.string.initialize_title)
                    .setMessage(R.string.initialize_message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SQLHandler sql = SQLHandler.getInstance();
                                    // All entries are deleted before the master key. With no key
                                    // stored, the next onCreate of this screen shows
                                    // MasterKeyInputDialog again.
                                    sql.deleteModelAll();
                                    sql.deleteMasterKey();
                                    restart();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
        /** 再起動 */
        private void restart() {
            Context context = activity.getBaseContext();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            // Uses the package's own launch intent, so the app starts again from its launcher
            // entry.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            // 既存のタスクを消去して新しいタスクで起動
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with NEW_TASK; it removes every
            // activity of the current task before the launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
