/*
 * Shows the sign-in form and passes every user action to a LoginPresenter, which drives the screen
 * back through the SeriJoinScreen methods implemented here. onCreate finds all views, styles the
 * register link and wires the login button, the keyboard action and the forgot-password and
 * register links. Only after that does it ask the presenter to check the register URL, so any view
 * method reached from there finds its fields assigned. Some navigation methods finish this screen;
 * openForgotPassword and openMyAccount keep it on the stack beneath the new one.
 */
package com.jaltalin.seri.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.seri.presenters.LoginPresenter;
import com.jaltalin.seri.views.contracts.SeriJoinScreen;

public class LoginActivity extends BaseSeriActivity implements SeriJoinScreen {

    /**
     * Created in onCreate with this activity as its view; every listener below calls into it, so
     * none may fire before onCreate has run.
     */
    private LoginPresenter presenter;

    private ScrollView loginScrollView;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextView titleView;
    private TextView forgotPasswordView;
    private TextView registerView;
    private FrameLayout loaderView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Turns on the toolbar's up arrow; pressing it arrives in onOptionsItemSelected as
        // android.R.id.home.
        setupToolbar();

        presenter = new LoginPresenter(this);

        TextView loginButton = (TextView) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                attemptLogin();
            }
        });

        usernameField = (EditText) findViewById(R.id.et_username);
        passwordField = (EditText) findViewById(R.id.et_password);

        usernameLayout = (TextInputLayout) findViewById(R.id.til_username);
        passwordLayout = (TextInputLayout) findViewById(R.id.til_password);

        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_password);
        registerView = (TextView) findViewById(R.id.btn_register);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Hidden at start, and only setTitleVisible shows it; the prompt string takes the brand
        // name through its format placeholder.
        titleView.setVisibility(View.GONE);
        titleView.setText(String.format(AppHelper.getString(R.string.seri___login_prompt), AppHelper.getString(R.string.full_brand_name)));
        loaderView = (FrameLayout) findViewById(R.id.loader);
        loginScrollView = (ScrollView) findViewById(R.id.sv_login_view);

        // Two strings joined by a space: the first part plus the space gets the disabled color,
        // the rest gets the selection color and an underline. With a 9-character prefix and an
        // 8-character link word the text has 18 characters, so the gray span covers 0 to 10 and
        // the colored, underlined span 10 to 18.
        Spannable word = new SpannableString(AppHelper.getString(R.string.login___new_user) + " " + AppHelper.getString(R.string.seri___register));
        word.setSpan(new ForegroundColorSpan(AppHelper.getColor(R.color.textDisabled)), 0, (AppHelper.getString(R.string.login___new_user) + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(AppHelper.getColor(R.color.selectionColor)), (AppHelper.getString(R.string.login___new_user) + " ").length(), (AppHelper.getString(R.string.login___new_user) + " " + AppHelper.getString(R.string.seri___register)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new UnderlineSpan(), (AppHelper.getString(R.string.login___new_user) + " ").length(), (AppHelper.getString(R.string.login___new_user) + " " + AppHelper.getString(R.string.seri___register)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerView.setText(word);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                // The custom login action, IME_NULL (what an Enter key sends) and Done all submit.
                // Any other action returns false so the keyboard handles it as usual.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                } else if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.openForgotPassword();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.openRegisterWithHost();
            }
        });

        // Runs last, after every view and listener is in place.
        presenter.checkRegisterUrl();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboardAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the keyboard, then passes both fields with surrounding whitespace trimmed. An empty
     * field goes through as an empty string and any check is left to the presenter; the fourth
     * argument is always null from this screen.
     */
    public void attemptLogin() {
        AppHelper.hideKeyboard(this);
        presenter.login(this, usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), null);
    }

    @Override
    public void openRegisterForm() {
        // The register screen answers for this one: its result reaches the screen that asked for a login.
        startActivity(new Intent(this, RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        // Finishing at once takes the login form off the stack, so leaving registration goes back
        // to whatever opened the login.
        finish();
    }

    @Override
    public void openPasswordReset(final boolean locked) {
        // Appends "forgotpassword" to the account URL, plus "?reason=locked" when locked: an
        // account URL ending in "/" gives ".../forgotpassword?reason=locked" for a locked account
        // and ".../forgotpassword" otherwise. This screen then finishes, so back from the reset
        // page skips the login form.
        Intent intent = new Intent(this, MyAccountActivity.class);
        intent.putExtra("url", String.format("%s%s%s", ConfigManager.getInstance().getMyAccountUrl(), "forgotpassword", locked ? "?reason=locked" : ""));
        this.startActivity(intent);
        finish();
    }

    @Override
    public void openForgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * Used for the toolbar up arrow; hiding first keeps the soft keyboard from staying up after
     * the activity is gone.
     */
    public void hideKeyboardAndFinish() {
        AppHelper.hideKeyboard(this);
        finish();
    }

    @Override
    public void hideKeyboard() {
        // Runs after the forgot-password screen is opened; this screen stays below it.
        AppHelper.hideKeyboard(this);
    }

    @Override
    public void setLoading(final boolean state) {
        // Loader and form always swap, so while loading the form is gone and cannot be submitted
        // again until setLoading(false).
        loaderView.setVisibility(state ? View.VISIBLE : View.GONE);
        loginScrollView.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitleVisible(final boolean state) {
        titleView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openMyAccount(final String url) {
        Intent intent = new Intent(this, MyAccountActivity.class);
        intent.putExtra("url", url);
        this.startActivity(intent);
    }

    /**
     * Errors are cleared on both fields and both layouts first, so only one message ever shows.
     * The flagged field then takes focus; for example, onUsername true shows the message under the
     * username only.
     */
    @Override
    public void showFieldError(final boolean onUsername, final String message) {
        usernameField.setError(null);
        passwordField.setError(null);
        usernameLayout.setError(null);
        passwordLayout.setError(null);

        if (onUsername) {
            usernameLayout.setError(message);
            usernameField.requestFocus();
        } else {
            passwordLayout.setError(message);
            passwordField.requestFocus();
        }
    }

    @Override
    public void restartHome() {
        Intent startActivity = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before HomeActivity starts, so this screen and
        // everything under it goes away without a call to finish.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(startActivity);
    }

    @Override
    public void setupToolbar() {
        // toolbar is a field of BaseSeriActivity; a layout without R.id.toolbar leaves it null and
        // all setup is skipped.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        ImageView toolbarImageView = (ImageView) findViewById(R.id.iv_toolbar_logo);
        if (toolbarImageView != null) {
            toolbarImageView.setVisibility(View.GONE);
        }

        // Up arrow on, title and home icon off; with the logo hidden above, the bar shows only the
        // arrow and any custom view.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
}
