/*
 * Lets the user change a password. The old and new values are trimmed and passed to
 * ChangePasswordPresenter when the send control is tapped. The presenter drives the screen back
 * through setLoading and the two error methods, which map integer codes to string resources. Any
 * edit to a field clears that field's error. bindViews runs before createPresenter, so any
 * callback from the presenter finds every view already bound.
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
import com.jaltalin.seri.presenters.ChangePasswordPresenter;
import com.jaltalin.seri.views.contracts.SeriScreenWithCounters;

/**
 * Screen for changing the password. The presenter reports field errors back as small integer codes
 * through showOldPasswordError and showNewPasswordError.
 */
public class ChangePasswordActivity extends BaseSeriActivity implements SeriScreenWithCounters {

    private ImageButton closeButton;

    private LinearLayout contentLayout;

    private ProgressBar progressBar;

    private EditText oldPasswordEdit;

    private EditText newPasswordEdit;

    private TextInputLayout oldPasswordLayout;

    private TextInputLayout newPasswordLayout;

    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById only looks up views in the
        // current content view.
        setContentView(R.layout.activity_change_password);

        bindViews();
        createPresenter();
    }

    private void bindViews() {
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_content);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.til_old_password);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.til_new_password);
        sendButton = (TextView) findViewById(R.id.btn_send);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text, deletions included, removes the error under the
                // old-password field, so an earlier message does not stay while the user corrects
                // it.
                oldPasswordLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same reset for the new-password field; each watcher clears only its own field's
                // error.
                newPasswordLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before they reach the presenter; for example, "  abc "
                // is sent as "abc". The presenter runs the checks and answers with the error codes
                // handled below.
                presenter.changePassword(oldPasswordEdit.getText().toString().trim(), newPasswordEdit.getText().toString().trim());
            }
        });
    }

    private ChangePasswordPresenter presenter;

    private void createPresenter() {
        presenter = new ChangePasswordPresenter(this);
    }

    @Override
    public void setLoading(boolean loading) {
        // The spinner and the form are shown in turn: true shows only the progress bar and false
        // only the form, so the two are never visible together.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showOldPasswordError(int code) {
        // Codes 1, 2 and 3 each select one message. Any other code leaves the field as it was,
        // including an error it already shows.
        switch (code) {
            case 1:
                oldPasswordLayout.setError(AppHelper.getString(R.string.login___error_username_required));
                break;
            case 2:
                oldPasswordLayout.setError(AppHelper.getString(R.string.login___error_short_password));
                break;
            case 3:
                oldPasswordLayout.setError(AppHelper.getString(R.string.login___error_password_invalid));
                break;
        }
    }

    @Override
    public void showNewPasswordError(int code) {
        // Only codes 1 and 2 are mapped for the new password, so code 3 or any other value changes
        // nothing here.
        switch (code) {
            case 1:
                newPasswordLayout.setError(AppHelper.getString(R.string.login___error_username_required));
                break;
            case 2:
                newPasswordLayout.setError(AppHelper.getString(R.string.login___error_short_password));
        }
    }
}
