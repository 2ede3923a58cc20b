/*
 * Drives a leaderboard screen: it fetches a page of leaderboard rows and, for a first page, the
 * prize list and the current user's stats, then hands the assembled row states to the
 * SeriBoardScreen view. Requests chain through callbacks, from loadLeaderboard to loadPrizes to
 * loadUserStats to showLeaderboard, and each stage skips its request when its result is already
 * held in a field. The items list is shared state: page 0 rebuilds it as header rows followed by
 * entries, and later pages append to it. seriType picks the stat key, the prize tier list and the
 * scope, and every public method that changes it, the friends mode or the page clears items and
 * resets page before loading again.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.HistoryDto;
import com.jaltalin.seri.models.dtos.LeaderboardDto;
import com.jaltalin.seri.models.dtos.LeaderboardEntryDto;
import com.jaltalin.seri.models.dtos.PrizeDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsHolderDto;
import com.jaltalin.seri.models.items.QuestionStage;
import com.jaltalin.seri.models.session.state.AmountState;
import com.jaltalin.seri.models.session.state.BigPrizeItem;
import com.jaltalin.seri.models.session.state.ChoiceEntry;
import com.jaltalin.seri.models.session.state.CounterState;
import com.jaltalin.seri.models.session.state.DetailState;
import com.jaltalin.seri.models.session.state.ExtendedGameState;
import com.jaltalin.seri.models.session.state.GameState;
import com.jaltalin.seri.models.session.state.IdleState;
import com.jaltalin.seri.models.session.state.ListState;
import com.jaltalin.seri.models.session.state.ActiveState;
import com.jaltalin.seri.models.session.state.ResultStats;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.views.contracts.SeriBoardScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds the fetched leaderboard, prizes and stats between callbacks, so the public methods must
 * run on the thread that delivers the request callbacks.
 */
public class LeaderboardPresenter extends BasePresenter {

    public static final int SEASON_TYPE_REGULAR = 1;
    public static final int SEASON_TYPE_WINS = 2;
    public static final int SEASON_TYPE_GROUP_REGULAR = 3;
    public static final int SEASON_TYPE_GROUP_WINS = 4;
    /**
     * Tier index that findRankIndex returns for a rank that no prize range covers.
     */
    public static final int LEADERBOARD_MAX_VALUE = 11;

    /**
     * Sent with every prize, stats and participant request.
     */
    private int leaderboardId;
    private LeaderboardDto leaderboard;
    private UserStatsDto userStats;
    /**
     * Null until the first prize response arrives; after that it is kept for the life of the
     * presenter and never fetched again.
     */
    private ArrayList<PrizeDto> prizes;
    private int seriType;
    private boolean friendsMode;
    private String title;
    /**
     * Zero-based page sent to the API; loadNextPage raises it, and the other reloads set it back
     * to 0.
     */
    private int page;
    private boolean showUserPrize;
    /**
     * Both counts are fixed at construction. When both are 0 a first page shows a placeholder row
     * instead of entries.
     */
    private int globalCount;
    private int friendsCount;
    /**
     * Every leaderboard type id that appears in the prize list; the type-switching and prize
     * checks read it.
     */
    private HashSet<Integer> leaderboardTypeIds;

    private int maxLives;
    /**
     * Set by setFriendsMode and cleared at the end of showLeaderboard, so loadNextPage does
     * nothing while a friends-mode reload is pending.
     */
    private boolean friendsLoaded;

    private SeriBoardScreen view;
    /**
     * Rows for the main list, in display order. Row positions are computed from its size at the
     * moment each row is added.
     */
    private ArrayList<StateBase> items;
    /**
     * Cached participant rows, with the header row at index 0. clearUsers drops the cache so the
     * next loadParticipants fetches again.
     */
    private ArrayList<GameState> users;
    /**
     * Tier entries for each leaderboard type id. loadPrizes creates an empty list for each id and
     * fillPrizes fills and sorts them.
     */
    private HashMap<Integer, ArrayList<ChoiceEntry>> prizesByType;

