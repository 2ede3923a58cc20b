/*
 * Collects a username and phone number to recover an account and passes them, trimmed, to
 * ForgotPasswordPresenter when the send control is tapped. The presenter answers through
 * setLoading, which swaps the form for a progress bar, and through the two error methods. Typing
 * in a field clears that field's error. The phone hint and the invalid-phone message are both
 * formatted with the prefix from getPhonePrefix, so they show the same prefix.
 */
package com.jaltalin.seri.views.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.presenters.ForgotPasswordPresenter;
import com.jaltalin.seri.views.contracts.SeriScreenWithThreeToggles;

/**
 * Screen for recovering an account by username and phone number. The presenter reports field
 * errors through showPhoneError and showUsernameError.
 */
public class ForgotPasswordActivity extends BaseSeriActivity implements SeriScreenWithThreeToggles {

    private ImageButton closeButton;

    private LinearLayout contentLayout;

    private ProgressBar progressBar;

    private EditText usernameEdit;

    private EditText phoneEdit;

    private TextInputLayout usernameLayout;

    private TextInputLayout phoneLayout;

    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        bindViews();
        createPresenter();
    }

    private void bindViews() {
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_content);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        usernameLayout = (TextInputLayout) findViewById(R.id.til_username);
        phoneLayout = (TextInputLayout) findViewById(R.id.til_phone);
        // The string resource is used as a format string with the phone prefix as its only
        // argument. This has to run after phoneLayout is bound.
        phoneLayout.setHint(String.format(AppHelper.getString(R.string.seri___telephone), getPhonePrefix()));
        sendButton = (TextView) findViewById(R.id.btn_send);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the username error on any edit, so an earlier message does not stay while
                // the user corrects it; the phone watcher below does the same for its own field.
                usernameLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the presenter sees them; for example, " user1 "
                // reaches it as "user1".
                presenter.resetPassword(usernameEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
            }
        });
    }

    private ForgotPasswordPresenter presenter;

    private void createPresenter() {
        presenter = new ForgotPasswordPresenter(this);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showPhoneError(boolean missing) {
        // Here true means the field is empty and shows the required message. false shows the
        // invalid-number text with the prefix filled in.
        phoneLayout.setError(missing ? AppHelper.getString(R.string.login___error_username_required) : String.format(AppHelper.getString(R.string.seri___invalid_telephone), getPhonePrefix()));
    }

    @Override
    public void showUsernameError(boolean invalid) {
        // The flag has the opposite sense to showPhoneError: true means the username is invalid,
        // false that it is missing.
        usernameLayout.setError(AppHelper.getString(invalid? R.string.login___error_username_invalid : R.string.login___error_username_required));
    }
}
