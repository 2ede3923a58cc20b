/*
 * Checks the contest screen's main jobs, each test opening it afresh through SeriScreen from the
 * launcher and Home's seri card, as a guest when no user is given or after logging in as player1.
 * The tests read the header, the timeline's day row, question cards and outcome row through
 * SeriScreen, and check answers and settled results against the state from AppHost.server(). The
 * expected questions per day, header stats and lives are those that server holds for these days
 * and players.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import com.betano.strike.R;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/** The contest screen's jobs, each from the start: launcher, Home's card, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SeriActivityTest {

    private StandInState server;
    private SeriScreen screen;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        if (screen != null) screen.close();
    }

    @Test
    public void aGuestSeesTheQuestionsOfTodayAndTheGuestHeader() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        assertEquals("Autumn Seri", screen.header(R.id.tv_seri_title));
        assertTrue(screen.date(), screen.date().startsWith("Today, "));
        assertEquals(Arrays.asList("Will Eastvale win?", "More than 22.5 games?"), screen.questions());
        // A guest's header shows "?" for the name and the login prompt in the streak fields.
        assertEquals("?", screen.header(R.id.tv_user_name));
        assertEquals("Log in", screen.header(R.id.tv_user_current_seri));
        assertEquals("to play", screen.header(R.id.tv_user_group));
    }

    @Test
    public void loggedInTheHeaderShowsTheUsersStats() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        assertEquals("player1", screen.header(R.id.tv_user_name));
        assertEquals("#4", screen.header(R.id.tv_user_rank));
        assertEquals("2", screen.header(R.id.tv_user_group));
        assertEquals("2", screen.header(R.id.tv_user_max_seri));
        assertEquals("Current streak", screen.header(R.id.tv_user_current_seri));
        // One child view per life; player1 starts with 2.
        assertEquals(2, ((android.view.ViewGroup) screen.activity().findViewById(R.id.ll_life_holder)).getChildCount());
        assertEquals(android.view.View.VISIBLE, screen.activity().findViewById(R.id.ll_life_holder).getVisibility());
        assertEquals("6", screen.header(R.id.tv_users_count));
    }

    @Test
    public void theArrowsAndTheDatePickerLoadThatDay() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        // The right arrow moves one day ahead, to Tomorrow.
        screen.dateRow().findViewById(R.id.ib_right_arrow).performClick();
        screen.idleUntilLoaded();
        assertTrue(screen.date(), screen.date().startsWith("Tomorrow, "));
        assertEquals(Arrays.asList("Will Harbour win?"), screen.questions());

        // Two left arrows from Tomorrow pass Today and land on Yesterday.
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        assertTrue(screen.date(), screen.date().startsWith("Yesterday, "));
        assertEquals(Arrays.asList("Over 2.5 goals?", "Will Ridge win by 5 or more?"), screen.questions());

        // Further back than yesterday the date has no relative label and reads as day and English
        // month name, such as "05 March".
        LocalDate first = LocalDate.now(ZoneOffset.UTC).minusDays(3);
        screen.pickDate(first);
        screen.idleUntilLoaded();
        assertEquals(first.format(DateTimeFormatter.ofPattern("dd MMMM", Locale.ENGLISH)), screen.date());
        assertEquals(Arrays.asList("Will Northport win?", "Over 160.5 points?"), screen.questions());
    }

    @Test
    public void answeringStoresTheAnswerAndTheCardShowsThePick() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        // The value stored for 107 is 1071, and the option not picked keeps the open colour.
        assertEquals(Integer.valueOf(1071), server.answerOf("player1", 107));
        assertEquals(SeriScreen.OPEN, SeriScreen.color(screen.card("Will Eastvale win?").findViewById(R.id.fl_answer_two)));
    }

    @Test
    public void answeringWhileAnotherAnswerIsPendingAsksThenTakesItBackAndAnswers() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);

        screen.card("More than 22.5 games?").findViewById(R.id.fl_answer_one).performClick();
        AppHost.idleUntil(() -> SeriScreen.dialogShown("Change your answer?"));
        // Confirming takes back the answer to 107 and stores 1081 for 108; the first card's option
        // returns to the open colour.
        SeriScreen.confirmDialog();
        AppHost.idleUntil(() -> SeriScreen.color(screen.card("More than 22.5 games?").findViewById(R.id.fl_answer_one)) == SeriScreen.PICKED);
        assertEquals(null, server.answerOf("player1", 107));
        assertEquals(Integer.valueOf(1081), server.answerOf("player1", 108));
        assertEquals(SeriScreen.OPEN, SeriScreen.color(screen.card("Will Eastvale win?").findViewById(R.id.fl_answer_one)));
    }

    @Test
    public void settledQuestionsShowWonAndLost() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        // Yesterday's Over 2.5 goals card shows Won.
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        assertEquals("Won", SeriScreen.text(screen.card("Over 2.5 goals?"), R.id.tv_settled));
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        // Two more left arrows reach three days back, the day pickDate reaches in the date test.
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        assertEquals("Won", SeriScreen.text(screen.card("Will Northport win?"), R.id.tv_settled));
        assertEquals("Lost", SeriScreen.text(screen.card("Over 160.5 points?"), R.id.tv_settled));
    }

    @Test
    public void theRestoreOfferUsesALife() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        // The offer appears only once the day is reloaded after 107 settles, hence the refresh and
        // the wait.
        server.settle(107, 1);
        screen.pullToRefresh();
        AppHost.idleUntil(() -> screen.outcomeRow() != null
                && SeriScreen.text(screen.outcomeRow(), R.id.tv_outcome)
                .equals("Your last answer was wrong. Tap here to use a life and keep your streak of 2."));

        screen.outcomeRow().performClick();
        assertEquals("Use a life?", SeriScreen.dialogTitle());
        SeriScreen.confirmDialog();
        AppHost.idleUntil(() -> SeriScreen.dialogShown("Streak restored"));
        SeriScreen.confirmDialog();
        AppHost.idleUntil(() -> screen.outcomeRow() != null
                && SeriScreen.text(screen.outcomeRow(), R.id.tv_outcome).equals("A life was used: your streak goes on."));
        // The restored card shows ll_lost_life, and the count drops from 2 to 1 with the singular
        // wording.
        assertEquals(View.VISIBLE, screen.card("Will Eastvale win?").findViewById(R.id.ll_lost_life).getVisibility());
        screen.click(R.id.ll_life_holder);
        assertEquals("You have 1 life left.", SeriScreen.dialogMessage());
    }

    @Test
    public void theLivesHolderShowsTheLivesLeft() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.click(R.id.ll_life_holder);
        assertEquals("Lives", SeriScreen.dialogTitle());
        assertEquals("You have 2 lives left.", SeriScreen.dialogMessage());
    }

    @Test
    public void pullToRefreshLoadsTheDayAgain() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        // iv_locked is hidden before the lock and shown only after the refresh, which proves the
        // day was fetched again with the same two questions.
        assertEquals(View.GONE, screen.card("Will Eastvale win?").findViewById(R.id.iv_locked).getVisibility());
        server.lock(107);
        screen.pullToRefresh();
        screen.idleUntilLoaded();
        assertEquals(Arrays.asList("Will Eastvale win?", "More than 22.5 games?"), screen.questions());
        assertEquals(View.VISIBLE, screen.card("Will Eastvale win?").findViewById(R.id.iv_locked).getVisibility());
        // The refreshing flag that pullToRefresh sets is cleared when the load ends.
        assertFalse(((SwipeRefreshLayout) screen.activity().findViewById(R.id.srl_questions)).isRefreshing());
    }

    @Test
    public void theCupOpensTheLeaderboard() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        screen.click(R.id.iv_cup);
        Intent intent = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra defaults of 0 and a boolean default of true make any missing extra fail its
        // check.
        assertEquals(1, intent.getIntExtra("seriId", 0));
        assertEquals("Autumn Seri", intent.getStringExtra("seriName"));
        assertEquals(6, intent.getIntExtra("seriPlayers", 0));
        assertEquals(2, intent.getIntExtra("seriGroups", 0));
        assertFalse(intent.getBooleanExtra("isFinished", true));
        assertEquals(2, intent.getIntExtra("lives", 0));
    }

    @Test
    public void answeringWhileLoggedOutOpensLogin() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        screen.card("Will Eastvale win?").findViewById(R.id.fl_answer_one).performClick();
        // A guest's tap starts LoginActivity for a result with request code 1 and stores no
        // answer.
        ShadowActivity.IntentForResult started = shadowOf(screen.activity()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(null, server.answerOf("player1", 107));
    }
}
