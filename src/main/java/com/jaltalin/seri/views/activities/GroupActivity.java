/*
 * Manages the user's group. When there is none, a form lets the user create a group or join one
 * from the entered text; when there is one, its participants are listed with a leave or delete
 * action. GroupActionListener is created before bindViews because the list adapter is built with
 * it there, and loadGroup(true) runs after binding. The presenter then drives the screen through
 * showNoGroup, setCreateMode, showList, clearList, setLoading and shareInvitation. Refresh,
 * submit, leave and the mode switch are sent back to it.
 */
package com.jaltalin.seri.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.constants.RegexPatterns;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.presenters.BasePresenter;
import com.jaltalin.seri.presenters.GroupActionListener;
import com.jaltalin.seri.views.adapters.GroupListAdapter;
import com.jaltalin.seri.views.animation.SeriItemAnimator;
import com.jaltalin.seri.views.contracts.SeriScreenWithList;
import com.jaltalin.seri.views.ui.widgets.ClearableEditText;

import java.util.ArrayList;

public class GroupActivity extends BaseSeriActivity implements SeriScreenWithList {

    private ProgressBar progressBar;

    private LinearLayout noGroupsHolder;

    private TextView noGroupMessage;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView participantsList;

    private ClearableEditText groupNameEdit;

    private TextView groupTitle;

    private ImageButton actionButton;

    private ImageButton closeButton;

    private AppCompatButton createButton;

    private AppCompatRadioButton createModeRadio;

    private ImageView fakeFocusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        presenter = new GroupActionListener(this);

        bindViews();

        presenter.loadGroup(true);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_groups);
        noGroupsHolder = (LinearLayout) findViewById(R.id.ll_no_groups_holder);
        noGroupMessage = (TextView) findViewById(R.id.tv_no_group_message);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_participants);
        // With scaling on, the refresh spinner starts at offset 0 and comes to rest 72 dp down,
        // converted to pixels for the device.
        swipeRefresh.setProgressViewOffset(true, 0, AppHelper.dpToPx(72));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh asks the presenter to reload; showList turns the spinner off
                // when the new list arrives.
                presenter.reloadGroup();
            }
        });
        participantsList = (RecyclerView) findViewById(R.id.rv_participants);
        groupNameEdit = (ClearableEditText) findViewById(R.id.cedt_group_name);
        // The keyboard's done action submits the trimmed name the same way as the create button
        // below, but without hiding the keyboard first.
        groupNameEdit.setRunnableOnDone(new Runnable() {
            @Override
            public void run() {
                presenter.submitGroup(groupNameEdit.getText().toString().trim());
            }
        });
        createButton = (AppCompatButton) findViewById(R.id.btn_create_group);
        // Starts disabled. The activity never enables it, so its state is left to groupNameEdit,
        // which is handed the button next.
        createButton.setEnabled(false);

        groupNameEdit.setButton(createButton);

        groupNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }

                groupNameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.toggleKeyboard(GroupActivity.this);
                    }
                });
            }
        });

        groupNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideKeyboard(GroupActivity.this);
                presenter.submitGroup(groupNameEdit.getText().toString().trim());
            }
        });

        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed character matching the forbidden pattern is removed from the field
                if (count > 0 && RegexPatterns.FORBIDDEN_CHARACTER.matcher(String.valueOf(s.charAt(start))).matches()) {
                    // Only the character at start is tested, so for a paste of several characters
                    // just the first is checked. If it matches, every occurrence of that character
                    // in the whole text is removed, not only the one typed: with c matching,
                    // typing c into "acb" at the end gives "ab".
                    startDisabledAnimation(groupNameEdit);
                    groupNameEdit.setText(groupNameEdit.getText().toString().replace(String.valueOf(s.charAt(start)), ""));
                    // setText puts the cursor at the start; typing goes on at the end.
                    groupNameEdit.setSelection(groupNameEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        groupTitle = (TextView) findViewById(R.id.tv_group_title);
        actionButton = (ImageButton) findViewById(R.id.ib_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.leaveGroup();
            }
        });

        participantsList.setLayoutManager(new LinearLayoutManager(this));
        participantsList.setItemAnimator(new SeriItemAnimator(200,200,60,20, 2));
        participantsList.setAdapter(new GroupListAdapter(presenter));

        closeButton = (ImageButton) findViewById(R.id.ib_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes through onBackPressed, so it behaves like the back key.
                onBackPressed();
            }
        });

        createModeRadio = (AppCompatRadioButton) findViewById(R.id.rb_create);

        createModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Focus moves to the fake view before the presenter switches mode, so the name
                // field loses focus; focusing it again later fires its focus listener.
                fakeFocusView.requestFocus();
                presenter.setCreateMode(isChecked);
            }
        });

        fakeFocusView = (ImageView) findViewById(R.id.iv_fake_focus);
        // Requested last, so the screen opens with focus on the fake view rather than on the name
        // field, whose focus listener would toggle the keyboard.
        fakeFocusView.requestFocus();
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Unlike the other screens, only the progress bar changes here: the form and list stay as
        // they are, and the keyboard is hidden for both true and false.
        AppHelper.hideKeyboard(GroupActivity.this);
    }

    private GroupActionListener presenter;

    @Override
    public void showNoGroup(boolean formVisible) {
        noGroupsHolder.setVisibility(formVisible ? View.VISIBLE : View.GONE);
        groupTitle.setVisibility(View.VISIBLE);
        groupTitle.setText(R.string.seri___no_group_title);
        // INVISIBLE rather than GONE keeps the button's space in the header. Disabling it means a
        // tap on that spot does not reach leaveGroup.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setEnabled(false);
        swipeRefresh.setVisibility(View.GONE);
        // Focusing the name field fires its focus listener, which posts the keyboard toggle.
        groupNameEdit.requestFocus();
    }

    @Override
    public void setCreateMode(boolean createMode) {
        createButton.setText(createMode ? R.string.seri___create_group : R.string.seri___join_group);
        noGroupMessage.setText(createMode ? R.string.seri___no_group_create_message : R.string.seri___no_group_join_message);
        groupNameEdit.setHint(createMode ? R.string.seri___group_create_hint : R.string.seri___group_join_hint);
        // Simulated tap on the input field
        MotionEvent me = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_UP, 0f, 0f, 0);
        // The event goes straight to the field, so (0, 0) is the field's own top-left corner. Only
        // ACTION_UP is sent, with no ACTION_DOWN before it.
        groupNameEdit.dispatchTouchEvent(me);
    }

    @Override
    public void showList(String groupName, ArrayList<RecordBase> items, boolean admin) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        noGroupsHolder.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        // Clearing the recycled view pool drops cached item views, so none built for an earlier
        // list are reused for the new items.
        participantsList.getRecycledViewPool().clear();
        ((GroupListAdapter) participantsList.getAdapter()).addItems(items);
        groupTitle.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        groupTitle.setText(groupName);
        // Admins get the delete icon and other members the leave icon. The same button calls
        // leaveGroup in both cases.
        actionButton.setImageResource(admin ? R.drawable.ic_delete : R.drawable.ic_leave_group);
    }

    @Override
    public void shareInvitation(String invitationCode, String groupName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The format string receives the invitation code first and the group name second.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(AppHelper.getString(R.string.seri___share_text), invitationCode, groupName));
        // A chooser lets the user pick the target app each time; its title is an empty string.
        startActivity(Intent.createChooser(sendIntent,""));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void clearList() {
        participantsList.getRecycledViewPool().clear();
        ((GroupListAdapter) participantsList.getAdapter()).clear();
    }
}
