/*
 * Collects registration details and checks the age switch locally. It then passes the trimmed
 * fields, a birth date built from three picker-filled views, and the promo choice to
 * RegisterPresenter, which reports back through the SeriPlayScreen error and loading methods.
 * initViews binds every view and installs text watchers that clear a field's error on edit and
 * strip forbidden username characters. It also wires number pickers that fill the day, month and
 * year views, which getBirthDate later reads back. Links lead to the terms article through the
 * presenter or to the login screen.
 */
package com.jaltalin.seri.views.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.url.Validators;
import com.jaltalin.seri.presenters.RegisterPresenter;
import com.jaltalin.seri.views.contracts.SeriPlayScreen;

import java.util.Locale;

public class RegisterActivity extends BaseSeriActivity implements SeriPlayScreen {

    /**
     * Built before initViews so every listener set there can reach it.
     */
    private RegisterPresenter presenter;

    private SwitchCompat ageSwitch;
    private SwitchCompat promoSwitch;
    private ScrollView scrollView;
    private FrameLayout loaderView;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout ageLayout;
    private TextView termsView;
    private TextView loginLinkView;
    private TextView registerButton;
    private TextView ageErrorView;
    private ImageButton closeButton;
    private TextView dayView;
    private TextView monthView;
    private TextView yearView;