    public LeaderboardPresenter(SeriBoardScreen view, String title, int leaderboardId, int globalCount, int friendsCount, boolean showUserPrize, int maxLives) {
        super(view);

        this.title = title;
        this.showUserPrize = showUserPrize;
        this.view = view;
        this.leaderboardId = leaderboardId;
        this.items = new ArrayList<>();
        this.globalCount = globalCount;
        this.friendsCount = friendsCount;
        this.leaderboardTypeIds = new HashSet<>();
        // Every presenter starts on the regular type, so the first load uses the "seri" stat key
        // and global scope.
        this.seriType = SEASON_TYPE_REGULAR;
        this.maxLives = maxLives;
    }

    /**
     * The page argument controls the follow-up path rather than the request, which always uses
     * this.page. A non-empty answer with page 0 goes through the prize and stats loads; any other
     * page value goes straight to showLeaderboard and relies on the prizes and stats kept from an
     * earlier load.
     */
    public void loadLeaderboard(final int page, final boolean showProgress, final boolean replace) {
        if (showProgress) {
            view.setLoading(true, replace);
        }

        // The friends filter is sent as true only in regular mode; for the other types it is false
        // whatever friendsMode holds.
        new SeriApi<LeaderboardDto>().getLeaderboard(leaderboardId, getStatKey(), this.page, isSeriMode() & friendsMode, new ResponseCallback<BaseResponse<LeaderboardDto>>() {
            @Override
            public void onResponse(BaseResponse<LeaderboardDto> response) {
                leaderboard = response.getData();

                // Four cases follow. No rows on the first page still loads prizes, so the header
                // rows and the placeholder can show. No rows on a later page only hides the
                // loader. Rows with a page argument of 0 take the full chain, and any other rows
                // are shown at once.
                boolean emptyData = leaderboard.getLeaderboard() == null;
                if (emptyData && LeaderboardPresenter.this.page == 0) {
                    view.setLoading(false, true);
                    loadPrizes(page);
                } else if (emptyData) {
                    view.setLoading(false, replace);
                } else if (page == 0) {
                    loadPrizes(page);
                } else {
                    showLeaderboard(page);
                }
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                // The loader and list are touched on failure only when this call showed the loader.
                if (showProgress) {
                    // Because this runs only when showProgress is true, it always hides the
                    // loader, and the second argument is the opposite of replace.
                    view.setLoading(!showProgress, !replace);
                }
            }
        });
    }

    /**
     * Maps the season type to the stat key the API expects; any value outside 2..4, including 1,
     * falls back to "seri".
     */
    private String getStatKey() {
        switch (seriType) {
            case LeaderboardPresenter.SEASON_TYPE_WINS:
                return "wins";
            case LeaderboardPresenter.SEASON_TYPE_GROUP_REGULAR:
                return "groupSeri";
            case LeaderboardPresenter.SEASON_TYPE_GROUP_WINS:
                return "groupWins";
            default:
                return "seri";
        }
    }

    /**
     * Runs only when the page argument was 0, or when a first page came back empty. Stats are
     * loaded next either way, so the header rows always see the latest userStats.
     */
    private void loadPrizes(final int page) {
        if (prizes != null) {
            loadUserStats(page);
        } else {
            new SeriApi<ArrayList<PrizeDto>>().getPrizeList(this.leaderboardId, new ResponseCallback<BaseResponse<ArrayList<PrizeDto>>>() {
                @Override
                public void onResponse(BaseResponse<ArrayList<PrizeDto>> response) {
                    // The map is rebuilt from scratch on each prize response, while
                    // leaderboardTypeIds is only added to, and a repeated type id keeps one empty
                    // list.
                    prizesByType = new HashMap<Integer, ArrayList<ChoiceEntry>>();
                    prizes = response.getData();

                    // A null prize list becomes an empty one, so prizes stops being null and no
                    // further prize requests are made.
                    if (prizes == null) {
                        prizes = new ArrayList<PrizeDto>();
                    }

                    for (PrizeDto prize : prizes) {
                        prizesByType.put(prize.getLeaderboardTypeId(), new ArrayList<ChoiceEntry>());
                        leaderboardTypeIds.add(prize.getLeaderboardTypeId());
                    }

                    loadUserStats(page);
                }
            }, new ResponseCallback<VolleyError>() {
                @Override
                public void onResponse(VolleyError response) {
                    // Without prizes the screen cannot be built, so the dialog's action, the
                    // runnable below, closes the screen.
                    view.setLoading(false, true);
                    view.showOptions(1, new Runnable() {
                        @Override
                        public void run() {
                            view.close();
                        }
                    }, null);
                }
            });
        }
    }

