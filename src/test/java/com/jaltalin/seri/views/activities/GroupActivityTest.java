/*
 * Tests of the group screen, each built from a fresh launch: Home, login, Settings, then the
 * Groups row. setUp starts the test server through AppHost and keeps its state, so a test can
 * check memberships with groupOf next to what the screen shows. Every controller built goes into
 * opened and is torn down newest first after each test. The private helpers type one character at
 * a time, read rows and dialogs as flat text, and pass over intents Home queued earlier, such as
 * the walkthrough.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group screen's jobs, each run from the start: the app opens, the user logs in, opens
 * Settings and its groups row, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    /**
     * The server holds the accounts and groups the tests expect: anna is captain of Early Birds
     * with bruno as a member, and player1 is in no group.
     */
    private StandInState server;
    /**
     * Controllers in the order they were built; tearDown walks the list backwards.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = opened.get(i);
            // Screens a test has already destroyed are skipped, so each one is torn down only
            // once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Test
    public void createsAGroupByName() throws Exception {
        GroupActivity groups = openGroups("player1", "secret1");
        type(groups, "Night Owls");
        groups.findViewById(R.id.btn_create_group).performClick();
        // The answer to the create arrives later on the main looper, so the test idles until a
        // dialog shows instead of checking right after the click.
        AppHost.idleUntil(GroupActivityTest::dialogShown);
        assertEquals("Your group Night Owls has been created", dialogText(R.id.tv_dialog_title));
        // The invite count is places minus members: 3 places with player1 alone leaves 2.
        assertEquals("You can invite 2 more players.", dialogText(R.id.tv_dialog_message));
        clickDialog(R.id.btn_confirm);
        AppHost.idleUntil(() -> !rows(groups).isEmpty());

        assertEquals(Arrays.asList("player1"), server.groupOf("player1"));
        assertEquals("Night Owls", text(groups.findViewById(R.id.tv_group_title)));
        // With one member the list opens with the invite row and the note, then the header. The
        // numbered rows fill all three places, and empty places show as dots.
        assertEquals(Arrays.asList("Invite friends", "1 more participant is needed for the group to take part.",
                "Participants (1/3)", "1 player1", "2 ......", "3 ......"), rows(groups));
    }

    @Test
    public void dropsForbiddenCharactersWithAShake() throws Exception {
        GroupActivity groups = openGroups("player1", "secret1");
        EditText field = groups.findViewById(R.id.cedt_group_name);
        // The accented é is allowed, so the field takes it without starting an animation.
        type(groups, "Café Crew");
        assertNull(field.getAnimation());

        // "!" is dropped and starts the shake. The "s" typed after it still goes in at the cursor,
        // giving "Café Crews".
        type(groups, "!");
        type(groups, "s");

        assertEquals("Café Crews", field.getText().toString());
        assertNotNull("the field shakes", field.getAnimation());
    }

    @Test
    public void joinsAGroupByItsCode() throws Exception {
        GroupActivity groups = openGroups("player1", "secret1");
        // joinMode turns the same field and button into a join by code, which the button's label
        // confirms.
        joinMode(groups);
        assertEquals("Join group", text(groups.findViewById(R.id.btn_create_group)));
        type(groups, "EARLY1");
        groups.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(() -> !rows(groups).isEmpty());

        // The joining user goes last on the server's list. The list then fills all three places,
        // so the invite and note rows no longer appear.
        assertEquals(Arrays.asList("anna", "bruno", "player1"), server.groupOf("player1"));
        assertEquals("Early Birds", text(groups.findViewById(R.id.tv_group_title)));
        assertEquals(Arrays.asList("Participants (3/3)", "1 anna", "2 bruno", "3 player1"), rows(groups));
    }

    @Test
    public void listShowsTheMembersWithTheCaptainMarked() throws Exception {
        GroupActivity groups = openGroups("bruno", "bruno1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());

        assertEquals(Arrays.asList("Participants (2/3)", "1 anna", "2 bruno", "3 ......"), rows(groups));
        // For a member the header is row 0, so anna is row 1 and bruno row 2. In the captain's
        // list an invite row comes before the header, which moves bruno to row 3.
        ImageView annaMark = row(groups, 1).findViewById(R.id.iv_action);
        assertEquals(View.VISIBLE, annaMark.getVisibility());
        // getCreatedFromResId gives the drawable resource the ImageView shows, so the captain mark
        // is checked by its resource id.
        assertEquals(R.drawable.ic_captain, shadowOf(annaMark.getDrawable()).getCreatedFromResId());
        // A member sees no kick marks, and the screen's action is leaving.
        assertEquals(View.GONE, row(groups, 2).findViewById(R.id.iv_action).getVisibility());
        assertEquals(R.drawable.ic_leave_group,
                shadowOf(((ImageView) groups.findViewById(R.id.ib_action)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheInvitationText() throws Exception {
        GroupActivity groups = openGroups("anna", "anna1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());

        // Intents Home queued before, such as the walkthrough, are cleared first, so the next one
        // shared reads is the chooser.
        passStarted(groups);
        row(groups, 0).findViewById(R.id.btn_invite).performClick();

        assertEquals("Join my group Early Birds with the invitation code EARLY1", shared(groups));
    }

    @Test
    public void captainKicksAMemberAndTheListReloads() throws Exception {
        GroupActivity groups = openGroups("anna", "anna1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());
        // In the captain's list with two members the rows are invite, header, "1 anna", then "2
        // bruno" at index 3 and the empty place at index 4.
        assertEquals("2 bruno", rows(groups).get(3));

        row(groups, 3).findViewById(R.id.iv_action).performClick();
        assertEquals("Remove bruno from the group?", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.btn_confirm);
        // The removal answer replaces the confirm dialog's title. Waiting on its "bruno has"
        // opening avoids reading the old question.
        AppHost.idleUntil(() -> dialogText(R.id.tv_dialog_title).startsWith("bruno has"));
        assertEquals("bruno has been removed from Early Birds.", dialogText(R.id.tv_dialog_title));
        assertEquals(Arrays.asList("anna"), server.groupOf("anna"));
        clickDialog(R.id.btn_confirm);
        // Dismissing the result dialog reloads the list; the wait ends once the header shows one
        // member of three.
        AppHost.idleUntil(() -> rows(groups).contains("Participants (1/3)"));

        assertEquals(Arrays.asList("Invite friends", "1 more participant is needed for the group to take part.",
                "Participants (1/3)", "1 anna", "2 ......", "3 ......"), rows(groups));
    }

    @Test
    public void afterAPullToRefreshShareKickAndDeleteStillWork() throws Exception {
        GroupActivity groups = openGroups("anna", "anna1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());

        SwipeRefreshLayout swipe = groups.findViewById(R.id.srl_participants);
        // After the pull, the test repeats share, kick and delete to check that the rows bound by
        // the reload still respond.
        pull(swipe);
        // Waits for the spinner to stop and the rows to come back.
        AppHost.idleUntil(() -> !swipe.isRefreshing() && !rows(groups).isEmpty());

        passStarted(groups);
        row(groups, 0).findViewById(R.id.btn_invite).performClick();
        assertEquals("Join my group Early Birds with the invitation code EARLY1", shared(groups));

        row(groups, 3).findViewById(R.id.iv_action).performClick();
        assertTrue("the kick asks", dialogShown());
        clickDialog(R.id.btn_confirm);
        AppHost.idleUntil(() -> dialogText(R.id.tv_dialog_title).startsWith("bruno has"));
        clickDialog(R.id.btn_confirm);
        AppHost.idleUntil(() -> rows(groups).contains("Participants (1/3)"));

        // With bruno gone, anna's action button asks to delete the group. Only the question is
        // checked, so nothing is deleted on the server.
        groups.findViewById(R.id.ib_action).performClick();
        assertTrue("the delete asks", dialogShown());
        assertEquals("Delete the group Early Birds?", dialogText(R.id.tv_dialog_title));
    }

    @Test
    public void memberLeavesAndTheScreenCloses() throws Exception {
        GroupActivity groups = openGroups("bruno", "bruno1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());
        passStarted(groups);

        groups.findViewById(R.id.ib_action).performClick();
        assertEquals("Leave the group?", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.btn_confirm);
        AppHost.idleUntil(() -> dialogText(R.id.tv_dialog_title).equals("You have left the group."));
        clickDialog(R.id.btn_confirm);

        // After the final confirm the screen finishes without starting another. The server then
        // has no group for bruno, and anna's group keeps only her.
        assertTrue(groups.isFinishing());
        assertNull("no other screen opens", shadowOf(groups).getNextStartedActivity());
        assertNull(server.groupOf("bruno"));
        assertEquals(Arrays.asList("anna"), server.groupOf("anna"));
    }

    @Test
    public void captainDeletesAndTheScreenCloses() throws Exception {
        GroupActivity groups = openGroups("anna", "anna1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());
        passStarted(groups);

        groups.findViewById(R.id.ib_action).performClick();
        assertEquals("Delete the group Early Birds?", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.btn_confirm);
        AppHost.idleUntil(() -> dialogText(R.id.tv_dialog_title).equals("The group Early Birds has been deleted."));
        clickDialog(R.id.btn_confirm);

        assertTrue(groups.isFinishing());
        assertNull("no other screen opens", shadowOf(groups).getNextStartedActivity());
        // Deleting the group ends it for every member, so bruno has no group either.
        assertNull(server.groupOf("anna"));
        assertNull(server.groupOf("bruno"));
    }

    /** A row's holder bound to another row, as the list does when it scrolls, takes that row's look. */
    @Test
    public void aHolderBoundToAnotherRowDropsTheUsersHighlight() throws Exception {
        GroupActivity groups = openGroups("bruno", "bruno1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());
        RecyclerView list = groups.findViewById(R.id.rv_participants);
        // In bruno's view anna's row has the plain text colour; bruno's own row, at position 2, is
        // the highlighted one.
        int plain = ((TextView) row(groups, 1).findViewById(R.id.tv_name)).getCurrentTextColor();

        RecyclerView.ViewHolder own = list.findViewHolderForAdapterPosition(2);
        // Binding bruno's holder to position 1 acts out recycling. Both the name and position
        // colours must return to plain rather than keep the highlight.
        list.getAdapter().bindViewHolder(own, 1);

        assertEquals("1 anna", text(own.itemView));
        assertEquals(plain, ((TextView) own.itemView.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(plain, ((TextView) own.itemView.findViewById(R.id.tv_position)).getCurrentTextColor());
    }

    @Test
    public void aPlaceholdersHolderBoundToAMemberShowsItsKickIconInFull() throws Exception {
        GroupActivity groups = openGroups("anna", "anna1");
        AppHost.idleUntil(() -> !rows(groups).isEmpty());
        RecyclerView list = groups.findViewById(R.id.rv_participants);
        // Position 4 is the empty third place in the captain's list, whose action icon is drawn at
        // half alpha.
        RecyclerView.ViewHolder placeholder = list.findViewHolderForAdapterPosition(4);
        assertEquals(0.5f, placeholder.itemView.findViewById(R.id.iv_action).getAlpha(), 0f);

        // Rebinding the placeholder's holder to bruno's row must bring the kick icon back to full
        // alpha.
        list.getAdapter().bindViewHolder(placeholder, 3);

        assertEquals("2 bruno", text(placeholder.itemView));
        assertEquals(1f, placeholder.itemView.findViewById(R.id.iv_action).getAlpha(), 0f);
    }

    // ---- the branches and error paths the jobs rest on ----------------------------------------

    @Test
    public void settingsHasNoGroupsRowWithoutALogin() throws Exception {
        // Without a login, Settings is opened straight from Home; groupsRow gives null when no row
        // is titled Groups.
        ActivityController<Activity> launched = AppHost.launch();
        opened.add(launched);
        Activity home = launched.get();
        AppHost.idleUntil(() -> home.findViewById(R.id.vp_seris).isShown());

        home.findViewById(R.id.ib_settings).performClick();

        // start passes over the walkthrough intent Home queued before Settings.
        assertNull(groupsRow(start(home, SettingsActivity.class)));
    }

    @Test
    public void aTakenNameShowsItsDialogAndTheFormAgain() throws Exception {
        GroupActivity groups = openGroups("player1", "secret1");
        type(groups, "Early Birds");
        groups.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(GroupActivityTest::dialogShown);

        assertEquals("A group with this name already exists.", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.btn_confirm);
        // Dismissing the error brings back the no-group form, and the server still has no group
        // for player1.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.ll_no_groups_holder).getVisibility());
        assertNull(server.groupOf("player1"));
    }

    @Test
    public void unknownAndFullCodesShowTheirDialogs() throws Exception {
        GroupActivity groups = openGroups("player1", "secret1");
        joinMode(groups);
        type(groups, "NOPE99");
        groups.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(GroupActivityTest::dialogShown);
        assertEquals("No group has this invitation code.", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.btn_confirm);

        ((EditText) groups.findViewById(R.id.cedt_group_name)).setText("");
        type(groups, "FULL01");
        groups.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(GroupActivityTest::dialogShown);
        // For a full group the text is in the dialog's message, not its title.
        assertEquals("This group is full.", dialogText(R.id.tv_dialog_message));
        clickDialog(R.id.btn_confirm);

        assertEquals(View.VISIBLE, groups.findViewById(R.id.ll_no_groups_holder).getVisibility());
        assertNull(server.groupOf("player1"));
    }

    // ---- the way there and back ---------------------------------------------------------------

    /** Picks the form's second choice, joining by code. */
    private static void joinMode(GroupActivity groups) {
        // The choices are read through rb_create's parent. Index 1 is the second choice, joining
        // by code, so the test rests on the layout's order.
        ViewGroup choices = (ViewGroup) groups.findViewById(R.id.rb_create).getParent();
        choices.getChildAt(1).performClick();
    }

    /** Pulls the list down, as a finger does. */
    private static void pull(SwipeRefreshLayout swipe) {
        // The gesture runs down the middle from y 20 to 600 in 20-pixel moves, each 20 ms after
        // the last, and lifts at 620 ms.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 600, 0));
        // Idling 500 ms lets the handlers the gesture posted run before the refresh state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // On a phone the spinner's animation ends in a drawn frame, and its end starts the
        // refresh; Robolectric draws no frames, so the spinner view is told its animation ended.
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        try {
            // onAnimationEnd is protected on View, hence the reflection. It is called on every
            // child but the list, which leaves the spinner's view.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                View child = swipe.getChildAt(i);
                if (child.getId() != R.id.rv_participants) end.invoke(child);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Passes by the screens started so far (the walkthrough Home asked for). */
    private static void passStarted(Activity activity) {
        // Each call takes one intent off the queue; the loop ends once the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // passed by
        }
    }

    /** The text the screen handed to the share chooser. */
    private static String shared(GroupActivity groups) {
        Intent chooser = shadowOf(groups).getNextStartedActivity();
        assertNotNull("a chooser opens", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the shared text is that
        // intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static View row(GroupActivity groups, int position) {
        // Only laid-out positions have a holder; row expects one, while rows puts "?" in place of
        // any that are missing.
        return ((RecyclerView) groups.findViewById(R.id.rv_participants)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the app, logs in through the login screen, opens Settings and its groups row. */
    private GroupActivity openGroups(String user, String password) throws Exception {
        ActivityController<Activity> launched = AppHost.launch();
        opened.add(launched);
        Activity home = launched.get();
        // Home is ready once its contest pager shows.
        AppHost.idleUntil(() -> home.findViewById(R.id.vp_seris).isShown());

        home.findViewById(R.id.ib_login).performClick();
        LoginActivity login = start(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself once the login succeeds, and the test waits for that
        // before going to Settings.
        AppHost.idleUntil(login::isFinishing);

        home.findViewById(R.id.ib_settings).performClick();
        SettingsActivity settings = start(home, SettingsActivity.class);
        View groupsRow = groupsRow(settings);
        assertNotNull("Settings has a groups row", groupsRow);
        groupsRow.performClick();

        GroupActivity groups = start(settings, GroupActivity.class);
        // The group screen has its data once pb_groups is no longer VISIBLE.
        AppHost.idleUntil(() -> groups.findViewById(R.id.pb_groups).getVisibility() != View.VISIBLE);
        return groups;
    }

    private static View groupsRow(SettingsActivity settings) {
        ViewGroup rows = settings.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_info_value);
            // The row is matched by its exact title "Groups", so this rests on the app's English
            // strings.
            if (title != null && title.getText().toString().equals("Groups")) return rows.getChildAt(i);
        }
        return null;
    }

    /** Starts the next screen of the class that was asked for (others asked for before, e.g. the walkthrough, are passed by). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent;
        do {
            // Intents of other classes are dropped. The test fails once the queue empties before
            // the wanted class appears.
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " was started", intent);
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void type(GroupActivity groups, String text) {
        // Each character replaces the current selection, so a dropped character leaves the rest in
        // order: "Café Crew", then "!", then "s" reads "Café Crews".
        EditText field = groups.findViewById(R.id.cedt_group_name);
        // As a keyboard types: each character goes in at the cursor.
        for (char c : text.toCharArray()) field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(c));
    }

    /** The texts of the list's rows, one string per row, in list order. */
    private static List<String> rows(GroupActivity groups) {
        RecyclerView list = groups.findViewById(R.id.rv_participants);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // "?" stands for a position with no laid-out holder, so a missing row shows in the
            // compared list rather than failing here.
            rows.add(holder == null ? "?" : text(holder.itemView));
        }
        return rows;
    }

    private static String text(View view) {
        // A TextView gives its own text. A group joins its children's non-empty texts with single
        // spaces, depth first, so a row reads as "1 anna".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = text(g.getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() == 0 ? "" : " ").append(t);
            }
        }
        return b.toString();
    }

    private static boolean dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog stays reachable after it is dismissed, so only one that is still
        // showing counts.
        return d != null && d.isShowing();
    }

    private static String dialogText(int id) {
        // These read the dialog created last, so after a click the old dialog is read until a new
        // one appears. That is why the tests wait for the new title first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
