/*
 * Checks the contest screen's less common paths, each starting from SeriScreen.open so the screen
 * is reached through Home as a user reaches it. Tests act on cards and dialogs through SeriScreen,
 * change the server between steps with lock and settle, and read stored answers back with
 * answerOf. One test reaches into SeriActivity's presenter by reflection to run a reload the UI
 * offers no direct way to start, so renaming those private members breaks it.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.betano.strike.R;
import com.jaltalin.seri.AppHost;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

/** The rules and error paths the contest screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SeriActivityBranchesTest {

    private StandInState server;
    private SeriScreen screen;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        // open may throw before screen is assigned, so only a screen that was opened gets closed.
        if (screen != null) screen.close();
    }

    @Test
    public void theGuestHeaderOpensOneLoginScreen() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        screen.click(R.id.tv_user_group);
        Intent login = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A second call returning null proves the tap started exactly one login screen.
        assertNull(shadowOf(screen.activity()).getNextStartedActivity());
    }

    @Test
    public void tappingYourPickAgainTakesItBack() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_two);
        // Tapping the picked option again withdraws it: the option returns to the open colour and
        // the server holds no answer for 107.
        screen.card("Will Eastvale win?").findViewById(R.id.fl_answer_two).performClick();
        AppHost.idleUntil(() -> SeriScreen.color(screen.card("Will Eastvale win?").findViewById(R.id.fl_answer_two)) == SeriScreen.OPEN);
        assertNull(server.answerOf("player1", 107));
    }

    @Test
    public void declingTheChangeKeepsThePendingAnswerAndTheCardAnswerable() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        screen.card("More than 22.5 games?").findViewById(R.id.fl_answer_two).performClick();
        AppHost.idleUntil(() -> SeriScreen.dialogShown("Change your answer?"));
        // Cancelling keeps the earlier answer stored and leaves the second card's option clickable
        // for another try.
        SeriScreen.dialog().findViewById(R.id.btn_cancel).performClick();
        AppHost.idleFor(300);
        assertEquals(Integer.valueOf(1071), server.answerOf("player1", 107));
        assertNull(server.answerOf("player1", 108));
        assertTrue(screen.card("More than 22.5 games?").findViewById(R.id.fl_answer_two).isClickable());
    }

    @Test
    public void aLockedPendingAnswerCannotBeChanged() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        // Locking 107 after it was answered means its pending answer can no longer be taken back,
        // so answering 108 ends in the Pending answer dialog and stores nothing.
        server.lock(107);
        screen.card("More than 22.5 games?").findViewById(R.id.fl_answer_one).performClick();
        AppHost.idleUntil(() -> SeriScreen.dialogShown("Pending answer"));
        assertNull(server.answerOf("player1", 108));
    }

    @Test
    public void aLapsedRestoreOfferEndsInTheErrorDialogAndUsesNoLife() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        // Once 107 is settled and the day refreshed, the outcome row offers to keep the streak of
        // 2.
        server.settle(107, 1);
        screen.pullToRefresh();
        AppHost.idleUntil(() -> screen.outcomeRow() != null
                && SeriScreen.text(screen.outcomeRow(), R.id.tv_outcome).contains("keep your streak of 2"));
        // A new win meanwhile ends the offer at the server; the row still shows it.
        screen.pick("More than 22.5 games?", R.id.fl_answer_one);
        server.settle(108, 0);

        // The row still shows the offer, so tapping it and confirming reaches the server, whose
        // refusal brings up the error dialog.
        screen.outcomeRow().performClick();
        SeriScreen.confirmDialog();
        AppHost.idleUntil(() -> SeriScreen.dialogShown("Something went wrong"));
        SeriScreen.confirmDialog();
        screen.pullToRefresh();
        // After another refresh the row reports the win, and the lives count is still 2, so no
        // life was spent.
        AppHost.idleUntil(() -> screen.outcomeRow() != null && SeriScreen.text(screen.outcomeRow(), R.id.tv_outcome).startsWith("Your last answer was right."));
        screen.click(R.id.ll_life_holder);
        assertEquals("You have 2 lives left.", SeriScreen.dialogMessage());
    }

    @Test
    public void aClosedQuestionTakesNoAnswerAndItsLockExplainsWhy() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        // One left arrow loads yesterday, whose Ridge question is closed.
        screen.dateRow().findViewById(R.id.ib_left_arrow).performClick();
        screen.idleUntilLoaded();
        View locked = screen.card("Will Ridge win by 5 or more?");
        locked.findViewById(R.id.fl_answer_one).performClick();
        // A fixed idle, since a refused tap gives no signal to wait for; nothing is stored for
        // 106.
        AppHost.idleFor(300);
        assertNull(server.answerOf("player1", 106));
        locked.findViewById(R.id.iv_locked).performClick();
        assertEquals("Question locked", SeriScreen.dialogTitle());
    }

    @Test
    public void aQuestionSettledMeanwhileShowsItsNewStateAfterAnAnswer() throws Exception {
        screen = SeriScreen.open("Autumn Seri", "player1", "secret1");
        // 108 is settled before any answer, so only the reload that follows answering 107 can
        // bring its new state to that card.
        server.settle(108, 0);
        screen.pick("Will Eastvale win?", R.id.fl_answer_one);
        View settled = screen.card("More than 22.5 games?");
        assertEquals(View.VISIBLE, settled.findViewById(R.id.tv_settled).getVisibility());
        assertEquals("Settled", SeriScreen.text(settled, R.id.tv_settled));
        // A settled card hides its time holder.
        assertEquals(View.GONE, settled.findViewById(R.id.ll_time_holder).getVisibility());
    }

    @Test
    public void aPartialReloadThatFindsNothingNewShowsEachRowOnce() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        // The row count before the reload is the baseline; rows appended instead of replaced would
        // raise it.
        int rows = screen.rows().size();
        // presenter and selectedDate are private fields read by reflection; renaming either fails
        // the test with NoSuchFieldException.
        Field field = SeriActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        SeriPresenter presenter = (SeriPresenter) field.get(screen.activity());
        Field date = SeriPresenter.class.getDeclaredField("selectedDate");
        date.setAccessible(true);
        // The reload an answer triggers (fetchSeri with fullLoad false), on a day that has not changed.
        Method fetch = SeriPresenter.class.getDeclaredMethod("fetchSeri", boolean.class, boolean.class, int.class, long.class);
        fetch.setAccessible(true);
        // Passes the presenter's own selectedDate so the reload is for the day already shown;
        // invoke unboxes it for the long parameter.
        fetch.invoke(presenter, false, false, 1, date.get(presenter));
        // A fixed 500 ms idle, because a reload that changes nothing gives no signal to wait for.
        AppHost.idleFor(500);
        assertEquals(rows, screen.rows().size());
        assertEquals(Arrays.asList("Will Eastvale win?", "More than 22.5 games?"), screen.questions());
    }

    @Test
    public void aDayWithoutQuestionsIsRefused() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        // Three days ahead has no questions, so the choice is refused with a toast and the date
        // stays today.
        screen.pickDate(LocalDate.now(ZoneOffset.UTC).plusDays(3));
        AppHost.idleFor(300);
        assertEquals("There are no questions for this day", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.date(), screen.date().startsWith("Today, "));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aPopularAnswerIsPaddedBy16dp() throws Exception {
        screen = SeriScreen.open("Autumn Seri", null, null);
        // Every player who answered "Will Eastvale win?" said yes.
        assertEquals(32, screen.card("Will Eastvale win?").findViewById(R.id.tv_progress).getPaddingLeft());
    }
}