    /**
     * The stats request is skipped when stats are cached or no one is logged in. A missing payload
     * or a failed request still leads to showLeaderboard, which then builds rows without stats.
     */
    private void loadUserStats(final int page) {
        if (userStats != null) {
            showLeaderboard(page);
        } else {
            if (!SessionManager.getInstance().isLoggedIn()) {
                showLeaderboard(page);
            } else {
                // Uses the user id from the leaderboard answer when it has one, and otherwise the
                // customer id from the session.
                new SeriApi<UserStatsHolderDto>().getSeriStats(leaderboardId,
                        isGlobalScope(),
                        leaderboard != null && leaderboard.getUser() != null ? leaderboard.getUser().getUserId() : SessionManager.getInstance().getUser().getCustomerId(),
                        new ResponseCallback<BaseResponse<UserStatsHolderDto>>() {
                            @Override
                            public void onResponse(BaseResponse<UserStatsHolderDto> response) {
                                if (response.getData() != null && response.getData().getUserStats() != null) {
                                    userStats = response.getData().getUserStats();
                                }

                                showLeaderboard(page);
                            }
                        }, new ResponseCallback<VolleyError>() {
                            @Override
                            public void onResponse(VolleyError response) {
                                showLeaderboard(page);
                            }
                        });
            }
        }
    }

    /**
     * On the first page the header rows are added in a fixed order: header at index 0, big prize,
     * user prize, user row, tiebreaker, and in regular mode the friends toggle. addHistory in
     * between sends stats to the view without adding a row. fillPrizes has to run first because
     * the prize amounts and tier entries come from prizesByType.
     */
    private void showLeaderboard(int page) {
        if (this.page == 0) {
            fillPrizes();
            addHeader();
            addBigPrize();
            addUserPrize(getPrizeAmounts());
            addUserRow(leaderboard.getBigPrizeUser());
            addTiebreaker();
            addHistory();
            if (isSeriMode()) {
                addMoreItem();
            }
        }

        // Taken before the new entries are appended. On later pages it is the index of the last
        // row already shown, and with the page argument it gives the position where the view
        // inserts the new rows.
        int offset = items.size() - 1;
        ArrayList<StateBase> result = new ArrayList<>();
        if (this.page == 0 && globalCount == 0 && friendsCount == 0) {
            addPlaceholder();
        } else {
            // buildEntries also appends each entry to items, so on page 0 the items list sent
            // below already holds them after the header rows.
            result = buildEntries(leaderboard.getLeaderboard(), getPrizeAmounts(), leaderboard.getUser());
        }
        // The history flag needs the server setting and at least one history record. The single
        // history item is passed only in global scope and is the first record; otherwise it is
        // null.
        view.showPlayer(buildUserEntry(leaderboard.getUser(), getPrizeAmounts()), isSeriMode(),
                ((SeriConfiguration)ConfigManager.getInstance().getServerConfig()).isHistoryEnabled() &&
                        (userStats != null && userStats.getHistory() != null && userStats.getHistory().size() > 0), buildHistoryItem(
                        ((SeriConfiguration)ConfigManager.getInstance().getServerConfig()).isHistoryEnabled() && isGlobalScope() ?
                                userStats != null && userStats.getHistory() != null && userStats.getHistory().size() > 0 ?
                                        userStats.getHistory().get(0) :
                                        null :
                                null));

        view.setLoading(false, false);
        // Page 0 sends the whole rebuilt list with the page argument itself, for example 4 after
        // setFriendsMode. Later pages send only the new rows, for example page argument 1 plus
        // offset 7 gives 8.
        view.showEntries(this.page == 0 ? this.items : result,
                this.page != 0 ? page + offset : page, isGlobalScope() ? globalCount : friendsCount, isGlobalScope(), hasGroupPrizes());
        // Lets loadNextPage work again once a friends-mode reload has been shown.
        friendsLoaded = false;
    }

    private boolean isSeriMode() {
        return seriType == LeaderboardPresenter.SEASON_TYPE_REGULAR;
    }

