package com.jaltalin.seri.presenters;

import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.seri.SeriState;
import com.jaltalin.seri.models.dtos.PrizeDto;
import com.jaltalin.seri.models.dtos.SeriDto;
import com.jaltalin.seri.models.dtos.SeriListDto;
import com.jaltalin.seri.models.dtos.SeriStatsHolderDto;
import com.jaltalin.seri.views.activities.HomeActivity;
import com.jaltalin.seri.views.contracts.SeriScreenWithItems;

import java.util.ArrayList;

/**
 * Presenter for the seri list. It loads the list, then for each seri loads stats and then prizes,
 * and shows its detail when the prizes arrive.
 */
public class PagerListener extends BasePresenter implements ConfigManager.ConfigListener {

    private SeriScreenWithItems view;

    private ArrayList<SeriState> seris;
    /**
     * Keyed by seri id and holds the same SeriState objects as seris, so a change made through
     * either one is seen by both.
     */
    private SparseArray<SeriState> seriById;

    public PagerListener(SeriScreenWithItems view) {
        super(view);

        this.view = view;
        this.seris = new ArrayList<>();
        this.seriById = new SparseArray<>();
    }

    /**
     * Opens the seri's leaderboard.
     *
     * @param seriId   seri id.
     * @param lives    lives a player has in the seri.
     */
    public void openLeaderboard(int seriId, String name, int players, int groups, boolean isFinished, int lives) {
        view.openLeaderboard(seriId, name, players, groups, isFinished, lives);
    }

    public void onReady() {

    }

    /**
     * Load data from data.
     */
    public void loadSeris() {
        if (showUpdate()) return;

        // Turned off when the list request fails, or when a seri's stats or prize load ends.
        view.setLoading(true);

        if (ConfigManager.getInstance().loadSavedTerritory() != null) {
            new SeriApi<SeriListDto>().getSeriList(new ResponseCallback<BaseResponse<SeriListDto>>() {
                @Override
                public void onResponse(BaseResponse<SeriListDto> response) {
                    bindSeris(response.getData().getSeris());
                }
            }, new ResponseCallback<VolleyError>() {
                @Override
                public void onResponse(VolleyError error) {
                    view.setLoading(false);
                }
            });
        } else {
            // With no saved territory, a session is started first. On success loadSeris runs
            // again; on failure the screen closes.
            onReady();

            startSession(new Runnable() {
                @Override
                public void run() {
                    loadSeris();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    view.close();
                }
            });
        }
    }

    /**
     * Runs the update check again once the server's configuration has arrived.
     */
    @Override
    public void onConfigLoaded() {
        showUpdate();
    }

