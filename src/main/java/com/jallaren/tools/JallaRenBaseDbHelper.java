/*
 * A SQLiteOpenHelper at schema version 1 whose onCreate and onUpgrade do nothing. It only makes
 * sure the directory exists and builds the database path.
 */
package com.jallaren.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens dirPath + "jallaren_user.db"; JallaRenUserDBManager creates its table.
 */
public class JallaRenBaseDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "jallaren_user.db";

    public JallaRenBaseDbHelper(Context context, String dirPath) {
        // dirPath is joined to the file name with no separator, so it must end with '/': "/x/db/"
        // gives "/x/db/jallaren_user.db".
        super(context, makeDir(dirPath) + DB_NAME, null, 1);
    }

    private static String makeDir(String dirPath) {
        // The return value is ignored, since mkdirs also returns false when the directory already
        // exists.
        new File(dirPath).mkdirs();
        return dirPath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