    /**
     * True for types 1 and 3, the two non-wins types.
     */
    private boolean isOddType() {
        return seriType % 2 != 0;
    }

    /**
     * Types 1 and 2 are global; 3 and 4 are group types.
     */
    private boolean isGlobalScope() {
        return seriType < LeaderboardPresenter.SEASON_TYPE_GROUP_REGULAR;
    }

    private void addTiebreaker() {
        ListState item = new ListState();
        // setPosition gets the row's 1-based position at the time it is appended.
        item.setPosition(items.size() + 1);
        // Gets null when the prize list has no entry for the current type.
        item.setEntries(getPrizesForType());

        SeriConfiguration config = (SeriConfiguration)ConfigManager.getInstance().getServerConfig();
        if (config != null && AppHelper.isNotEmpty(config.getTiebrakerArticle())) {
            item.setExpanded(true);
        }
        items.add(item);
    }

    private void addHeader() {
        // The position is taken before the header is inserted at index 0, so it is 1 only when
        // items is empty, as it is after every reload.
        CounterState item = new CounterState(isOddType(), seriType, hasTypePrizes());
        item.setPosition(items.size() + 1);
        items.add(0, item);
    }

    private void fillPrizes() {
        // Fills only when the first prize's type list is still empty, which keeps page-0 rebuilds
        // from adding duplicates. Every prize type has a list, because loadPrizes created one for
        // each.
        if (AppHelper.isListNotEmpty(prizes) && prizes.get(0) != null &&
                prizesByType.get(prizes.get(0).getLeaderboardTypeId()).isEmpty()) {
            for (PrizeDto prize : prizes) {
                // Big prizes are not tiers; addBigPrize shows them as their own row.
                if (prize.getPrizeTypeId() == PrizeDto.Type.BIGPRIZE) {
                    continue;
                }

                // The amount is rounded: 12.5 becomes 13.
                ChoiceEntry entry = new ChoiceEntry();
                entry.setLabel(prize.getCurrencySymbol());
                entry.setPrizeTypeId(prize.getPrizeTypeId());
                entry.setAmount((int)Math.round(prize.getPrizeAmount()));
                entry.setRangeFrom(prize.getRangeFrom());
                entry.setRangeTo(prize.getRangeTo());
                prizesByType.get(prize.getLeaderboardTypeId()).add(entry);
            }

            // Every type's list is sorted, in ascending order of rangeTo, which is the order that
            // findRankIndex depends on; later builds for another type find them filled already.
            for (ArrayList<ChoiceEntry> entries : prizesByType.values()) {
                Collections.sort(entries, new Comparator() {
                    @Override
                    public int compare(Object objA, Object objB) {
                        return compareEntries((ChoiceEntry) objA, (ChoiceEntry) objB);
                    }

                    public int compareEntries(ChoiceEntry a, ChoiceEntry b) {
                        // Equal rangeTo values compare as 0, and Collections.sort is stable, so
                        // tied tiers keep the order in which the API listed them.
                        return a.getRangeTo() < b.getRangeTo() ? -1 : (a.getRangeTo() <= b.getRangeTo() ? 0 : 1);
                    }
                });
            }
        }
    }

    /**
     * Each case reads the list stored under the same number as seriType, so prizes of type N are
     * the tiers for season type N.
     */
    private ArrayList<ChoiceEntry> getPrizesForType() {
        switch (seriType) {
            case SEASON_TYPE_WINS:
                return prizesByType.get(SEASON_TYPE_WINS);
            case SEASON_TYPE_GROUP_REGULAR:
                return prizesByType.get(SEASON_TYPE_GROUP_REGULAR);
            case SEASON_TYPE_GROUP_WINS:
                return prizesByType.get(SEASON_TYPE_GROUP_WINS);
            default:
                return prizesByType.get(SEASON_TYPE_REGULAR);
        }
    }

