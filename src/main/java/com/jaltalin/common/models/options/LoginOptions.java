/*
 * Field names become the body's keys, so setLoginType fills the key type. A setter that is never
 * called leaves its field null.
 */
package com.jaltalin.common.models.options;

/**
 * Login request body.
 */
@SuppressWarnings("unused")
public class LoginOptions {
    String user;
    String pass;
    String type;

    public void setUser(String user) {
        this.user = user;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setLoginType(String loginType) {
        this.type = loginType;
    }
}
