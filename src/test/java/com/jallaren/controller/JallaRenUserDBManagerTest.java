/*
 * Tests the local saved-account store: adding, updating, deleting and listing accounts, and moving
 * an old database file from external storage into the app's internal files directory when the app
 * starts. Rows are rendered as "name password email" strings and compared as whole lists, so order
 * and every field matter.
 */
package com.jallaren.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.startApp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.model.JallaRenUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallaRenUserDBManagerTest {
    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void savedAccountsAreAddedUpdatedDeletedAndListedLatestFirst() {
        startApp(); // the SDK's init opens the account store
        JallaRenUserDBManager db = JallaRenUserDBManager.getInstance();
        // An empty store returns null, not an empty list.
        assertNull(db.getAllUserInfo());
        db.addUserInfoWithTime("alice01", "PWA", "0", "a@x.com", "1000");
        db.addUserInfoWithTime("bob002", "PWB", "0", "0", "3000");
        db.addUserInfoWithTime("carol3", "0", "0", "0", "2000");
        // Adding an existing name replaces its password, email and time rather than adding a
        // second row.
        db.addUserInfoWithTime("alice01", "PWA2", "0", "a2@x.com", "4000");

        // Sorted with JallaRenUserInfo's own ordering; the expected list is alice01 (time 4000),
        // bob002 (3000), carol3 (2000), latest first.
        List<JallaRenUserInfo> users = sorted(db.getAllUserInfo());
        assertEquals("[alice01 PWA2 a2@x.com, bob002 PWB 0, carol3 0 0]", rows(users));

        db.deleteUserInfo("bob002");
        assertEquals("[alice01 PWA2 a2@x.com, carol3 0 0]", rows(sorted(db.getAllUserInfo())));
    }

    @Test
    public void anAccountStoreLeftOnExternalStorageMovesIntoTheAppsOwnFiles() {
        File old = new File(app().getExternalFilesDir(null), "hyglobalsdk/jallaren_user.db");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        // Builds the old file by hand with the HYUSER table layout the store is expected to read.
        db.execSQL("create table HYUSER(id integer primary key autoincrement, username text, password text,"
                + " loginTime text, phone text, email text)");
        ContentValues row = new ContentValues();
        row.put("username", "alice01");
        row.put("password", "PWA");
        row.put("loginTime", "1000");
        row.put("email", "a@x.com");
        db.insert("HYUSER", null, row);
        db.close();

        startApp();
        // After start the old file is gone and the same row is readable from the internal copy.
        assertFalse(old.exists());
        assertTrue(new File(app().getFilesDir(), "hyglobalsdk/jallaren_user.db").exists());
        assertEquals("[alice01 PWA a@x.com]", rows(JallaRenUserDBManager.getInstance().getAllUserInfo()));
    }

    /**
     * Sorts in place and returns the same list so calls can be chained.
     */
    private static List<JallaRenUserInfo> sorted(List<JallaRenUserInfo> users) {
        Collections.sort(users);
        return users;
    }

    private static String rows(List<JallaRenUserInfo> users) {
        List<String> rows = new ArrayList<>();
        for (JallaRenUserInfo u : users) {
            rows.add(u.getUserName() + " " + u.getPassword() + " " + u.getEmail());
        }
        return rows.toString();
    }
}