    private void addUserPrize(ArrayList<Integer> prizes) {
        // "-" counts as no prize, the same as an empty string.
        if (showUserPrize && leaderboard.getUser() != null && AppHelper.isNotEmpty(leaderboard.getUser().getPrize()) &&
                !leaderboard.getUser().getPrize().equals("-")) {
            DetailState item = new DetailState();
            item.setPosition(items.size() + 1);
            item.setName(leaderboard.getUser().getPrize());
            item.setLabel(SessionManager.getInstance().getUser().getUserName());
            item.setRank(leaderboard.getUser().getRank());
            // The tier is looked up in the rangeTo list of the current type; see findRankIndex for
            // a worked example.
            item.setTierIndex(findRankIndex(leaderboard.getUser().getRank(), prizes));

            SeriConfiguration config = (SeriConfiguration)ConfigManager.getInstance().getServerConfig();
            // The row is marked visible only when a prize article is configured, which is what
            // openPrizeArticle needs.
            item.setVisible(config != null && AppHelper.isNotEmpty(config.getPrizeArticle()));
            items.add(item);
        }
    }

    private void addPlaceholder() {
        IdleState placeholder = new IdleState();
        // Uses fixed values of 5 for both position and view type, not the current size of items.
        placeholder.setPosition(5);
        placeholder.setViewType(5);
        items.add(placeholder);
    }

    /**
     * Resets state and trims the view's rows from the selected index, but does not start a load.
     */
    public void resetLeaderboard(final int selected) {
        page = 0;
        items.clear();
        view.truncateRows(selected);
    }

    public void showPrizeRange(String prize, int rangeFrom, int rangeTo) {
        // The lower bound is passed as a string and the upper bound as an int, along with the
        // current season type.
        view.showConfirm(17, prize, rangeFrom + "", rangeTo, seriType, null, null);
    }

    public void openPrizeArticle() {
        SeriConfiguration config = (SeriConfiguration)ConfigManager.getInstance().getServerConfig();
        if (config != null && AppHelper.isNotEmpty(config.getPrizeArticle())) {
            // The article URL is the API article base followed directly by the configured path,
            // with nothing inserted between them.
            view.showArticleDialog(String.format("%s%s", ConfigManager.getInstance().getApiArticleUrl(), config.getPrizeArticle()));
        }
    }

    public void openTiebreakerArticle() {
        SeriConfiguration config = (SeriConfiguration)ConfigManager.getInstance().getServerConfig();
        if (config != null && AppHelper.isNotEmpty(config.getTiebrakerArticle())) {
            view.showArticleDialog(String.format("%s%s", ConfigManager.getInstance().getApiArticleUrl(), config.getTiebrakerArticle()));
        }
    }

