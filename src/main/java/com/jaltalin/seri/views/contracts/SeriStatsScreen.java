package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.dtos.SeriStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.items.StageBase;

import java.util.ArrayList;

/**
 * Stats screen with its own loading, empty, error, content and refresh states, kept apart from the
 * base screen's.
 */
public interface SeriStatsScreen extends SeriScreen {

    void showLoadingStats();

    void showStatsEmpty();

    void showStatsError();

    void showStatsContent();

    void showStatsRefresh();

    void setFirstToggle(boolean correct);

    void setSecondToggle(boolean correct);

    void setStatsTab(int index);

    void showStat(StageBase current);

    void showSeriStats(SeriStatsDto seriStatsDto, boolean marked);

    void showUserStats(UserStatsDto userStatsDto, boolean isOdds);

    void showStatsSummary(String statsTitle, String streamServices, String statsStreamServices, int currentEpisodeIndex);

    /**
     * Replaces the stats list with the given items.
     */
    void showStatsList(ArrayList<StageBase> items);
}
