/*
 * Opens the contest screen the way a user would and wraps the steps tests take on it. open
 * launches Home, optionally logs in by driving LoginActivity by hand and handing its result back
 * to Home, taps the seri's card and builds SeriActivity from the intent Home started. Every wait
 * goes through AppHost.idleUntil with predicates made of these helpers, most of which also require
 * noRequestOnItsWay. Lookups read live views on each call: rows lays the RecyclerView out very
 * tall so every row has a holder, and card, dateRow and outcomeRow search those rows.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.net.RequestQueueManager;
import com.jaltalin.seri.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test support, not a test: the contest screen reached as a user reaches it, from the launcher's
 * Home through a seri card (logged in first through Home's login button when a user is given),
 * and the steps a user takes on it.
 */
final class SeriScreen {

    /** The fill colours of shape_picked_answer and shape_open_answer. */
    static final int PICKED = 0xFFEF6C00, OPEN = 0xFF1565C0;

    /**
     * Both controllers stay open until close; Home stays stopped behind the contest screen.
     */
    final ActivityController<Activity> home;
    final ActivityController<SeriActivity> seri;
    /** The intent Home started SeriActivity with. */
    final Intent intent;

    private SeriScreen(ActivityController<Activity> home, ActivityController<SeriActivity> seri, Intent intent) {
        this.home = home;
        this.seri = seri;
        this.intent = intent;
    }

