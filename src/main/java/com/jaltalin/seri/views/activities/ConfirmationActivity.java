/*
 * Asks the user for a verification code sent by phone or e-mail and submits it to
 * ConfirmationPresenter. onCreate binds the views and builds the presenter from the "pv" and "ev"
 * intent extras. It then either sets the step texts directly or asks the presenter to check, and
 * the presenter reports back through setEmailStep and setLoading. The close control logs the user
 * out and the back key does nothing, so neither control simply dismisses the screen.
 */
package com.jaltalin.seri.views.activities;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.presenters.ConfirmationPresenter;
import com.jaltalin.seri.views.contracts.SeriScreenWithToggles;
import com.jaltalin.seri.views.ui.widgets.ClearableEditText;

public class ConfirmationActivity extends BaseSeriActivity implements SeriScreenWithToggles {

    private ProgressBar progressBar;

    private LinearLayout noGroupsHolder;

    private ImageButton closeButton;

    private RadioGroup radioGroup;

    private TextView noGroupMessage;

    private ClearableEditText codeEdit;

    private AppCompatButton okButton;

    private ImageView fakeFocusView;

    private TextView codeQuestion;

    private TextView resendCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        // Views are bound before the presenter exists, so any presenter callback finds them ready,
        // and the presenter exists before the branch below calls it.
        bindViews();createPresenter();

        // If the intent carries "pv", the texts are set straight from it. Otherwise the presenter
        // is asked to check. The presenter itself receives "pv" and "ev", which are false when the
        // extras are absent.
        if (getIntent().hasExtra("pv")) {
            setEmailStep(getIntent().getBooleanExtra("pv", false));
        } else {
            presenter.checkPhoneVerified();
        }
    }

    private ConfirmationPresenter presenter;

    private void createPresenter() {
        presenter = new ConfirmationPresenter(this, getIntent().getBooleanExtra("pv", false), getIntent().getBooleanExtra("ev", false));
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_content);
        noGroupsHolder = (LinearLayout) findViewById(R.id.ll_no_groups_holder);
        // The code form is visible from the start; setLoading later swaps it with the progress
        // bar.
        noGroupsHolder.setVisibility(View.VISIBLE);
        closeButton = (ImageButton) findViewById(R.id.ib_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.logoutUser();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        noGroupMessage = (TextView) findViewById(R.id.tv_no_group_message);
        codeEdit = (ClearableEditText) findViewById(R.id.cedt_group_name);
        okButton = (AppCompatButton) findViewById(R.id.btn_create_group);
        // The OK button starts disabled. The activity never enables it itself, so its enabled
        // state is left to codeEdit, which is handed the button next.
        okButton.setEnabled(false);

        codeEdit.setButton(okButton);

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }

                // The keyboard toggle is posted to the view's queue, so it runs after the focus
                // change has been handled rather than inside this callback.
                codeEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.toggleKeyboard(ConfirmationActivity.this);
                    }
                });
            }
        });

        codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        fakeFocusView = (ImageView) findViewById(R.id.iv_fake_focus);
        codeQuestion = (TextView) findViewById(R.id.tv_code_question);
        resendCodeButton = (TextView) findViewById(R.id.tv_resend_code);

        radioGroup.setVisibility(View.GONE);
        fakeFocusView.setVisibility(View.GONE);
        codeQuestion.setVisibility(View.VISIBLE);
        resendCodeButton.setVisibility(View.VISIBLE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code is read before the field is cleared; in the opposite order the
                // presenter would receive an empty string.
                presenter.verifyCode(codeEdit.getText().toString().trim());
                codeEdit.getText().clear();
            }
        });

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resendCode();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        noGroupsHolder.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEmailStep(boolean emailStep) {
        // false selects the mobile-code title and true the e-mail-code title. The hint, button,
        // question and resend texts are the same for both steps.
        noGroupMessage.setText(!emailStep ? R.string.seri___mobile_code_title : R.string.seri___email_code_title);
        codeEdit.setHint(R.string.seri___code);
        okButton.setText(R.string.seri___ok);

        codeQuestion.setText(R.string.seri___no_code_question);
        resendCodeButton.setText(R.string.seri___resend_code);
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }
}
