package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers SDK's login event, which no registry serves: holds the
 * login method and whether it succeeded, for Answers.logLogin.
 */
public class LoginEvent {
    private String method;
    private boolean success;

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "login{method=" + method + ", success=" + success + "}";
    }
}