    /** Launches the app, logs in when user is not null, taps the card of the named seri. */
    static SeriScreen open(String seriName, String user, String password) throws Exception {
        // Waits for the card to bind and Home's requests to finish before any tap.
        ActivityController<Activity> home = AppHost.launch();
        AppHost.idleUntil(() -> card(home.get(), seriName) != null && noRequestOnItsWay());
        if (user != null) {
            home.get().findViewById(R.id.ib_login).performClick();
            // Home's tap only records the login intent; the login screen is built from it by hand.
            Intent loginIntent = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
            // Home is paused and stopped as it would be behind the login screen, then restarted
            // once it is gone.
            home.pause().stop();
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
            ((TextView) login.get().findViewById(R.id.et_username)).setText(user);
            ((TextView) login.get().findViewById(R.id.et_password)).setText(password);
            login.get().findViewById(R.id.btn_login).performClick();
            AppHost.idleUntil(() -> login.get().isFinishing());
            // The login screen's result code is handed to Home as a returned result, so Home runs
            // its handling of the login outcome.
            shadowOf(home.get()).receiveResult(loginIntent, shadowOf(login.get()).getResultCode(), null);
            login.pause().stop().destroy();
            home.restart().resume();
            // Home reloads after the login, so the wait is repeated before the card is tapped.
            AppHost.idleUntil(() -> card(home.get(), seriName) != null && noRequestOnItsWay());
        }
        card(home.get(), seriName).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SeriActivity.class.getName(), intent.getComponent().getClassName());
        // What Home started before (its walkthrough) is not this screen's.
        shadowOf(home.get()).clearNextStartedActivities();
        home.pause().stop();
        // setup creates, starts and resumes the screen from Home's intent.
        ActivityController<SeriActivity> seri = Robolectric.buildActivity(SeriActivity.class, intent).setup();
        SeriScreen screen = new SeriScreen(home, seri, intent);
        screen.idleUntilLoaded();
        return screen;
    }

    /**
     * Whether the app's request queue has nothing on its way. It drops a request while another to
     * the same URL is on its way, so a step taken then (Home still loading a seri's stats) would
     * miss its answer.
     */
    static boolean noRequestOnItsWay() {
        try {
            // activeRequests is a private field; renaming it turns every wait that calls this into
            // an IllegalStateException.
            Field active = RequestQueueManager.class.getDeclaredField("activeRequests");
            active.setAccessible(true);
            return ((Map<?, ?>) active.get(RequestQueueManager.getInstance())).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The card (cv_play) on Home whose name is seriName, once it is bound. */
    static View card(Activity home, String seriName) {
        // Searches every view in the window and returns null until a card with that name is bound,
        // which is what the waits poll for.
        for (View v : all(home.getWindow().getDecorView())) {
            if (v.getId() == R.id.cv_play && seriName.equals(text(v, R.id.tv_seri_name))) return v;
        }
        return null;
    }

    SeriActivity activity() {
        return seri.get();
    }

    /** Idles until the spinner is gone, the timeline holds a day row and the header is filled. */
    void idleUntilLoaded() {
        // The checks run in order and stop at the first false one, so the rows are laid out only
        // once the spinner has gone.
        AppHost.idleUntil(() -> activity().findViewById(R.id.pb_content).getVisibility() != View.VISIBLE
                && dateRow() != null && !header(R.id.tv_user_name).isEmpty() && noRequestOnItsWay());
    }

    /** Taps an open answer and idles until the card shows it as the user's pick. */
    void pick(String question, int answer) {
        card(question).findViewById(answer).performClick();
        // The card is looked up again on each poll, as rebinding may put the question in another
        // row view.
        AppHost.idleUntil(() -> color(card(question).findViewById(answer)) == PICKED);
    }

    /** The timeline, laid out tall enough to hold every row. */
    RecyclerView list() {
        RecyclerView list = activity().findViewById(R.id.rv_questions);
        // A list not yet laid out has width 0, so 320 is used; the 20000 px height lets every row
        // get a holder.
        int width = Math.max(list.getWidth(), 320);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20000);
        return list;
    }

    /** The rows on screen, top to bottom. */
    List<View> rows() {
        RecyclerView list = list();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions still without a holder are skipped rather than failing.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    /** The question titles of the cards on screen, top to bottom. */
    List<String> questions() {
        List<String> titles = new ArrayList<>();
        // Rows without tv_question, such as the date and outcome rows, are skipped.
        for (View row : rows()) if (row.findViewById(R.id.tv_question) != null) titles.add(text(row, R.id.tv_question));
        return titles;
    }

    /** The card showing the question. */
    View card(String question) {
        for (View row : rows()) if (question.equals(text(row, R.id.tv_question))) return row;
        // The message lists the titles on screen, showing what was there instead.
        throw new AssertionError("no card " + question + " in " + questions());
    }

    View dateRow() {
        // The first row holding tv_date, or null while none is bound.
        for (View row : rows()) if (row.findViewById(R.id.tv_date) != null) return row;
        return null;
    }

    View outcomeRow() {
        for (View row : rows()) if (row.findViewById(R.id.tv_outcome) != null) return row;
        return null;
    }

    String date() {
        return text(dateRow(), R.id.tv_date);
    }

    String header(int id) {
        // Searches the whole window, so header fields are found wherever they sit.
        return text(activity().getWindow().getDecorView(), id);
    }

    void click(int id) {
        activity().findViewById(id).performClick();
    }

    /** The dialog on screen and its title. */
    static Dialog dialog() {
        // The latest dialog may already be dismissed; only dialogShown checks isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    static void confirmDialog() {
        dialog().findViewById(R.id.btn_confirm).performClick();
    }

    static boolean dialogShown(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false instead of failing when no dialog has been shown, so it can be polled.
        return dialog != null && dialog.isShowing() && title.equals(dialogTitle());
    }

    /** Pulls the timeline down: the refresh layout's listener, as the gesture calls it. */
    void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = activity().findViewById(R.id.srl_questions);
        // mListener is SwipeRefreshLayout's private field; setRefreshing(true) first leaves the
        // layout as a gesture would, so tests can see the load clear it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps the date, sets the picker to the day and presses its OK button. */
    void pickDate(LocalDate day) {
        dateRow().findViewById(R.id.tv_date).performClick();
        AlertDialog picker = (AlertDialog) dialog();
        for (View v : all(picker.getWindow().getDecorView())) {
            // DatePicker months count from 0, so March (month value 3) is passed as 2.
            if (v instanceof DatePicker) ((DatePicker) v).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        AppHost.idleFor(10);
    }

    /** The fill colour of a view's shape background. */
    static int color(View view) {
        // A background that is not a GradientDrawable throws ClassCastException here.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null when the id is absent, which the card and row searches rely on.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Leaves every screen paused and destroyed. */
    void close() {
        // The contest screen is closed before Home, the reverse of the order they opened in.
        seri.close();
        home.close();
    }

    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        // Depth first, each parent listed before its children.
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }
}
