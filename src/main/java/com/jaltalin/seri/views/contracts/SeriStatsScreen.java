/*
 * Declares the seri screen's calls: header content for guests or for logged-in players, and a
 * timeline that can be cleared, disabled, filled as a whole or changed one row at a time.
 */
package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.dtos.SeriStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.items.StageBase;

import java.util.ArrayList;

/**
 * Seri screen: the header with the seri's and the player's stats, and the question timeline.
 */
public interface SeriStatsScreen extends SeriScreen {

    void showGuestHeader();

    void showNoQuestions();

    void clearTimeline();

    void disableTimeline();

    void autoLogin();

    void setLoading(boolean loading);

    void setLoggedIn(boolean loggedIn);

    /**
     * refreshRow works on one index and insertStage takes one stage, while showStatsList takes the
     * whole list at once.
     */
    void refreshRow(int index);

    void insertStage(StageBase stage);

    void showSeriStats(SeriStatsDto seriStatsDto, boolean isSeriFinished);

    void showUserStats(UserStatsDto userStatsDto, boolean isSeriFinished);

    void showStatsSummary(String title, String dateFrom, String dateTo, int lives);

    void showStatsList(ArrayList<StageBase> items);
}
