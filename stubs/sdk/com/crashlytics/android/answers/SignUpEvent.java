package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers SDK's sign-up event, which no registry serves: the event
 * Answers.logSignUp records.
 */
public class SignUpEvent {
    @Override
    public String toString() {
        return "signUp{}";
    }
}
