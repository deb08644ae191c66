/*
 * Wraps every read and write on the model and masterKey tables behind one process-wide singleton.
 * init must run first with the open helper and a Context, since each data method dereferences the
 * helper and the insert and update paths use the Context for an error toast. Password-type fields
 * pass through AES256Util: insert and update encrypt the four password columns, and the select
 * methods decrypt them, turning a null column into an empty string. Other fields are stored and
 * returned as given.
 */
package net.dranelix.dontforgetpassword.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.dranelix.dontforgetpassword.R;
import net.dranelix.dontforgetpassword.model.Model;
import net.dranelix.dontforgetpassword.util.AES256Util;
import net.dranelix.dontforgetpassword.util.CommonUtil;

public class SQLHandler {

    /**
     * Built eagerly at class load, so getInstance returns this same object on every call.
     */
    private static SQLHandler instance = new SQLHandler();
    /**
     * Both fields stay null until init runs; data methods called before that fail with a
     * NullPointerException.
     */
    private MySQLiteOpenHelper sqlOpenHelper;
    private Context context;

    public static SQLHandler getInstance() {
        return instance;
    }

    /**
     * コンストラクタ
     */
    private SQLHandler() {
    }

    /**
     * Each call overwrites both fields, so a later init switches every caller to the new helper
     * and Context.
     */
    public void init(MySQLiteOpenHelper sqlOpenHelper, Context context){
        this.sqlOpenHelper = sqlOpenHelper;
        this.context = context;
    }

    public MySQLiteOpenHelper getSqlOpenHelper() {
        return sqlOpenHelper;
    }

    /**
     * モデルを挿入する
     * @param model
     * @return
     */
    public String insertModel(Model model){
        // A null database makes the full insert open its own writable database from the helper.
        return insertModel(null,model);
    }

    public String insertModel(SQLiteDatabase db, Model model){
        // A null model returns null without touching the database; otherwise the getters are
        // spread into the field-by-field insert, which generates the guid.
        return (model == null) ? null : insertModel(db, model.getType(), model.getName(), model.getOwner(),
                model.getPassword(), model.getVisiblePassword(), model.getSubPassword(), model.getVisibleSubPassword(), model.getDescription(),
                model.getAccountNumber(), model.getCardNumber(), model.getUrl(), model.getId());
    }

    /**
     * モデルを挿入する
     * @param type
     * @param name
     * @param owner
     * @param password
     * @param visiblePassword
     * @param subPassword
     * @param visibleSubPassword
     * @param description
     * @param accountNumber
     * @param cardNumber
     * @return
     */
    public String insertModel(int type, String name, String owner,
                              String password,
                              String visiblePassword,
                              String subPassword,
                              String visibleSubPassword,
                              String description,
                              String accountNumber,
                              String cardNumber,
                              String url,
                              String id){
        // Delegates with a null database, so the helper's writable database is used.
        return insertModel(null, type, name, owner, password, visiblePassword,subPassword,visibleSubPassword, description, accountNumber, cardNumber,url,id );
    }

