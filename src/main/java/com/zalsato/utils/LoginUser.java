/*
 * Holds a login's credentials. The setters store values unchanged, the getters return null until
 * set, and LoginData inherits both fields.
 */
package com.zalsato.utils;

/**
 * The account name and password of a login.
 */
public class LoginUser {

    private String userName;
    private String password;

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
}
