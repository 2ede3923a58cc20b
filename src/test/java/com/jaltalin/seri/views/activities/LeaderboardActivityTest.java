/*
 * Exercises LeaderboardActivity the way a user reaches it. open() launches Home, optionally logs a
 * user in through LoginActivity, finds the named contest's stats card by walking Home's view tree,
 * taps it and builds the board from the intent Home started. The fields hold the server state, the
 * two controllers and the board's RecyclerView, which row, rows, entries and texts read as the
 * user would, scrolling and settling so that paged rows load. settle moves both AppHost's idle and
 * the main looper's clock, so requests land and animations end. Assertions on leaderboardRequests
 * check which contest, type and page the board asked for.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInServer;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboard's jobs, each run from the start: the app opens (Home), a user may log in on the
 * login screen, taps a contest card's stats and gets the leaderboard of that contest, loaded from
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /**
     * Set by open, and again by a test that stops and restarts the server. Its leaderboardRequests
     * log entries such as 1/seri/0, read as contest, type and page.
     */
    private StandInState server;
    /**
     * Home stays alive behind the board; close destroys it last.
     */
    private ActivityController<Activity> home;
    private ActivityController<LeaderboardActivity> board;
    /**
     * rv_leaderboard of the current board, set by open once the board is built.
     */
    private RecyclerView list;

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void listsTheStandInRankingForTheSeri() throws Exception {
        open("Autumn Seri", null);

        // The title counts the players, 6 in contest 1.
        assertEquals("Players (6)", text(R.id.tv_title));
        Map<Integer, String> rows = rows();
        // Row 0 is the type header; its two button texts join to Seri|Wins.
        assertEquals("Seri|Wins", rows.get(0));
        // Equal best streaks share a rank and the next rank skips: two players at #2 make the
        // following rank #4, and two at #4 make the next #6.
        assertEquals(Arrays.asList("#1 anna 4", "#2 emil 3", "#2 chloe 3", "#4 dario 2", "#4 player1 2", "#6 bruno 1"), entries(rows));
        assertEquals("1/seri/0", server.leaderboardRequests().get(0));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheStandInSendsNoList() throws Exception {
        open("Summer Seri", null);
        // Summer Seri is contest 3, and opening asks only for its first page.
        assertEquals(Arrays.asList("3/seri/0"), server.leaderboardRequests());

        // Each scroll to the end asks for the next page number.
        scrollToEnd();
        assertEquals(Arrays.asList("3/seri/0", "3/seri/1"), server.leaderboardRequests());
        scrollToEnd();
        assertEquals(Arrays.asList("3/seri/0", "3/seri/1", "3/seri/2"), server.leaderboardRequests());

        List<String> entries = entries(rows());
        assertEquals(15, entries.size());
        assertEquals("#1 bruno 4", entries.get(0));
        assertEquals("#12 quinn 0", entries.get(14));
        assertEquals(View.GONE, board.get().findViewById(R.id.pb_leaderboard).getVisibility());
        // Once a response has carried no list, further scrolls to the end ask for nothing more.
        scrollToEnd();
        assertEquals(3, server.leaderboardRequests().size());
    }

    @Test
    public void switchingTheSeasonTypeReloads() throws Exception {
        open("Autumn Seri", null);

        // The wins button reloads the board for type wins, and its header shows the winners' prize
        // rows.
        row(0).findViewById(R.id.btn_wins).performClick();
        settle();
        assertTrue(row(0).findViewById(R.id.btn_wins).isSelected());
        Map<Integer, String> rows = rows();
        assertEquals("Winners", rows.get(1));
        assertEquals("100 €|10 € full bet", rows.get(2));
        assertEquals(Arrays.asList("#1 anna 4", "#2 emil 3", "#2 player1 3", "#2 chloe 3", "#5 dario 2", "#5 bruno 2"), entries(rows));
        assertTrue(server.leaderboardRequests().contains("1/wins/0"));
        assertNoLeftoverRows();

        // Forward to the group types, then back to the player types.
        SwitchCompat type = board.get().findViewById(R.id.sw_type);
        assertTrue(type.isShown());
        // The switch moves to the group types; the title then counts 2 groups.
        type.performClick();
        settle();
        assertEquals("Groups (2)", text(R.id.tv_title));
        assertEquals(Arrays.asList("#1 Full House 8", "#2 Early Birds 5"), entries(rows()));
        assertTrue(server.leaderboardRequests().contains("1/groupSeri/0"));
        assertNoLeftoverRows();

        // asked marks where the log stood, so the first request after switching back must be the
        // players' seri page 0, not the wins type chosen earlier.
        int asked = server.leaderboardRequests().size();
        type.performClick();
        settle();
        assertEquals("1/seri/0", server.leaderboardRequests().get(asked));
        assertEquals("Players (6)", text(R.id.tv_title));
        assertEquals("Streak 20: 10,000€", rows().get(1));
        assertEquals("#1 anna 4", entries(rows()).get(0));
        assertNoLeftoverRows();
    }

    @Test
    public void friendsModeListsTheRisingPlayers() throws Exception {
        open("Autumn Seri", null);

        ((SwitchCompat) row(3).findViewById(R.id.sw_seri)).performClick();
        settle();

        assertEquals("1/seri/0?uptrend=true", last(server.leaderboardRequests()));
        // chloe drops out, and the others keep the ranks they had in the full list (#4, #6).
        assertEquals(Arrays.asList("#1 anna 4", "#2 emil 3", "#4 dario 2", "#4 player1 2", "#6 bruno 1"), entries(rows()));
        assertTrue(((SwitchCompat) row(3).findViewById(R.id.sw_seri)).isChecked());
        assertNoLeftoverRows();
    }

    @Test
    public void theUsersOwnRowShowsRankAndPrize() throws Exception {
        // Logging in as player1 gives the bottom sheet that user's own row.
        open("Summer Seri", "player1");

        View sheet = board.get().findViewById(R.id.fl_bottom_sheet);
        assertTrue(sheet.isShown());
        assertEquals("#2", text(sheet, R.id.tv_position));
        assertEquals("player1", text(sheet, R.id.tv_name));
        assertEquals("3", text(sheet, R.id.tv_seri_max_wins));
        assertEquals(board.get().getResources().getColor(R.color.secTier, null),
                ((TextView) sheet.findViewById(R.id.tv_position)).getCurrentTextColor());
        // The second-tier color marks the sheet's position, the rank text of player1's prize row
        // and the tier strip of that user's row in the list.
        int secondTier = board.get().getResources().getColor(R.color.secTier, null);
        assertEquals("#2|player1|15 €", rows().get(2));
        assertEquals(secondTier, color(row(2).findViewById(R.id.tv_rank)));
        assertEquals("#2 player1 3", entries(rows()).get(1));
        assertEquals(secondTier, color(row(7).findViewById(R.id.ll_tier)));

        // Tapping the sheet's top opens it: the seri's summary and the user's past streaks.
        board.get().findViewById(R.id.rl_top_holder).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(sheet).getState());
        // The first nine texts of the history holder in layout order: the contest name, then value
        // and label pairs.
        assertEquals(Arrays.asList("Summer Seri", "0", "Current streak", "3", "Best streak", "3", "Wins", "1", "Losses"),
                texts(sheet.findViewById(R.id.ll_history_holder)).subList(0, 9));
        assertEquals("3|3.31\n€", texts(sheet.findViewById(R.id.rv_history)).get(0));
        assertEquals("Your last streak multiplied the stake by 3.3: 3.3€ won.", text(sheet, R.id.tv_promo_msg));
    }

    @Test
    public void thePrizeTiersAndTheBigPrizeRowsShow() throws Exception {
        open("Summer Seri", "player1");

        Map<Integer, String> rows = rows();
        assertEquals("Streak 4: 1,000€", rows.get(1));
        TextView target = row(1).findViewById(R.id.tv_target);
        // face reads the typeface the spans give a single character: the text after the Streak 4
        // prefix is italic, and the first character is not.
        assertEquals(Typeface.ITALIC, face(target, "Streak 4: ".length()).getStyle() & Typeface.ITALIC);
        assertEquals(0, face(target, 0).getStyle() & Typeface.ITALIC);
        assertEquals("bruno|4", rows.get(3));
        assertEquals("300 €|15 € full bet", rows.get(4));
        ViewGroup tiers = row(4).findViewById(R.id.ll_holder);
        // The first tier takes firstTier and the second secTier, the same colors used for the
        // ranks.
        assertEquals(board.get().getResources().getColor(R.color.firstTier, null), color(tiers.getChildAt(0)));
        assertEquals(board.get().getResources().getColor(R.color.secTier, null), color(tiers.getChildAt(1)));
    }

    @Test
    public void tappingAPrizeShowsItsRankRange() throws Exception {
        open("Autumn Seri", null);

        ViewGroup tiers = row(2).findViewById(R.id.ll_holder);
        // Child 1 is the second prize tier, covering ranks 2 to 3; child 0 covers only rank 1, so
        // its dialog uses the singular sentence.
        tiers.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Prize: 200 €", text(dialog, R.id.tv_dialog_title));
        assertEquals("Players ranked 2 to 3 by best streak win 200 €.", text(dialog, R.id.tv_dialog_message));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Settling after confirm lets the dialog close, so the next getLatestDialog returns the
        // new one.
        settle();

        tiers.getChildAt(0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("The player ranked 1 by best streak wins 500 €.", text(dialog, R.id.tv_dialog_message));
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theTiebreakerAndPrizeArticlesOpen() throws Exception {
        open("Summer Seri", "player1");

        // ib_info on row 4 opens the tiebreaker article, and iv_info on row 2 opens the prizes
        // article.
        row(4).findViewById(R.id.ib_info).performClick();
        assertArticle("http://beta.seri.test:18631/seri/api/article/index/tiebreaker", "Tiebreaker");

        row(2).findViewById(R.id.iv_info).performClick();
        assertArticle("http://beta.seri.test:18631/seri/api/article/index/prizes", "Prizes");
    }

    @Test
    public void aGroupEntryShowsItsParticipants() throws Exception {
        open("Autumn Seri", null);
        ((SwitchCompat) board.get().findViewById(R.id.sw_type)).performClick();
        settle();

        // Row 3 is the first group entry; its tap opens a dialog for that group.
        row(3).performClick();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Full House", text(dialog, R.id.tv_username));
        assertTrue(dialog.findViewById(R.id.ll_participant_holder).isShown());

        // Tapping the header loads the participants and expands their list, turning the arrow to
        // 90 degrees.
        dialog.findViewById(R.id.rl_header_holder).performClick();
        RecyclerView participants = dialog.findViewById(R.id.rv_participants);
        AppHost.idleUntil(() -> participants.getAdapter() != null && participants.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(Arrays.asList("Player, current streak, best streak", "1.|chloe|0|3", "2.|dario|2|2", "3.|emil|3|3"), texts(participants));
        assertEquals(90f, ((View) dialog.findViewById(R.id.iv_arrow)).getRotation(), 0f);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * The header's holder that dimmed a button for a type without prizes, bound to a type whose
     * both buttons have prizes (as the list does when it takes a holder again), dims neither.
     */
    @Test
    public void aHeaderHolderBoundAgainDimsOnlyWhatItsTypeLacks() throws Exception {
        open("Autumn Seri", null);
        SwitchCompat type = board.get().findViewById(R.id.sw_type);
        // The groups' best streak has prizes, their wins none.
        type.performClick();
        settle();
        RecyclerView.ViewHolder groups = list.getChildViewHolder(row(0));
        // An alpha of 0.4 dims a button whose type has no prizes.
        assertEquals(0.4f, groups.itemView.findViewById(R.id.btn_wins).getAlpha(), 0f);

        // The players' best streak and wins both have prizes.
        type.performClick();
        settle();
        // Rebinding the old groups holder at position 0, as the list does when it reuses a holder,
        // must reset both alphas to 1.
        list.getAdapter().bindViewHolder(groups, 0);

        assertEquals(1f, groups.itemView.findViewById(R.id.btn_seri).getAlpha(), 0f);
        assertEquals(1f, groups.itemView.findViewById(R.id.btn_wins).getAlpha(), 0f);
    }

    // ---- the branches and error paths the jobs rest on -----------------------------------------

    /** A user with no past streak gets the collapsed sheet: its padding is 4dp on top too. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aUserWithoutHistoryGetsTheCollapsedSheet() throws Exception {
        // hanna logs in with hanna1, following the password rule in open.
        open("Summer Seri", "hanna");

        View sheet = board.get().findViewById(R.id.fl_bottom_sheet);
        assertEquals("#12", text(sheet, R.id.tv_position));
        assertFalse(sheet.findViewById(R.id.ll_history_holder).isShown());
        // At xhdpi a dp is 2 px, so 8 px is the 4dp top padding of the collapsed sheet and 128 px
        // is 64dp at the bottom.
        assertEquals(8, list.getPaddingTop());
        assertEquals(128, list.getPaddingBottom());
    }

    /** A failed participants request leaves the dialog open with an empty list, then retries. */
    @Test
    public void aFailedParticipantsRequestShowsNoRows() throws Exception {
        open("Autumn Seri", null);
        ((SwitchCompat) board.get().findViewById(R.id.sw_type)).performClick();
        settle();
        row(3).performClick();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // With the server stopped, the participants request fails.
        StandInServer.stop();
        dialog.findViewById(R.id.rl_header_holder).performClick();
        RecyclerView participants = dialog.findViewById(R.id.rv_participants);
        AppHost.idleUntil(() -> participants.getAdapter() != null);
        settle();
        assertEquals(0, participants.getAdapter().getItemCount());
        assertTrue(dialog.isShowing());

        // With the server back, one tap closes the empty list, the next loads and opens it.
        server = AppHost.server();
        // The first tap collapses the empty list; the second loads again and expands it with 4
        // rows, the header and three players.
        dialog.findViewById(R.id.rl_header_holder).performClick();
        settle();
        dialog.findViewById(R.id.rl_header_holder).performClick();
        AppHost.idleUntil(() -> participants.getAdapter().getItemCount() > 0);
        assertEquals(4, participants.getAdapter().getItemCount());
    }

    /**
     * The seri / wins header switches back and forth; each switch reports to the list the rows it
     * removed, inserted and changed (the header is rebound to the new type's state).
     */
    @Test
    public void theTypeButtonsSwitchBackAndForth() throws Exception {
        open("Summer Seri", null);
        final List<String> changes = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changes.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("removed " + start + "+" + count);
            }
        });

        // Row 0's buttons change the type in place; the observer records how the adapter reports
        // each switch.
        row(0).findViewById(R.id.btn_wins).performClick();
        settle();
        // 5 head rows and 10 entries become the header, 2 head rows and 10 entries.
        assertEquals(Arrays.asList("removed 1+14", "inserted 1+12", "changed 0+1"), changes);
        assertEquals("Winners", rows().get(1));
        // The first character of the winners row's text is bold.
        assertEquals(Typeface.BOLD, face(row(1).findViewById(R.id.tv_target), 0).getStyle() & Typeface.BOLD);
        row(0).findViewById(R.id.btn_seri).performClick();
        settle();
        assertEquals("Streak 4: 1,000€", rows().get(1));
        assertTrue(row(0).findViewById(R.id.btn_seri).isSelected());
        row(0).findViewById(R.id.btn_wins).performClick();
        settle();
        assertEquals("50 €", rows().get(2));
        List<String> firstPages = new ArrayList<>();
        // Only page-0 requests are kept: every switch asks again, including the switch back to a
        // type already loaded.
        for (String request : server.leaderboardRequests()) if (request.endsWith("/0")) firstPages.add(request);
        assertEquals(Arrays.asList("3/seri/0", "3/wins/0", "3/seri/0", "3/wins/0"), firstPages);
    }

    // ---- driving the app ------------------------------------------------------------------------

    @After
    public void close() {
        // The board is torn down before Home, in reverse of the order they were built.
        if (board != null) board.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /** From the start: Home, the login screen when a user is given, the card's stats, the board. */
    private void open(String seri, String user) throws Exception {
        server = AppHost.server();
        // With the walkthrough marked as seen, Home goes straight to its cards.
        SessionManager.setHasSeenWalkthrough(RuntimeEnvironment.getApplication(), true);
        home = AppHost.launch();
        Activity screen = home.get();
        // Waits until Home's view tree holds a loaded stats block for the named contest.
        AppHost.idleUntil(() -> card(screen.getWindow().getDecorView(), seri) != null);
        if (user != null) {
            screen.findViewById(R.id.ib_login).performClick();
            Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
            ((EditText) login.get().findViewById(R.id.et_username)).setText(user);
            ((EditText) login.get().findViewById(R.id.et_password)).setText(user.equals("player1") ? "secret1" : user + "1");
            login.get().findViewById(R.id.btn_login).performClick();
            AppHost.idleUntil(() -> login.get().isFinishing());
            // The login screen's result code is handed to Home by hand, then Home resumes and
            // reloads as logged in.
            shadowOf(screen).receiveResult(intent, shadowOf(login.get()).getResultCode(), null);
            login.pause().stop().destroy();
            home.resume();
            // Waits for the session and for the card to be found again, since the reload may
            // rebuild the cards.
            AppHost.idleUntil(() -> SessionManager.getInstance().isLoggedIn() && card(screen.getWindow().getDecorView(), seri) != null);
            settle();
        }
        card(screen.getWindow().getDecorView(), seri).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused, as it would be behind the board.
        home.pause();
        board = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        list = board.get().findViewById(R.id.rv_leaderboard);
        // Waits until the first page has grown the list past 4 rows.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 4);
        settle();
    }

    /** The stats of the card that shows the seri's name, once they are loaded. */
    private static View card(View view, String seri) {
        // A stats block counts only once tv_stats_first has text. The walk up stops at the first
        // ancestor holding a tv_seri_name; if that name differs, the search returns null at once
        // and the caller moves on to the next sibling.
        if (view.getId() == R.id.ll_seri_stats && ((TextView) view.findViewById(R.id.tv_stats_first)).length() > 0) {
            for (View parent = view; parent.getParent() instanceof View; ) {
                parent = (View) parent.getParent();
                TextView name = parent.findViewById(R.id.tv_seri_name);
                if (name != null) return seri.contentEquals(name.getText()) ? view : null;
            }
        }
        // Depth first through the children, returning the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), seri);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets requests arrive and animations run to their end (the looper's clock moves on). */
    private static void settle() {
        // The first idle lets requests in flight land, 3 s of looper time lets posted animations
        // end, and the last idle handles what those callbacks sent.
        AppHost.idleFor(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.idleFor(100);
    }

    private View row(int position) {
        // Scrolling lays the row out, and 100 ms of looper time runs that layout before
        // findViewByPosition, which returns null for rows not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Every row's texts, read as the user scrolls down the list (which may load pages). */
    private Map<Integer, String> rows() {
        list.scrollToPosition(0);
        settle();
        Map<Integer, String> rows = new LinkedHashMap<>();
        // Scrolls half the list's height each round until the last adapter position has been seen.
        // The item count is read again each round, so pages loaded along the way lengthen the
        // walk.
        do {
            rows.putAll(visibleRows());
            list.scrollBy(0, list.getHeight() / 2);
            settle();
        } while (!rows.containsKey(list.getAdapter().getItemCount() - 1));
        rows.putAll(visibleRows());
        return rows;
    }

    private Map<Integer, String> visibleRows() {
        Map<Integer, String> rows = new LinkedHashMap<>();
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            // Keyed by adapter position, so a row seen in two rounds keeps one entry.
            rows.put(manager.getPosition(child), String.join("|", texts(child)));
        }
        return rows;
    }

    private void scrollToEnd() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // After the scroll to the last row, a 1 px scroll gives the list one more scroll event at
        // its end.
        list.scrollBy(0, 1);
        settle();
    }

    /** The ranking rows as "#rank name best". */
    private static List<String> entries(Map<Integer, String> rows) {
        List<String> entries = new ArrayList<>();
        for (String row : rows.values()) {
            String[] parts = row.split("\\|");
            // Entry rows start with # and have at least four texts, and the last text is the best
            // streak. A row of three texts such as #2|player1|15 € (a prize row) is skipped.
            if (parts[0].startsWith("#") && parts.length >= 4) entries.add(parts[0] + " " + parts[1] + " " + parts[parts.length - 1]);
        }
        return entries;
    }

    private void assertNoLeftoverRows() {
        // A row removed from the adapter but still attached as a child, without the layout manager
        // counting it, makes the two counts differ.
        assertEquals("rows left on screen after their removal", list.getLayoutManager().getChildCount(), list.getChildCount());
    }

    private void assertArticle(String url, String title) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.wv_draw);
        // The dialog's WebView must have loaded the url; the same url is then fetched from the
        // server to check that the page carries the title as its heading.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        }
        dialog.findViewById(R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private String text(int id) {
        return ((TextView) board.get().findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The typeface the text's spans give the character at index. */
    private static Typeface face(TextView view, int index) {
        // Works on a copy of the view's paint, so applying the spans leaves the view unchanged.
        TextPaint paint = new TextPaint(view.getPaint());
        // Spans over the one-character range starting at index; each MetricAffectingSpan applies
        // its typeface change to the paint in span order.
        for (MetricAffectingSpan span : ((Spanned) view.getText())
                .getSpans(index, index + 1, MetricAffectingSpan.class)) {
            span.updateMeasureState(paint);
        }
        return paint.getTypeface();
    }

    private static int color(View view) {
        // Expects a GradientDrawable background and returns the default color of its color list.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The texts the user sees in the view, one per text view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A RecyclerView gives one joined string per laid-out child, not one per adapter item.
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) view).getLayoutManager();
            for (int i = 0; i < manager.getChildCount(); i++) texts.add(String.join("|", texts(manager.getChildAt(i))));
            return texts;
        }
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are skipped and the rest are trimmed, so a line break at either end does
            // not count.
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
