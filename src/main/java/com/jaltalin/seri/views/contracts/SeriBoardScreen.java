package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.items.QuestionStage;
import com.jaltalin.seri.models.session.state.ExtendedGameState;
import com.jaltalin.seri.models.session.state.GameState;
import com.jaltalin.seri.models.session.state.ResultStats;
import com.jaltalin.seri.models.session.state.StateBase;

import java.util.ArrayList;

/**
 * Board screen with tabs, a summary, a ranking, a player view and row lists.
 */
public interface SeriBoardScreen extends SeriScreen {

    void truncateRows(int index);

    /**
     * Summary inputs: values for both sides, the winner index, the question counts, and whether to
     * hide the refresh button.
     */
    void showSeriSummary(int currentPrize, int winnerIndex, String selectedTab, double batRoundSum, double oppRoundSum, int batStreak, int oppStreak, QuestionStage streamServices, boolean hideRefreshButton, int questionCount, int questionScore);

    void showRanking(String streamServices, double userRaw, double betValue, int questionScore, int questionCount, ArrayList<ResultStats> heatMapEntries);

    void showArticleDialog(String url);

    void showPlayer(ExtendedGameState streamServices, boolean hideResultLabel, boolean showPrizesCount, ResultStats selectedEpisodeResult);

    void showRows(ArrayList<GameState> prizeItems);

    /**
     * clearCurrentItems decides whether the new entries replace the shown ones or are added to
     * them.
     */
    void showEntries(ArrayList<StateBase> repsonse, int resetBtVisibility, int heatmapColor, boolean clearCurrentItems, boolean isCurrentSeri);

    void setToggles(boolean myEpisodesChecked, boolean allEpisodesChecked);
}