    /**
     * Shows the update screen when the configuration asks for it.
     *
     * @return true when the update is mandatory and loading stops.
     */
    private boolean showUpdate() {
        // A mandatory update shows the update dialog and stops here. An unseen optional update
        // shows it as optional and loading goes on.
        if (ConfigManager.getInstance().isMandatoryUpdate() || (ConfigManager.getInstance().isUpdateAvailable() &&
                !ConfigManager.getInstance().hasSeenOptionalUpdate())) {
            view.showUpdateDialog(ConfigManager.getInstance().isMandatoryUpdate());

            if (ConfigManager.getInstance().isMandatoryUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Load a seri data.
     */
    private void loadStats(final int seri) {
        new SeriApi<SeriStatsHolderDto>().getGlobalSeriStats(seri, new ResponseCallback<BaseResponse<SeriStatsHolderDto>>() {
            @Override
            public void onResponse(BaseResponse<SeriStatsHolderDto> response) {
                // The lookup happens when the response arrives, so it reads the map as the latest
                // bindSeris left it: a seri that a newer list dropped is skipped.
                if (seriById.get(seri) == null) return;

                seriById.get(seri).setStats(response.getData().getSeriStats());

                loadPrizes(seri);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                view.setLoading(false);
            }
        });
    }

    /**
     * Load seri prize pool data.
     */
    private void loadPrizes(final int seri) {
        new SeriApi<ArrayList<PrizeDto>>().getPrizeList(seri, new ResponseCallback<BaseResponse<ArrayList<PrizeDto>>>() {
            @Override
            public void onResponse(BaseResponse<ArrayList<PrizeDto>> response) {
                SeriState seriState = seriById.get(seri);
                // A seri that a newer list dropped is skipped.
                if (seriState == null) return;

                applyPrizes(response.getData(), seriState);

                view.showItemDetail(seriState);

                view.setLoading(false);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                view.setLoading(false);
            }
        });
    }

    /**
     * Applies prize pool to seri definition.
     * @param prizes prize pool definition.
     * @param seriState seri entity.
     */
    private void applyPrizes(ArrayList<PrizeDto> prizes, SeriState seriState) {
        // topPrize starts at -1, so any non-negative amount replaces it. On equal amounts the
        // first one found is kept.
        float topPrize = -1;

        int index = -1;

        for (int a = 0; a < prizes.size(); a++) {
            if (prizes.get(a).getPrizeTypeId() == PrizeDto.Type.BIGPRIZE) {
                // Type 1 prizes set the subtitle, target score and label. Math.round returns a long
                // that is cast to int; for example, 1234.5 gives 1235.
                seriState.setSubtitle(AppHelper.formatInt((int) Math.round(prizes.get(a).getPrizeAmount())));
                seriState.setTargetScore(prizes.get(a).getBigPrizeTargetScore());
                seriState.setLabel(prizes.get(a).getCurrencySymbol());
            } else {
                // Other prize types set the label only while it is still empty.
                if (!AppHelper.isNotEmpty(seriState.getLabel())) {
                    seriState.setLabel(prizes.get(a).getCurrencySymbol());
                }

                if (prizes.get(a).getPrizeAmount() > topPrize) {
                    topPrize = (float) prizes.get(a).getPrizeAmount();
                    index = a;
                }
            }
            
            // hasWins is sticky. Once any prize has leaderboard type 2 or 4 it stays true.
            if (!seriState.hasWins()) {
                seriState.setHasWins(prizes.get(a).getLeaderboardTypeId() == LeaderboardPresenter.SEASON_TYPE_GROUP_WINS ||
                        prizes.get(a).getLeaderboardTypeId() == LeaderboardPresenter.SEASON_TYPE_WINS);
            }
        }

        // The footer is empty when there are only type 1 prizes or no prizes at all.
        seriState.setFooter(index == -1 ? "" : AppHelper.formatCount(prizes.get(index).getPrizeAmount()));
    }

    /**
     * Proceed to seri detail screen.
     *
     * @param index seri index in list.
     */
    public void onSeriSelected(int index) {
        // Does nothing when the index is past the end of the list or the session is not logged in.
        if (seris == null || index > seris.size() - 1 || !SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        int seri = seris.get(index).getSeri().getId();
        SeriState seriState = seriById.get(seri);

        view.showItemDetail(seriState);
    }

    /**
     * Fills view with data.
     *
     * @param seriArray seris.
     */
    private void bindSeris(ArrayList<SeriDto> seriArray) {
        // Both collections are cleared so that seris missing from the new list leave no state
        // behind.
        seris.clear();
        seriById.clear();

        for (SeriDto seri : seriArray) {
            SeriState seriState = new SeriState(seri);

            seris.add(seriState);
            seriById.put(seri.getId(), seriState);

            // Starts one request chain per seri. The list below is shown before any stats arrive.
            loadStats(seri.getId());
        }

        view.showItemList(seris);
    }

    /**
     * Opens the seri's screen.
     *
     * @param seriId   seri id.
     * @param dateFrom first day, formatted.
     * @param lives    lives a player has in the seri.
     */
    public void openSeri(int seriId, String name, String dateFrom, String dateTo,
                         int lives, boolean isFinished, boolean hasWins) {
        view.openSeri(seriId, name, dateFrom, dateTo, lives, isFinished, hasWins);
    }

    public void openSettings() {
        view.openSettings();
    }

    public SparseArray<SeriState> getSeriById() {
        return seriById;
    }

    /**
     * Starts a new session when no territory is saved.
     *
     * @param provided runnable called on success.
     * @param failed   runnable called on failure.
     */
    public void startSession(Runnable provided, Runnable failed) {
        // Does nothing when a territory is already saved, and then neither runnable is called.
        if (ConfigManager.getInstance().loadSavedTerritory() == null) {
            String country;

            // CUSTOM BRANDING DEFAULT TERRITORY
            switch (AppHelper.getString(R.string.application_name)) {
                case "Strike":
                    country = "RO";
                    break;
                default:
                    country = "";
                    break;
            }

            // The view must be a HomeActivity, or this cast throws.
            ConfigManager.getInstance().resolveTerritoryWithDefaults((HomeActivity) view, 0,
                    country, AppHelper.getProductName(), provided, failed);
        }
    }

    public void updateState() {
        view.setLoggedIn(SessionManager.getInstance().isLoggedInStored());

        // Logs in again when a stored login exists but the current session is not logged in.
        if (!SessionManager.getInstance().isLoggedIn() &&
                SessionManager.getInstance().isLoggedInStored()) {
            view.autoLogin();
        }
    }
}