    /**
     * Index values follow list order. The record with the highest seri is marked settled, and a
     * strict comparison keeps the first of equal maxima: for seri values 3, 7, 7 index 1 is
     * marked. If no seri is above 0, index 0 is marked. Three blank items follow, so three records
     * give six items with indexes 0 to 5.
     */
    private ArrayList<ResultStats> buildHistory(ArrayList<HistoryDto> history) {
        if (history == null || history.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<ResultStats> entries = new ArrayList<>();
        double max = 0;
        int maxIndex = 0;
        for (HistoryDto oldStats : history) {
            ResultStats item = new ResultStats();
            item.setSeri(oldStats.getSeri());
            item.setProfit(oldStats.getProfit());
            item.setResultText(oldStats.getCurrencySymbol());
            item.setIndex(entries.size());

            if (item.getSeri() > max) {
                max = item.getSeri();
                maxIndex = item.getIndex();
            }

            entries.add(item);
        }

        entries.get(maxIndex).setSettled(true);
        for (int i = 0; i < 3; i++) {
            ResultStats item = new ResultStats();
            item.setIndex(entries.size());
            entries.add(item);
        }

        return entries;
    }

    /**
     * Unlike buildHistory, it also copies the multiplier as the amount.
     */
    private ResultStats buildHistoryItem(HistoryDto history) {
        if (history == null) {
            return null;
        }

        ResultStats item = new ResultStats();
        item.setSeri(history.getSeri());
        item.setProfit(history.getProfit());
        item.setAmount(history.getMultiplier());
        item.setResultText(history.getCurrencySymbol());

        return item;
    }

    private void addHistory() {
        if (userStats != null) {
            // Losses are derived as responses minus best wins: 10 responses and 6 wins pass 4.
            view.showRanking(title, userStats.getCurrentSeri(), userStats.getMaxSeri(),
                    userStats.getMaxWins(), userStats.getResponsesCount() - userStats.getMaxWins(), buildHistory(userStats.getHistory()));
        }
    }

    public void loadParticipants(final int groupId) {
        loadUsers(leaderboardId, groupId);
    }

    public void refresh() {
        page = 0;
        items.clear();
        // The page argument 1 sends a non-empty answer straight to showLeaderboard, skipping the
        // prize and stats requests.
        loadLeaderboard(1, false, false);
    }

    /**
     * Steps seriType by one in either direction and keeps the cached userStats.
     */
    public void switchSeriType(boolean previous) {
        seriType += previous ? -1 : 1;
        items.clear();
        page = 0;
        loadLeaderboard(1, false, false);
    }

    /**
     * Type ids above 2 are the group types 3 and 4.
     */
    private boolean hasGroupPrizes() {
        for (Integer typeId : leaderboardTypeIds) {
            if (typeId > 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each season type to the leaderboard type it checks: wins to 1, group regular to 4, group
     * wins to 3, and regular to 2.
     */
    private boolean hasTypePrizes() {
        try {
            switch (seriType) {
                case SEASON_TYPE_WINS:
                    return leaderboardTypeIds.contains(SEASON_TYPE_REGULAR);
                case SEASON_TYPE_GROUP_REGULAR:
                    return leaderboardTypeIds.contains(SEASON_TYPE_GROUP_WINS);
                case SEASON_TYPE_GROUP_WINS:
                    return leaderboardTypeIds.contains(SEASON_TYPE_GROUP_REGULAR);
                default:
                    return leaderboardTypeIds.contains(SEASON_TYPE_WINS);
            }
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    public void changeSeriType(boolean previous) {
        // Unlike switchSeriType, this picks the target from the prize types present and drops
        // userStats, so stats are fetched again for the new scope.
        seriType = nextSeriType(previous);
        items.clear();
        page = 0;
        userStats = null;
        // With page argument 0 a non-empty answer takes the full prize and stats chain, and
        // showEntries gets 0.
        loadLeaderboard(0, false, false);
    }

    /**
     * Each direction moves between the global pair and the group pair. Previous gives regular if
     * it is listed and otherwise wins, except from group wins, where it gives wins if that is
     * listed. Next gives group regular if listed and otherwise group wins, except from wins, where
     * it gives group wins if listed. For example, from wins with ids {1, 2, 4}, next gives group
     * wins.
     */
    private int nextSeriType(boolean previous) {
        if (previous) {
            if (seriType != SEASON_TYPE_GROUP_WINS) {
                return containsPrizeType(SEASON_TYPE_REGULAR) ? SEASON_TYPE_REGULAR : SEASON_TYPE_WINS;
            } else {
                return !containsPrizeType(SEASON_TYPE_WINS) ? SEASON_TYPE_REGULAR : SEASON_TYPE_WINS;
            }
        } else {
            if (seriType != SEASON_TYPE_WINS) {
                return containsPrizeType(SEASON_TYPE_GROUP_REGULAR) ? SEASON_TYPE_GROUP_REGULAR : SEASON_TYPE_GROUP_WINS;
            } else {
                return !containsPrizeType(SEASON_TYPE_GROUP_WINS) ? SEASON_TYPE_GROUP_REGULAR : SEASON_TYPE_GROUP_WINS;
            }
        }
    }

    private boolean containsPrizeType(int id) {
        for (Integer typeId : leaderboardTypeIds) {
            if (typeId == id) {
                return true;
            }
        }

        return false;
    }

    public void setFriendsMode(boolean checked) {
        // Set before the request so loadNextPage cannot start paging while this reload is pending.
        friendsLoaded = true;
        friendsMode = checked;
        page = 0;
        items.clear();
        loadLeaderboard(4, false, false);
    }

    /**
     * tier, rank, name and lives come from the caller and are passed to the view unchanged; only
     * the stats are fetched, for the given user id in the current scope.
     */
    public void loadUserSummary(final int tier, final int rank, final String name, final int id, final int lives) {
        new SeriApi<UserStatsHolderDto>().getSeriStats(leaderboardId, isGlobalScope(), id,
            new ResponseCallback<BaseResponse<UserStatsHolderDto>>() {
                @Override
                public void onResponse(BaseResponse<UserStatsHolderDto> response) {
                    // An answer without the user's stats has nothing to show.
                    if (response.getData() == null || response.getData().getUserStats() == null) {
                        // The same options call is used on failure.
                        view.showOptions(1, null, null);
                        return;
                    }

                    showUserStats(tier, rank, name, response.getData(), id, lives);
                }
            }, new ResponseCallback<VolleyError>() {
                @Override
                public void onResponse(VolleyError response) {
                    view.showOptions(1, null, null);
                }
            });
    }

    private void showUserStats(int tier, int rank, final String name, UserStatsHolderDto stats, int id, int lives) {
        view.showSeriSummary(tier, rank, name,
                stats.getUserStats().getCurrentSeri(), stats.getUserStats().getMaxSeri(),
                stats.getUserStats().getMaxWins(), stats.getUserStats().getResponsesCount(),
                stats.getUserStats().getPendingQuestion() != null ? new QuestionStage(stats.getUserStats().getPendingQuestion()) : null,
                isGlobalScope(), id, lives);
    }

    private void loadUsers(int seriId, int groupId) {
        if (users != null) {
            view.showRows(users);
        } else {
            new SeriApi<ArrayList<UserStatsDto>>().getGroupParticipants(seriId, groupId, new ResponseCallback<BaseResponse<ArrayList<UserStatsDto>>>() {
                @Override
                public void onResponse(BaseResponse<ArrayList<UserStatsDto>> response) {
                    showUsers(response.getData());
                }
            }, new ResponseCallback<VolleyError>() {
                @Override
                public void onResponse(VolleyError response) {
                    // A failed request shows an empty list and leaves users null, so the next
                    // loadParticipants call tries again.
                    view.showRows(new ArrayList<GameState>());
                }
            });
        }
    }

    public void clearUsers() {
        users = null;
    }

    private void showUsers(ArrayList<UserStatsDto> users) {
        // Unlike buildEntries, this sets no positions or prize tiers on the rows.
        this.users = buildUserItems(users);

        // The leading row with the header flag is inserted ahead of the participant rows.
        GameState item = new GameState();
        item.setHeader(true);
        this.users.add(0, item);

        view.showRows(this.users);
    }

    private void addBigPrize() {
        // Only the first big prize in the list is used. Its amount is rounded and then formatted,
        // and its target score is passed as text.
        for (PrizeDto prize : prizes) {
            if (prize.getPrizeTypeId() == PrizeDto.Type.BIGPRIZE) {
                BigPrizeItem item = new BigPrizeItem(AppHelper.formatInt((int)Math.round(prize.getPrizeAmount())),
                        "" + prize.getBigPrizeTargetScore(), prize.getCurrencySymbol(), isSeriMode());
                item.setPosition(items.size() + 1);
                items.add(item);
                return;
            }
        }

        // No big prize configured: add an empty entry
        BigPrizeItem item = new BigPrizeItem(null, null, null, false);
        item.setPosition(1);
        items.add(item);
    }

    private void addMoreItem() {
        ActiveState item = new ActiveState();
        // Shows whether friends mode is on; showLeaderboard adds this row only in regular mode.
        item.setActive(friendsMode);
        item.setPosition(items.size() + 1);
        items.add(item);
    }

    private ArrayList<GameState> buildUserItems(ArrayList<UserStatsDto> users) {
        ArrayList<GameState> entries = new ArrayList<>();
        if (users == null) {
            return entries;
        }

        for (int i = 0; i < users.size(); i++) {
            GameState state = new GameState();
            state.setTitle(users.get(i).getUsername());
            state.setScore(users.get(i).getMaxSeri());
            state.setCurrentSeri(users.get(i).getCurrentSeri());
            entries.add(state);
            items.add(state);
        }

        return entries;
    }

    /**
     * The items parameter hides the field, so the rows come from the parameter and this.items is
     * the shared list they are appended to.
     */
    private ArrayList<StateBase> buildEntries(ArrayList<LeaderboardEntryDto> items, ArrayList<Integer> prizes, LeaderboardEntryDto user) {
        ArrayList<StateBase> entries = new ArrayList<>();
        if (items == null) {
            return entries;
        }

        // On page 0 the entries number on from the header rows: with 5 header rows the first entry
        // gets position 6. On later pages the position is the 0-based index within the page.
        int lastIndex = this.items.size() + 1;
        for (int i = 0; i < items.size(); i++) {
            GameState state = new GameState();
            state.setTitle(items.get(i).getUsername());
            state.setScore(items.get(i).getScore());
            state.setUserId(items.get(i).getUserId());
            state.setCurrentSeri(items.get(i).getCurrentSeri());
            state.setUpTrend(items.get(i).isUpTrend());
            state.setSeriMode(isSeriMode());
            state.setRank(items.get(i).getRank());
            state.updateAlive(maxLives);
            // For example, 3 max lives and 1 lost life give 2.
            state.setLives(maxLives - items.get(i).getLostLives());
            state.setPosition(page == 0 ? lastIndex + i : i);
            // The current user's own row is locked. In global scope it also shows the session user
            // name instead of the listed name.
            if (user != null && items.get(i).getUserId() == user.getUserId()) {
                state.setLocked(true);
                if (isGlobalScope()) {
                    state.setTitle(SessionManager.getInstance().getUser().getUserName());
                }
            }
            state.advanceIndex(findRankIndex(items.get(i).getRank(), prizes));
            entries.add(state);
            this.items.add(state);
        }

        return entries;
    }

    /**
     * Returns the index of the first prize range whose upper bound covers the rank,
     * or LEADERBOARD_MAX_VALUE if none does.
     */
    private int findRankIndex(int rank, ArrayList<Integer> prizes) {
        for (int i = 0; i < prizes.size(); i++) {
            if (rank <= prizes.get(i)) {
                return i;
            }
        }

        return LEADERBOARD_MAX_VALUE;
    }

    /**
     * The user row is built from the big prize user in the answer and is skipped when that is
     * null.
     */
    private void addUserRow(LeaderboardEntryDto user) {
        if (user == null) {
            return;
        }

        AmountState item = new AmountState();
        item.setPosition(items.size() + 1);
        item.setUsername(user.getUsername());
        item.setAmount(user.getScore());
        items.add(item);
    }

    /**
     * Builds the pinned row for the current user, with the same fields as the list rows plus the
     * prize caption and badge.
     */
    private ExtendedGameState buildUserEntry(LeaderboardEntryDto user, ArrayList<Integer> prizes) {
        if (user == null) {
            return null;
        }

        ExtendedGameState entity = new ExtendedGameState();
        entity.setTitle(isGlobalScope() ? SessionManager.getInstance().getUser().getUserName() : user.getUsername());
        entity.setScore(user.getScore());
        entity.setUserId(user.getUserId());
        entity.setCurrentSeri(user.getCurrentSeri());
        entity.setUpTrend(user.isUpTrend());
        entity.setSeriMode(isSeriMode());
        entity.setRank(user.getRank());
        int rank = findRankIndex(user.getRank(), prizes);
        entity.advanceIndex(rank);

        ArrayList<ChoiceEntry> entries = getPrizesForType();
        // The tier index is used only if it is within range. The amount list and the entries come
        // from the same tier list, so a found index always fits, and the LEADERBOARD_MAX_VALUE
        // fallback is excluded whenever there are 11 tiers or fewer.
        if (entries != null && entries.size() > 0 && rank < prizes.size()) {
            entity.setCaption("" + Math.round(entries.get(rank).getAmount()));
            entity.setBadgeLevel(entries.get(rank).getPrizeTypeId());
            entity.setTooltip(entries.get(rank).getLabel());
        }

        return entity;
    }

    /**
     * Returns the rangeTo values of the current type's tiers in the order fillPrizes sorted them,
     * or an empty list when the type has no tiers.
     */
    private ArrayList<Integer> getPrizeAmounts() {
        ArrayList<Integer> prizes = new ArrayList<>();
        ArrayList<ChoiceEntry> entries = getPrizesForType();
        if (entries == null) {
            return prizes;
        }

        for (ChoiceEntry prize : entries) {
            prizes.add(prize.getRangeTo());
        }

        return prizes;
    }

    public void loadNextPage() {
        // Paging is blocked while a friends-mode reload is pending.
        if (friendsLoaded) {
            return;
        }

        page++;
        // Shows progress and appends the new rows without replacing the list.
        loadLeaderboard(1, true, false);
    }
}
