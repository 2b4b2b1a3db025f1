/*
 * Keeps saved account records (username, password, login time, phone, email) in one SQLite table,
 * reached through a single shared instance. init must run first: it builds the helper, moves an
 * old database file into internal storage when one exists, and creates the table, and every other
 * method needs that helper. Each operation opens the writable database, runs one statement or
 * query, and closes it again, so no connection stays open between calls. Writes are keyed by
 * username: the add methods look the name up, then insert a new row or update the existing one.
 */
package com.jallaren.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenBaseDbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class JallaRenUserDBManager {
    /**
     * Created on the first getInstance call and shared after that. Creating it does not call init.
     */
    public static JallaRenUserDBManager userDBManager = null;
    private static final String TABLE_NAME_USER = "HYUSER";//用户表
    private SQLiteDatabase db;
    private Context context;
    private JallaRenBaseDbHelper dbDatabaseHelper;

    /**
     * Runs on every init, and "if not exists" makes it a no-op once the table exists, so existing
     * rows survive.
     */
    private static final String CREATE_TABLE_USER = "create table if not exists " + TABLE_NAME_USER + "("
            + "id integer primary key autoincrement, "
            + "username text, "
            + "password text,"
            + "loginTime text, "
            + "phone text, "
            + "email text)";

    public static JallaRenUserDBManager getInstance() {
        if(userDBManager == null) {
            userDBManager = new JallaRenUserDBManager();
        }
        return userDBManager;
    }

    /**
     * Returns false both when the path is absent and when checking it throws.
     */
    private boolean fileIsExists(String strFile) {

        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    private JallaRenUserDBManager() {

    }

    public void init(Context con) {
        context = con;
        // The store holds saved passwords, so it lives in the app's own files, out of other apps' reach
        String path = context.getFilesDir().getPath()+"/hyglobalsdk/";
        // path already ends in a slash, so the file name is appended directly.
        if(fileIsExists(path + "jallaren_user.db")) {
            dbDatabaseHelper = new JallaRenBaseDbHelper(context, path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_USER);
            db.close();
        } else {
            // A store that an earlier version kept on external storage moves in here
            File old = new File(context.getExternalFilesDir(null), "hyglobalsdk/jallaren_user.db");
            if (old.exists()) {
                new File(path).mkdirs();
                // Copies in 1024-byte chunks, and the old file is deleted only after the whole
                // copy succeeds. On IOException the old file stays, and init still opens a
                // database at the new path below.
                try (InputStream in = new FileInputStream(old); OutputStream out = new FileOutputStream(path + "jallaren_user.db")) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    old.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dbDatabaseHelper = new JallaRenBaseDbHelper(context, path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_USER);
            db.close();
        }

    }

    public void updateUserInfo(String userName, String password, String phone, String email) {
        db = dbDatabaseHelper.getWritableDatabase();
        // Sets loginTime to the current time in milliseconds, as text. If no row has this
        // username, nothing changes.
        db.execSQL("update "+TABLE_NAME_USER+" set password=? , loginTime=? , phone=? , email=? where username=?", new Object[]{password, System.currentTimeMillis() + "", phone, email, userName});
        db.close();
    }

    public void updateUserInfoWithTime(String userName, String password, String phone, String email, String time) {
        db = dbDatabaseHelper.getWritableDatabase();
        // Same as updateUserInfo, except the caller's time string is stored as loginTime
        // unchanged.
        db.execSQL("update "+TABLE_NAME_USER+" set password=? , loginTime=? , phone=? , email=? where username=?", new Object[]{password, time, phone, email, userName});
        db.close();
    }

    public void addUserInfo(String userName, String password, String phone, String email) {
        // A non-null cursor means the username already exists. It is closed straight away because
        // only its presence matters.
        Cursor cursorTmp = this.searchUserInfoByUserName(userName);
        if(cursorTmp == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", userName);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("phone", phone);
            values.put("email", email);
            db.insert(TABLE_NAME_USER, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursorTmp.close();
            // All four fields are overwritten, so callers must pass the current values of the
            // fields they mean to keep.
            this.updateUserInfo(userName, password, phone, email);
        }
    }

    public void addUserInfoWithTime(String userName, String password, String phone, String email, String time) {
        Cursor cursorTmp = this.searchUserInfoByUserName(userName);
        if(cursorTmp == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", userName);
            values.put("password", password);
            values.put("loginTime", time);
            values.put("phone", phone);
            values.put("email", email);
            db.insert(TABLE_NAME_USER, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursorTmp.close();
            this.updateUserInfoWithTime(userName, password, phone, email, time);
        }
    }

    public boolean  checkTableIsEmpty() {
        db = dbDatabaseHelper.getWritableDatabase();
        // The loop only walks the rows; getCount gives the number. For example, 3 rows give a
        // count of 3, so the method returns false.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_USER, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        db.close();
        int count = cursor.getCount();
        cursor.close();
        if(count == 0) {
            Log.d("kxd", "checkTableIsEmpty user表中没有数据");
            return true;
        }
        Log.d("kxd", "checkTableIsEmpty user表中有数据, count = " + count);
        return false;
    }
    /**
     * Builds one JallaRenUserInfo per row, in query order. It returns null, not an empty list,
     * when the table has no rows.
     */
    public List<JallaRenUserInfo> getAllUserInfo(){
        List<JallaRenUserInfo> userList = new ArrayList<JallaRenUserInfo>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_USER, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String userName = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            JallaRenUserInfo userInfo = new JallaRenUserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(password);
            userInfo.setLoginTime(loginTime);
            userInfo.setPhone(phone);
            userInfo.setEmail(email);
            userList.add(userInfo);
            cursor.moveToNext();
        }
        db.close();
        int count = cursor.getCount();
        cursor.close();
        if(count == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;
        }
        Log.d("kxd", "getAllUserInfo 表中有数据, count = " + count);
        return userList;
    }
    /**
     * Returns an open cursor on the first match, which the caller must close, or null when no row
     * has that username.
     */
    public Cursor searchUserInfoByUserName(String userName) {
        db = dbDatabaseHelper.getWritableDatabase();
        String sql = "select * from " + TABLE_NAME_USER + " where username=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userName});

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            db.close();
            return cursor;
        } else {
            db.close();
            cursor.close();
            return null;
        }


    }

    /**
     * Removes every row with that username. A name that has no row deletes nothing.
     */
    public void deleteUserInfo(String userName) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_USER, "username = ?", new String[]{userName});
        db.close();
    }

    private boolean checkColumnExist(SQLiteDatabase db, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // With LIMIT 0 the cursor has no rows but still knows the column names, so
            // getColumnIndex is -1 exactly when the column is missing. Any exception leaves the
            // result false.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_USER + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;

        } catch (Exception e) {

        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private void addColumnToTable(SQLiteDatabase db, String columnName) {
        // Existing rows get the text default 0 for the new column.
        db.execSQL("alter table " + TABLE_NAME_USER + " add " + columnName + " text default 0");
    }
}
