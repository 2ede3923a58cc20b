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
     * Summary of one entry: its tier, rank and name, current and max seri, wins and games, the
     * pending question, whether the board is global (then without participants), the entry's id
     * and its lives.
     */
    void showSeriSummary(int tier, int rank, String userName, double currentSeri, double maxSeri, int maxWins, int totalGames, QuestionStage pendingQuestion, boolean isGlobal, int entryId, int lives);

    void showRanking(String seriName, double currentSeri, double maxSeri, int maxWins, int losses, ArrayList<ResultStats> history);

    void showArticleDialog(String url);

    void showPlayer(ExtendedGameState entry, boolean seriMode, boolean hasHistory, ResultStats historyItem);

    void showRows(ArrayList<GameState> participants);

    /**
     * page decides whether the new entries replace the shown ones or are added to them; isPlayers
     * picks the title and showSwitch shows the type switch.
     */
    void showEntries(ArrayList<StateBase> results, int page, int total, boolean isPlayers, boolean showSwitch);

    void setLoading(boolean loading, boolean errored);
}