    /**
     * モデルを挿入する
     * @param type
     * @param name
     * @param owner
     * @param password
     * @param visiblePassword
     * @param subPassword
     * @param visibleSubPassword
     * @param description
     * @param accountNumber
     * @param cardNumber
     * @return
     */
    public String insertModel(SQLiteDatabase db,int type, String name, String owner,
                              String password,
                              String visiblePassword,
                              String subPassword,
                              String visibleSubPassword,
                              String description,
                              String accountNumber,
                              String cardNumber,
                              String url,
                              String id){


        // A caller-supplied database lets the insert reuse a connection the caller already holds.
        SQLiteDatabase writeDb = (db == null )? sqlOpenHelper.getWritableDatabase() : db;
        // Stays null only if guid generation throws; once set, it is returned even if encryption
        // or the insert fails afterwards, since the result of insert is not checked.
        String guid = null;
        try {
            // パスワード類は暗号化して保存する
            AES256Util secure = new AES256Util();
            // A fresh guid per call, so inserting the same model twice yields two rows with
            // different keys.
            guid = CommonUtil.generateGuid();

            ContentValues cv = new ContentValues();
            cv.put("guid", guid);
            cv.put("type", type);
            // Null fields are left out of the ContentValues, so those columns are stored as SQL
            // NULL.
            if(name != null) {
                cv.put("name", name);
            }
            if(owner != null){
                cv.put("owner", owner);
            }
            if(password != null){
                // Only these four password columns are encrypted; a new AES256Util is built on
                // each call.
                cv.put("password", secure.aesEncode(password));
            }
            if(visiblePassword != null){
                cv.put("visiblePassword",  secure.aesEncode(visiblePassword));
            }
            if(subPassword != null){
                cv.put("subPassword",  secure.aesEncode(subPassword));
            }
            if(visibleSubPassword != null){
                cv.put("visibleSubPassword",secure.aesEncode(visibleSubPassword));
            }
            if(description != null){
                cv.put("description",description);
            }
            if(accountNumber != null){
                cv.put("accountNumber",accountNumber);
            }
            if(cardNumber != null){
                cv.put("cardNumber",cardNumber);
            }
            if(url != null){
                cv.put("url",url);
            }
            if(id != null){
                cv.put("id",id);
            }
            writeDb.insert("model", null, cv);
        }catch (Exception e){
            Log.e("error", e.getMessage());
            // Any failure, including encryption, is logged and shown as the master-key error
            // message in a short centered toast; the exception is not rethrown.
            String toastMessage = context.getString(R.string.masterkey_error_message);
            Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
        return guid;
    }


    /**
     * Modelを更新する
     * @param guid
     * @param name
     * @param owner
     * @param password
     * @param visiblePassword
     * @param subPassword
     * @param visibleSubPassword
     * @param description
     * @param accountNumber
     * @param cardNumber
     */
    public void updateModel(String guid,
                            String name,
                            String owner,
                            String password,
                            String visiblePassword,
                            String subPassword,
                            String visibleSubPassword,
                            String description,
                            String accountNumber,
                            String cardNumber,
                            String url,
                            String id){

        // Always uses the helper's writable database; there is no variant taking a caller's
        // database.
        SQLiteDatabase writeDb = sqlOpenHelper.getWritableDatabase();
        try {
            // パスワード類は暗号化して保存する
            AES256Util secure = new AES256Util();
            // type is not among the columns put here, so an entry's type stays as it was at
            // insert.
            ContentValues cv = new ContentValues();
            // Only non-null arguments are put, so passing null leaves that column unchanged
            // instead of clearing it; if every field is null the ContentValues is empty, update
            // throws, and the catch shows the toast.
            if(name != null) {
                cv.put("name", name);
            }
            if(owner != null){
                cv.put("owner", owner);
            }
            if(password != null){
                cv.put("password", secure.aesEncode(password));
            }
            if(visiblePassword != null){
                cv.put("visiblePassword",  secure.aesEncode(visiblePassword));
            }
            if(subPassword != null){
                cv.put("subPassword",  secure.aesEncode(subPassword));
            }
            if(visibleSubPassword != null){
                cv.put("visibleSubPassword",secure.aesEncode(visibleSubPassword));
            }
            if(description != null){
                cv.put("description",description);
            }
            if(accountNumber != null){
                cv.put("accountNumber",accountNumber);
            }
            if(cardNumber != null){
                cv.put("cardNumber",cardNumber);
            }
            if(url != null){
                cv.put("url",url);
            }
            if(id != null){
                cv.put("id",id);
            }
            // Matches on guid; an unknown guid updates zero rows and raises no error.
            writeDb.update("model", cv,"guid=?",new String[]{guid});
        }catch (Exception e){
            // Same handling as insert: log, toast through the Context from init, and return
            // normally.
            Log.e("error", e.getMessage());
            String toastMessage = context.getString(R.string.masterkey_error_message);
            Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }

    /**
     * Modelを削除する
     * @param guid
     */
    public void deleteModel(String guid){
        // Deletes the row with this guid; with no match nothing changes, and there is no catch, so
        // database errors reach the caller.
        sqlOpenHelper.getWritableDatabase().delete("model", "guid=?", new String[]{guid});
    }

    /**
     * 全Modelを削除する
     */
    public void deleteModelAll(){
        // An empty where clause deletes every row in model; the masterKey table is untouched.
        sqlOpenHelper.getWritableDatabase().delete("model", "", new String[]{});
    }

    /**
     * Modelのリストを取得する（type が -1 なら全件）
     * @return
     */
    public List<Model> selectModelList(int type){

        List<Model> modelList = new ArrayList<Model>();
        SQLiteDatabase readDb = sqlOpenHelper.getReadableDatabase();

        // type -1 returns every row ordered by type; any other value is concatenated in and
        // filters to that type ordered by name, e.g. type 2 gives "select * from model where type
        // =2 order by name".
        String query = type==-1 ? "select * from model order by type" : "select * from model where type =" + type + " order by name";
        Cursor cur = readDb.rawQuery(query, null);

        // The catch sits outside the loop, so a row that fails to decrypt ends the loop and the
        // rows read so far are returned; the exception is only logged.
        try {
            AES256Util secure = new AES256Util();
            Model model;
            while(cur.moveToNext()) {
                String resultGuid = cur.getString(cur.getColumnIndex("guid"));
                String resultName = cur.getString(cur.getColumnIndex("name"));
                String resultOwner = cur.getString(cur.getColumnIndex("owner"));
                String encPass = cur.getString(cur.getColumnIndex("password"));
                String encPassVisible = cur.getString(cur.getColumnIndex("visiblePassword"));
                String encSubPass = cur.getString(cur.getColumnIndex("subPassword"));
                String encSubPassVisible = cur.getString(cur.getColumnIndex("visibleSubPassword"));
                String resultDescription = cur.getString(cur.getColumnIndex("description"));
                String resultAccountNumber = cur.getString(cur.getColumnIndex("accountNumber"));
                String resultCardNumber = cur.getString(cur.getColumnIndex("cardNumber"));
                String resultUrl = cur.getString(cur.getColumnIndex("url"));
                String resultId = cur.getString(cur.getColumnIndex("id"));
                int resultType = cur.getInt(cur.getColumnIndex("type"));

                // A null column becomes an empty string, so this method never hands Model a null
                // password.
                String decPass = "";
                if (encPass != null) {
                    decPass = secure.aesDecode(encPass);
                }
                String decPassVisible = "";
                if (encPassVisible != null) {
                    decPassVisible = secure.aesDecode(encPassVisible);
                }
                String decSubPass = "";
                if (encSubPass != null) {
                    decSubPass = secure.aesDecode(encSubPass);
                }
                String decSubPassVisible = "";
                if (encSubPassVisible != null) {
                    decSubPassVisible = secure.aesDecode(encSubPassVisible);
                }
                // The Model constructor takes owner after cardNumber, not after name; keep this
                // argument order in step with Model.
                model = new Model(resultGuid, resultType, resultName, decPass, decPassVisible,decSubPass, decSubPassVisible, resultDescription, resultAccountNumber, resultCardNumber, resultOwner, resultUrl, resultId);

                modelList.add(model);

            }

        }catch (Exception e){
            Log.e("error", e.getMessage());

        }
        // Reached after the catch, so the cursor is closed on both success and a handled failure.
        cur.close();
        return modelList;
    }


    public Model selectModel(String guid){

        // The readable database is opened before the null check; a null guid then returns null
        // without querying.
        SQLiteDatabase readDb = sqlOpenHelper.getReadableDatabase();
        if (guid == null) {
            return null;
        }
        String query = "select * from model where guid = ?";
        Model model;
        // The guid is bound as a parameter instead of being concatenated into the SQL.
        Cursor cur = readDb.rawQuery(query, new String[]{guid});

        try {
            AES256Util secure = new AES256Util();

            // guid is the primary key, so at most one row matches; no row gives null.
            if(cur.moveToNext()) {
                int resultType = cur.getInt(cur.getColumnIndex("type"));
                String resultName = cur.getString(cur.getColumnIndex("name"));
                String resultOwner = cur.getString(cur.getColumnIndex("owner"));
                String encPass = cur.getString(cur.getColumnIndex("password"));
                String encPassVisible = cur.getString(cur.getColumnIndex("visiblePassword"));
                String encSubPass = cur.getString(cur.getColumnIndex("subPassword"));
                String encSubPassVisible = cur.getString(cur.getColumnIndex("visibleSubPassword"));
                String resultDescription = cur.getString(cur.getColumnIndex("description"));
                String resultAccountNumber = cur.getString(cur.getColumnIndex("accountNumber"));
                String resultCardNumber = cur.getString(cur.getColumnIndex("cardNumber"));
                String resultUrl = cur.getString(cur.getColumnIndex("url"));
                String resultId = cur.getString(cur.getColumnIndex("id"));
                String decPass = "";
                if (encPass != null) {
                    decPass = secure.aesDecode(encPass);
                }
                String decPassVisible = "";
                if (encPassVisible != null) {
                    decPassVisible = secure.aesDecode(encPassVisible);
                }
                String decSubPass = "";
                if (encSubPass != null) {
                    decSubPass = secure.aesDecode(encSubPass);
                }
                String decSubPassVisible = "";
                if (encSubPassVisible != null) {
                    decSubPassVisible = secure.aesDecode(encSubPassVisible);
                }

                // Uses the passed guid instead of reading the column, which holds the same value
                // because of the where clause.
                model = new Model(guid, resultType,resultName, decPass, decPassVisible, decSubPass,decSubPassVisible, resultDescription, resultAccountNumber, resultCardNumber, resultOwner, resultUrl, resultId);
            }else{
                model = null;
            }

        }catch (Exception e){
            // Unlike selectModelList, a failure here yields null rather than a partial result.
            Log.e("error", e.toString());
            model=null;
        }
        cur.close();
        return model;
    }


    /**
     * マスターキーを取得する
     * @return
     */
    public String selectMasterKey(){
        SQLiteDatabase readDb = sqlOpenHelper.getReadableDatabase();
        // Only the first row is read; an empty table returns null, and if several rows exist the
        // one SQLite returns first wins.
        Cursor cur = readDb.rawQuery(
                "select * from masterKey", null);
        String masterKey = null;
        if(cur.moveToNext()){
           masterKey = cur.getString(cur.getColumnIndex("masterKey"));
        }
        cur.close();
        return masterKey;
    }

    /**
     * マスターキーを挿入する
     * @param masterKey
     * @return
     */
    public boolean insertMasterKey(String masterKey){

        // Rejects null, empty and all-whitespace keys with false, e.g. "  " trims to "" and is
        // refused; the stored value itself is not trimmed.
        if(masterKey==null || masterKey.trim().equals("")){
            return false;
        }

        SQLiteDatabase writeDb = sqlOpenHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Stored exactly as passed, with no encryption in this method.
        cv.put("masterKey", masterKey);
        // Adds a row without removing any existing one, and true is returned without checking the
        // insert result.
        writeDb.insert("masterKey", null, cv);

        return true;
    }

    /**
     * マスターキーを更新する
     * @param masterKey
     * @return
     */
    public boolean updateMasterKey(String orgMasterKey,String masterKey){


        // Only the new key is checked for blank; orgMasterKey is used as given.
        if(masterKey==null || masterKey.trim().equals("")){
            return false;
        }

        SQLiteDatabase writeDb = sqlOpenHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("masterKey", masterKey);
        // Rewrites only rows whose current value equals orgMasterKey; if none match nothing
        // changes, yet true is still returned.
        writeDb.update("masterKey", cv, "masterKey=?", new String[]{orgMasterKey});
        return true;
    }


    /**
     * マスターキーを削除する
     */
    public void deleteMasterKey(){
        // An empty where clause empties the masterKey table; model rows are left in place.
        sqlOpenHelper.getWritableDatabase().delete("masterKey", "", new String[]{});
    }


}
