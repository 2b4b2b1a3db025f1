/*
 * Holds an account's name, password, login time, phone and email, all as Strings. compareTo orders
 * accounts by loginTime read as a long, largest first.
 */
package com.jallaren.model;

/**
 * A saved account. Sorting puts the latest login first.
 */
public class JallaRenUserInfo implements Comparable<JallaRenUserInfo> {
    private String userName;
    private String password;
    private String loginTime;
    private String phone;
    private String email;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int compareTo(JallaRenUserInfo other) {
        // The arguments are swapped so larger times sort first: "200" comes before "100". Both
        // times must parse as longs, and a null or non-numeric loginTime throws
        // NumberFormatException.
        return Long.compare(Long.parseLong(other.loginTime), Long.parseLong(loginTime));
    }
}