    private EditText usernameField;
    private EditText passwordField;
    private EditText emailField;
    private EditText mobileField;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        presenter = new RegisterPresenter(this);
        initViews();
    }

    /**
     * Listeners read fields only when they fire, so layouts and switches assigned further down are
     * ready for them. Order matters only for code that runs here directly, such as the hint and
     * span calls.
     */
    private void initViews() {
        usernameField = (EditText) findViewById(R.id.et_username);
        passwordField = (EditText) findViewById(R.id.et_password);
        emailField = (EditText) findViewById(R.id.et_email);
        mobileField = (EditText) findViewById(R.id.et_mobile);

        termsView = (TextView) findViewById(R.id.tv_terms);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.openArticle();
            }
        });
        // Keeps the layout's own terms text in white, adds a space and appends the terms word as a
        // colored, underlined link.
        applyLinkStyle(termsView.getText().toString() + " ", AppHelper.getColor(R.color.white), AppHelper.getString(R.string.seri___terms), termsView);
        scrollView = (ScrollView) findViewById(R.id.sv_register);
        loaderView = (FrameLayout) findViewById(R.id.loader);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

                // strip characters that are not allowed in a username
                if (count > 0 && Validators.INVALID_USERNAME_CHARS.matcher(String.valueOf(charSequence.charAt(start))).matches()) {
                    // The check looks at the character at start, the first one just inserted. If
                    // it matches, every copy of it is removed from the whole text and the cursor
                    // returns to start, clamped to the new length: typing a forbidden c at
                    // position 4 of "abcd" leaves "abcd" with the cursor at 4. The setText
                    // re-enters this watcher with start 0, and that pass stops once the first
                    // character is allowed or the text is empty.
                    startDisabledAnimation(usernameField);
                    usernameField.setText(usernameField.getText().toString().replace(String.valueOf(charSequence.charAt(start)), ""));
                    usernameField.setSelection(Math.min(start, usernameField.length()));
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any edit clears the error the presenter set; the other three watchers do the
                // same for their fields.
                usernameLayout.setError(null);
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                passwordLayout.setError(null);
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                emailLayout.setError(null);
            }
        });

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                mobileLayout.setError(null);
            }
        });

        usernameLayout = (TextInputLayout) findViewById(R.id.til_username);
        passwordLayout = (TextInputLayout) findViewById(R.id.til_password);
        emailLayout = (TextInputLayout) findViewById(R.id.til_email);
        mobileLayout = (TextInputLayout) findViewById(R.id.til_mobile);
        // Fills the prefix from getPhonePrefix in BaseSeriActivity into the hint format;
        // showMobileError uses the same prefix.
        mobileLayout.setHint(String.format(AppHelper.getString(R.string.seri___telephone), getPhonePrefix()));
        ageLayout = (TextInputLayout) findViewById(R.id.til_age);

        registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With the age switch unchecked the presenter is not called and the age error
                // shows; toggling the switch hides it again.
                if (ageSwitch.isChecked()) {
                    // Each text is trimmed. getBirthDate gives null when any date part is not a
                    // number, for example a picker never used, and that null is passed on as is.
                    presenter.register(usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), emailField.getText().toString().trim(), mobileField.getText().toString().trim(), getBirthDate(), promoSwitch.isChecked());
                } else {
                    setAgeErrorVisible(true);
                }
            }
        });
        ageErrorView = (TextView) findViewById(R.id.tv_age_error);
        promoSwitch = (SwitchCompat) findViewById(R.id.sw_promo);
        ageSwitch = (SwitchCompat) findViewById(R.id.sw_age);
        ageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setAgeErrorVisible(false);
            }
        });
        loginLinkView = (TextView) findViewById(R.id.tv_login);
        String regularText = AppHelper.getString(R.string.seri___has_account) + " ";
        String spanText = AppHelper.getString(R.string.seri___login);
        // Gray "has account" text and a space, then the login word in the selection color with an
        // underline.
        applyLinkStyle(regularText, AppHelper.getColor(R.color.textDisabled), spanText, loginLinkView);

        loginLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts login, then leaves through close() from BaseSeriActivity, so registration
                // is not kept beneath it.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                close();
            }
        });

        dayView = (TextView) findViewById(R.id.tv_date);
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Day picks 1 to 31 from 1, month 1 to 12 from 1, year 1910 to 2000 from 1980;
                // each opening starts at the default, not at the view's current value.
                showNumberPicker(dayView, AppHelper.getString(R.string.seri___date_picker_day), 1, 31, 1);
            }
        });
        monthView = (TextView) findViewById(R.id.tv_month);
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showNumberPicker(monthView, AppHelper.getString(R.string.seri___date_picker_month), 1, 12, 1);
            }
        });
        yearView = (TextView) findViewById(R.id.tv_year);
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showNumberPicker(yearView, AppHelper.getString(R.string.seri___date_picker_year), 1910, 2000, 1980);
            }
        });

        ageLayout.setHint(AppHelper.getString(R.string.seri___age_format));
    }

    /**
     * Colors regularText with regularColor over [0, its length) and gives spanText the selection
     * color and underline over the rest. With 12 and 5 characters the spans are 0 to 12 and 12 to
     * 17. Callers add any separating space themselves.
     */
    private void applyLinkStyle(final String regularText, int regularColor, final String spanText, TextView loginTextView) {
        Spannable word = new SpannableString(regularText + spanText);
        word.setSpan(new ForegroundColorSpan(regularColor), 0, regularText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(AppHelper.getColor(R.color.selectionColor)), regularText.length(), (regularText + spanText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new UnderlineSpan(), regularText.length(), (regularText + spanText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginTextView.setText(word);
    }

    private void setAgeErrorVisible(boolean visible) {
        ageErrorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUsernameError() {
        usernameLayout.setError(AppHelper.getString(R.string.login___error_username_required));
    }

    @Override
    public void showEmailError() {
        emailLayout.setError(AppHelper.getString(R.string.seri___email_error));
    }

    @Override
    public void showPasswordError() {
        passwordLayout.setError(AppHelper.getString(R.string.login___error_short_password));
    }

    @Override
    public void showAgeError(final boolean missing) {
        // A missing age reuses the generic required message that the username error also uses;
        // otherwise the invalid-age message.
        ageLayout.setError(AppHelper.getString(missing ? R.string.login___error_username_required : R.string.seri___invalid_age));
    }

    @Override
    public void showMobileError(final boolean missing) {
        // A missing number gets the generic required message; an invalid one gets a message with
        // the phone prefix filled in.
        mobileLayout.setError(missing ? AppHelper.getString(R.string.login___error_username_required) : String.format(AppHelper.getString(R.string.seri___invalid_telephone), getPhonePrefix()));
    }

    @Override
    public void setLoading(final boolean state) {
        // Form and loader always swap, so the form cannot be resubmitted while loading.
        scrollView.setVisibility(state ? View.GONE : View.VISIBLE);
        loaderView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Max is set before min, and value after both, so the default must lie within the range.
     * Wrapping is off, so scrolling stops at the ends. Only the accept button writes the value
     * back; closing the dialog any other way leaves the target text unchanged.
     */
    private void showNumberPicker(final TextView targetView, final String tittle, final int minimumValue, final int maximumValue, final int defaultValue) {
        final Dialog pickerDialog = new Dialog(RegisterActivity.this);
        pickerDialog.setTitle(tittle);
        pickerDialog.setContentView(R.layout.number_picker);
        TextView accept = (TextView) pickerDialog.findViewById(R.id.btn_accept);
        TextView title = (TextView) pickerDialog.findViewById(R.id.tv_title);
        title.setText(tittle);
        final NumberPicker picker = (NumberPicker) pickerDialog.findViewById(R.id.numberPicker1);
        picker.setMaxValue(maximumValue);
        picker.setMinValue(minimumValue);
        picker.setValue(defaultValue);
        picker.setWrapSelectorWheel(false);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                targetView.setText(String.valueOf(picker.getValue()));
                pickerDialog.dismiss();
            }
        });
        pickerDialog.show();
    }

    /**
     * Parses each view's text as an int and formats day-month-year. Day and month are zero-padded
     * to two digits; the year is space-padded to width two, so four-digit years pass unchanged.
     * "5", "3" and "1980" give "05-03-1980". Empty or non-numeric text makes parsing throw; the
     * error is logged and null is returned.
     */
    private String getBirthDate() {
        try {
            String day = String.format(Locale.getDefault(), "%02d", Integer.parseInt(dayView.getText().toString()));
            String month = String.format(Locale.getDefault(), "%02d", Integer.parseInt(monthView.getText().toString()));
            String year = String.format(Locale.getDefault(), "%2d", Integer.parseInt(yearView.getText().toString()));
            return String.format(Locale.getDefault(), "%s-%s-%s", day, month, year);
        } catch (Exception e) {
            AppHelper.log("DebugGML", e.getMessage());
            return null;
        }
    }
}
