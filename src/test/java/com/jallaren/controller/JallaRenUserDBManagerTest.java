package com.jallaren.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.startApp;

import com.jallaren.model.JallaRenUserInfo;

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
        startApp(); // the SDK's init opens the account store
    }

    @Test
    public void savedAccountsAreAddedUpdatedDeletedAndListedLatestFirst() {
        JallaRenUserDBManager db = JallaRenUserDBManager.getInstance();
        assertNull(db.getAllUserInfo());
        db.addUserInfoWithTime("alice01", "PWA", "0", "a@x.com", "1000");
        db.addUserInfoWithTime("bob002", "PWB", "0", "0", "3000");
        db.addUserInfoWithTime("carol3", "0", "0", "0", "2000");
        db.addUserInfoWithTime("alice01", "PWA2", "0", "a2@x.com", "4000");

        List<JallaRenUserInfo> users = sorted(db.getAllUserInfo());
        assertEquals("[alice01 PWA2 a2@x.com, bob002 PWB 0, carol3 0 0]", rows(users));

        db.deleteUserInfo("bob002");
        assertEquals("[alice01 PWA2 a2@x.com, carol3 0 0]", rows(sorted(db.getAllUserInfo())));
    }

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
