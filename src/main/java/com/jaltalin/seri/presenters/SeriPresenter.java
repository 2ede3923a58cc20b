/*
 * Drives the series screen: it loads a series with its daily calendars, builds the timeline list
 * of stage items, loads global and per-user stats, and submits answers and extra-life responses.
 * Stats loading is a chain: global stats come first, with an empty SeriStatsDto on error, then
 * user stats or the guest view depending on login. fetchSeri either replaces seri and rebuilds
 * items, or merges only changed question fields into the existing seri and refreshes single rows.
 * items, selectedIndex and selectedDate are state shared by building, navigation and merging, and
 * the view's timeline mirrors items position by position.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.CalendarDto;
import com.jaltalin.seri.models.dtos.QuestionDto;
import com.jaltalin.seri.models.dtos.SeriDto;
import com.jaltalin.seri.models.dtos.SeriStatsDto;
import com.jaltalin.seri.models.dtos.SeriStatsHolderDto;
import com.jaltalin.seri.models.dtos.SubmittedAnswerDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsHolderDto;
import com.jaltalin.seri.models.items.EligibleStage;
import com.jaltalin.seri.models.items.ExtraStage;
import com.jaltalin.seri.models.items.IndexedStage;
import com.jaltalin.seri.models.items.LastStage;
import com.jaltalin.seri.models.items.QuestionStage;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.views.activities.SeriActivity;
import com.jaltalin.seri.views.contracts.SeriStatsScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class SeriPresenter extends BasePresenter {

    private SeriStatsScreen view;
    /**
     * Starts as an empty SeriDto so getters work before the first load; it is replaced on a full
     * load, or on a fetch error by a DTO that has only the id set.
     */
    private SeriDto seri;
    /**
     * Timeline rows in display order; positions in this list are the row indexes passed to
     * refreshRow and insertStage.
     */
    private ArrayList<StageBase> items;
    /**
     * Index into seri's calendars of the day on display.
     */
    private int selectedIndex = 0;
    private boolean isMultiplayer;
    /**
     * Day timestamp in milliseconds of the last successful fetch; reload and submitAnswer fetch
     * this day again.
     */
    private long selectedDate;

    /**
     * Null until loaded and again after resetState; after a user-stats error it holds an empty
     * UserStatsDto.
     */
    private UserStatsDto userStats;
    private SeriStatsDto seriStats;

    /**
     * Passed through to the view each time stats are shown.
     */
    private boolean animateResults;

    public SeriPresenter(SeriStatsScreen view, boolean isMultiplayer, boolean animateResults) {
        super(view);
        this.view = view;
        this.isMultiplayer = isMultiplayer;
        this.items = new ArrayList<>();
        this.seri = new SeriDto();
        this.animateResults = animateResults;
    }

    public void showLivesRemaining() {
        // Dialog 29 gets the remaining lives as text: total lives minus lives lost when user stats
        // exist, e.g. 3 lives with 1 lost gives "2", otherwise the total.
        view.showDialog(29, String.valueOf(userStats != null ? seri.getLifes() - userStats.getLivesLost() : seri.getLifes()), null, null);
    }

    /**
     * Starts the stats chain for the given id; global stats always lead on to loadUserStats, and
     * on error an empty SeriStatsDto is used instead.
     */
    public void loadSeriStats(int seriId) {
        new SeriApi<SeriStatsHolderDto>().getGlobalSeriStats(
            seriId,
            new ResponseCallback<BaseResponse<SeriStatsHolderDto>>() {
                @Override public void onResponse(BaseResponse<SeriStatsHolderDto> response) {
                    seriStats = response.getData().getSeriStats();

                    loadUserStats(seriId);
                }
            },
            new ResponseCallback<VolleyError>() {
                @Override public void onResponse(VolleyError data) {
                    seriStats = new SeriStatsDto();

                    loadUserStats(seriId);
                }
            });
    }

    public void refreshStats() {
        // Same chain as loadSeriStats but for the current seri id, skipped while the activity is
        // paused; the view must be a SeriActivity for this cast.
        if (((SeriActivity)view).isPaused()) return;

        new SeriApi<SeriStatsHolderDto>().getGlobalSeriStats(
            seri.getId(),
            new ResponseCallback<BaseResponse<SeriStatsHolderDto>>() {
                @Override public void onResponse(BaseResponse<SeriStatsHolderDto> response) {
                    seriStats = response.getData().getSeriStats();

                    loadUserStats(seri.getId());
                }
            },
            new ResponseCallback<VolleyError>() {
                @Override public void onResponse(VolleyError data) {
                    seriStats = new SeriStatsDto();

                    loadUserStats(seri.getId());
                }
            });
    }

    public void submitEligibleAnswer() {
        // userStats must be non-null here. After dialog 27 is confirmed, the eligible question is
        // posted as JSON; success shows dialog 28, whose action clears the loader, refreshes stats
        // and reloads the series, and failure shows dialog 1.
        if (userStats.getEligibleQuestion() == null) return;

        view.showOptions(27, new Runnable() {
            @Override
            public void run() {
                view.setLoading(true);
                String json = new Gson().toJson(userStats.getEligibleQuestion());

                new SeriApi<>().submitLifeResponse(
                    json,
                    new ResponseCallback<BaseResponse<Object>>() {
                        @Override
                        public void onResponse(BaseResponse<Object> response) {
                            view.showOptions(28, new Runnable() {
                                @Override
                                public void run() {
                                    view.setLoading(false);
                                    refreshStats();
                                    reload();
                                }
                            }, null);
                        }
                    },
                    new ResponseCallback<VolleyError>() {
                        @Override
                        public void onResponse(VolleyError data) {
                            view.setLoading(false);
                            view.showOptions(1, null, null);
                        }
                    });
            }
        }, null);
    }

    /**
     * Guests get the guest view and a summary with only the life count. For logged-in users, a
     * response without data or stats shows the guest view. An error uses an empty UserStatsDto,
     * shows results, then replaces the header with a summary that has no name or dates.
     */
    private void loadUserStats(int seriId) {
        if(!SessionManager.getInstance().isLoggedIn()) {
            showNoStats();
            view.showStatsSummary(null, null, null, seri.getLifes());
        }
        else {
            new SeriApi<UserStatsHolderDto>().getSeriStats(
                seriId,
                true,
                SessionManager.getInstance().getUser().getCustomerId(),
                new ResponseCallback<BaseResponse<UserStatsHolderDto>>() {
                    @Override public void onResponse(BaseResponse<UserStatsHolderDto> response) {
                        userStats = response.getData() != null ? response.getData().getUserStats() : null;

                        if (userStats != null) showResults();
                        else showNoStats();
                    }
                },
                new ResponseCallback<VolleyError>() {
                    @Override public void onResponse(VolleyError data) {
                        userStats = new UserStatsDto();

                        showResults();
                        view.showStatsSummary(null, null, null, seri.getLifes());
                    }
                });
        }
    }

    public long getActiveTo() {
        return seri.getActiveTo();
    }

    public long getActiveFrom() {
        return seri.getActiveFrom();
    }

    /**
     * Fetches the given series at selectedDate with the loader and a full rebuild.
     */
    public void loadSeriForDate(int seriId) {
        fetchSeri(true, true, seriId, selectedDate);
    }

    public void selectCalendarDate(long date) {
        // Dates must match exactly; the first calendar whose date matches becomes selectedIndex.
        // Without a match the no-questions state shows and nothing is fetched.
        boolean selected = false;

        for (int i = 0; i < seri.getCalendars().size(); i++) {
            if (seri.getCalendars().get(i).getDate() == date) {
                selectedIndex = i;
                selected = true;
                break;
            }
        }

        if(!selected) {
            view.showNoQuestions();
            return;
        }

        fetchSeri(true, true, seri.getId(), date);
    }

    /**
     * showProgress clears the current list and shows the loader. fullLoad replaces seri and
     * rebuilds the list; otherwise only question data is merged into the existing seri. The date
     * goes out in seconds, e.g. 86400000 ms becomes 86400.
     */
    private void fetchSeri(final boolean showProgress, final boolean fullLoad, final int seriId, final long date) {
        if (showProgress) {
            // The view timeline is cleared together with items so both stay in step.
            if (items != null && items.size() > 0) {
                view.clearTimeline();
                items.clear();
            }

            view.setLoading(true);
        }

        new SeriApi<SeriDto>().getSeri(
            seriId,
            SessionManager.getInstance().isLoggedIn(),
            date / 1000L,
            new ResponseCallback<BaseResponse<SeriDto>>() {
                @Override
                public void onResponse(BaseResponse<SeriDto> response) {
                    // selectedDate only moves on success, so after a failed fetch reload still
                    // targets the previous day.
                    selectedDate = date;
                    if (fullLoad) {
                        seri = response.getData();
                        buildItemList();
                    }
                    else {
                        // Partial load: the response's questions are merged into the existing seri
                        // and only changed rows are refreshed.
                        loadQuestionsFromSeri(response.getData());
                    }

                    if (showProgress) {
                        view.setLoading(false);
                    }
                }
            },
            new ResponseCallback<VolleyError>() {
                @Override
                public void onResponse(VolleyError data) {
                    // Any error resets seri to an empty DTO that keeps only the id, so later
                    // id-based fetches still target the same series.
                    seri = new SeriDto();
                    seri.setId(seriId);

                    if (data.networkResponse != null) {
                        // 401 closes the screen and 404 refreshes stats. A missing response, as
                        // with no network, shows dialog 1, whose action closes the screen.
                        switch (data.networkResponse.statusCode) {
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                view.setLoading(false);
                                view.close();
                                break;
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                refreshStats();
                                view.setLoading(false);
                                break;
                            default:
                                view.setLoading(false);
                        }
                    }
                    else {
                        view.showOptions(1, new Runnable() {
                            @Override
                            public void run() {
                                view.close();
                            }
                        }, null);
                        view.setLoading(false);
                    }
                }
        });
    }

    private void loadQuestionsFromSeri(SeriDto seri) {
        // The first calendar in the response that has questions supplies the latest list; later
        // calendars are ignored.
        for (CalendarDto calendar : seri.getCalendars()) {
            if (calendar.getQuestions() != null) {
                loadQuestions(calendar.getQuestions());
                break;
            }
        }
    }

    private void loadQuestions(ArrayList<QuestionDto> questions) {
        // Merges into the first calendar of the current seri that has questions; without calendars
        // nothing happens.
        if (this.seri == null || this.seri.getCalendars() == null) return;

        for (CalendarDto calendar : this.seri.getCalendars()) {
            if (calendar.getQuestions() != null) {
                mergeQuestions(calendar.getQuestions(), questions);
                break;
            }
        }
    }

    private void mergeQuestions(ArrayList<QuestionDto> current, ArrayList<QuestionDto> latest) {
        // A size change replaces the current list wholesale without any row refresh; with equal
        // sizes questions are paired by position.
        if (current.size() != latest.size()) {
            current.clear();
            current.addAll(latest);

            return;
        }

        boolean any = false;
        int offset = 0;

        // Count the list items placed before the first question item
        Iterator<StageBase> it = items.iterator();
        while(it.hasNext()) {
            // View type 1 marks a question row; with no such row, offset ends up equal to the list
            // size.
            if(it.next().getViewType() == 1) {
                break;
            }

            offset++;
        }

        // Every question is compared, and each changed one refreshes its own row at i + offset;
        // e.g. with three header rows above the first question, question 0 refreshes row 3.
        for (int i = 0; i < current.size(); i++) {
            boolean changed = updateQuestion(i + offset, current.get(i), latest.get(i));

            if (!any) {
                any = changed;
            }
        }

        // When no question reports a change, the timeline and items are cleared and rebuilt from
        // the merged seri.
        if (!any) {
            view.clearTimeline();
            items.clear();
            buildItemList();
        }
    }

    /**
     * Copies each differing field from latest into current and reports whether anything changed.
     * Time offsets and start times are stored divided by 1000, e.g. a latest start time of 5000 is
     * stored as 5. current's title must be non-null for the comparison.
     */
    private boolean updateQuestion(int i, QuestionDto current, QuestionDto latest) {
        if (current == null || latest == null) return false;

        boolean changed = false;

        if (current.getUserResponseIndex() != latest.getUserResponseIndex()) {
            current.setUserResponseIndex(latest.getUserResponseIndex());
            changed = true;
        }

        if (current.getStartTimeOffset() != latest.getStartTimeOffset()) {
            current.setStartTimeOffset(latest.getStartTimeOffset() / 1000L);
            changed = true;
        }

        if (current.getStartTime() != latest.getStartTime()) {
            current.setStartTime(latest.getStartTime() / 1000L);
            changed = true;
        }

        if (current.getCorrectAnswerIndex() != latest.getCorrectAnswerIndex()) {
            current.setCorrectAnswerIndex(latest.getCorrectAnswerIndex());
            changed = true;
        }

        if (current.getLockStatus() != latest.getLockStatus()) {
            current.setLockStatus(latest.getLockStatus());
            changed = true;
        }

        if (current.getSettlementStatus() != latest.getSettlementStatus()) {
            current.setSettlementStatus(latest.getSettlementStatus());
            changed = true;
        }

        if(!current.getTitle().equals(latest.getTitle())) {
            current.setTitle(latest.getTitle());
            changed = true;
        }

        // Answer fields need exactly two answers on both sides with non-empty first titles;
        // without them the method returns here with the question-level result and no row refresh.
        if (current.getAnswers() == null || current.getAnswers().size() != 2 ||
                latest.getAnswers() == null || latest.getAnswers().size() != 2 ||
                !AppHelper.isNotEmpty(current.getAnswers().get(0).getTitle()) || !AppHelper.isNotEmpty(latest.getAnswers().get(0).getTitle())) return changed;

        if (!current.getAnswers().get(0).getTitle().equals(latest.getAnswers().get(0).getTitle())) {
            current.getAnswers().get(0).setTitle(latest.getAnswers().get(0).getTitle());
            changed = true;
        }

        // The second title, popularity and settlement fields are compared only when both second
        // titles are non-empty.
        if (!AppHelper.isNotEmpty(current.getAnswers().get(1).getTitle()) || !AppHelper.isNotEmpty(latest.getAnswers().get(1).getTitle())) return changed;

        if (!current.getAnswers().get(1).getTitle().equals(latest.getAnswers().get(1).getTitle())) {
            current.getAnswers().get(1).setTitle(latest.getAnswers().get(1).getTitle());
            changed = true;
        }

        if (current.getAnswers().get(0).getPopularityPercentage() != latest.getAnswers().get(0).getPopularityPercentage()) {
            current.getAnswers().get(0).setPopularityPercentage(latest.getAnswers().get(0).getPopularityPercentage());
            changed = true;
        }

        if (current.getAnswers().get(1).getPopularityPercentage() != latest.getAnswers().get(1).getPopularityPercentage()) {
            current.getAnswers().get(1).setPopularityPercentage(latest.getAnswers().get(1).getPopularityPercentage());
            changed = true;
        }

        if (current.getAnswers().get(0).getSettlementStatus() != latest.getAnswers().get(0).getSettlementStatus()) {
            current.getAnswers().get(0).setSettlementStatus(latest.getAnswers().get(0).getSettlementStatus());
            changed = true;
        }

        if (current.getAnswers().get(1).getSettlementStatus() != latest.getAnswers().get(1).getSettlementStatus()) {
            current.getAnswers().get(1).setSettlementStatus(latest.getAnswers().get(1).getSettlementStatus());
            changed = true;
        }

        // Only a call that gets this far refreshes the row; the early returns above report changes
        // without calling notifyQuestionChanged.
        if (changed) {
            notifyQuestionChanged(i);
        }

        return changed;
    }

    private void notifyQuestionChanged(int i) {
        // No row refresh while the list is empty.
        if(items == null || items.size() <= 0) return;

        view.refreshRow(i);
    }

    public void navigateCalendar(boolean previous) {
        // Moves one day back or forward, held within the calendar range, then fetches that day in
        // full; e.g. with 5 calendars at index 4, forward stays at 4 and fetches it again.
        if (previous) {
            if (selectedIndex > 0) selectedIndex--;
            else selectedIndex = 0;
        }
        else {
            if (selectedIndex < seri.getCalendars().size() - 1) selectedIndex++;
            else selectedIndex = seri.getCalendars().size() - 1;
        }

        fetchSeri(true, true, seri.getId(), seri.getCalendars().get(selectedIndex).getDate());
    }

    private void buildItemList() {
        // Question rows go in first and header rows are then inserted above them, giving
        // ExtraStage, an optional EligibleStage, the day IndexedStage, an optional LastStage, then
        // the questions. A non-null but empty question list yields header rows only.
        ArrayList<QuestionDto> questions = seri.getCalendars().get(selectedIndex).getQuestions();

        // A selected day without questions switches to the first day that has some and fetches it.
        // The list is then built when that response arrives. When no day has any, that is said
        // instead, as asking for the same day again would find none again.
        if (questions == null) {
            for (int i = 0; i < seri.getCalendars().size(); i++) {
                if (seri.getCalendars().get(i).getQuestions() != null) {
                    selectedIndex = i;

                    break;
                }
            }

            if (seri.getCalendars().get(selectedIndex).getQuestions() == null) {
                view.showNoQuestions();

                return;
            }

            selectedDate = seri.getCalendars().get(selectedIndex).getDate();

            loadSeriForDate(seri.getId());

            return;
        }

        for (QuestionDto question : seri.getCalendars().get(selectedIndex).getQuestions()) {
            QuestionStage item = new QuestionStage(question);
            // The list index is the insertion index, counted before the header items are inserted
            // above.
            item.setListIndex(items.size());
            item.setSubtitle(AppHelper.formatDate(question.getStartTime(), "HH:mm"));

            items.add(item);
        }

        // The day row is given the number of calendars.
        IndexedStage indexItem = new IndexedStage(seri.getCalendars().size());

        // This local shadows the field of the same name; the timestamp set below reads the field
        // through this.
        GregorianCalendar selectedDate = new GregorianCalendar();
        selectedDate.setTimeInMillis(seri.getCalendars().get(selectedIndex).getDate());

        GregorianCalendar curDate = new GregorianCalendar();

        String formatedDate = AppHelper.formatDate(seri.getCalendars().get(selectedIndex).getDate(), "dd MMMM");

        // 0: today, 1: yesterday, 2: tomorrow, 3: any other day
        if (selectedDate.get(GregorianCalendar.DAY_OF_YEAR) == curDate.get(GregorianCalendar.DAY_OF_YEAR)) {
            indexItem.setRelativeDay(0);
        } else if (selectedDate.get(GregorianCalendar.DAY_OF_YEAR) == curDate.get(GregorianCalendar.DAY_OF_YEAR) - 1) {
            indexItem.setRelativeDay(1);
        } else if (selectedDate.get(GregorianCalendar.DAY_OF_YEAR) == curDate.get(GregorianCalendar.DAY_OF_YEAR) + 1){
            indexItem.setRelativeDay(2);
        }
        else {
            indexItem.setRelativeDay(3);
        }

        indexItem.setTitle(formatedDate);
        indexItem.setTimestamp(this.selectedDate);
        indexItem.setPosition(selectedIndex);

        // At this point an EligibleStage is never first, so the day row goes to index 0, directly
        // above the questions.
        items.add(!items.isEmpty() && items.get(0) instanceof EligibleStage ? 1 : 0, indexItem);

        // With user stats loaded, the eligible row is placed at the very top before ExtraStage is
        // added.
        if (userStats != null)
            addEligibleItem(false);

        // The history row needs a config with history enabled and goes directly under the day row.
        if (ConfigManager.getInstance().getServerConfig() != null && ((SeriConfiguration)ConfigManager.getInstance().getServerConfig()).isHistoryEnabled()) {
            items.add(items.get(0) instanceof EligibleStage ? 2 : 1, new LastStage());
        }

        // ExtraStage is always first, shifting every other row down by one.
        items.add(0, new ExtraStage());
        view.showStatsList(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Shows the header and both stats, then inserts the eligible row at position 1, under
     * ExtraStage, unless one is already there; this needs a built list of at least two rows.
     */
    private void showResults() {
        showSeriHeader();

        view.showSeriStats(seriStats, animateResults);
        view.showUserStats(userStats, animateResults);

        if (items.size() > 1 && !(items.get(1) instanceof EligibleStage)) {
            addEligibleItem(true);
        }
    }

    /**
     * firstOnly true inserts at position 1 and tells the view; false inserts at 0 during a build,
     * before ExtraStage exists. A pending question gives EligibleStage(5) with the eligible
     * question. Otherwise a row appears only when the last settlement status is non-zero or the
     * user count is at most zero: a count of exactly zero gives index 0, and the eligible question
     * is attached only for index 2.
     */
    private void addEligibleItem(boolean firstOnly) {
        if (userStats.getPendingQuestion() != null) {
            EligibleStage item = new EligibleStage(5);
            item.setEligibleQuestion(userStats.getEligibleQuestion());

            items.add(firstOnly ? 1 : 0, item);

            if (firstOnly) view.insertStage(items.get(1));
        }
        else {
            if (userStats.getLastSettlementStatus() != 0 || seriStats.getUserCount() <= 0) {
                EligibleStage item = new EligibleStage(seriStats.getUserCount() == 0 ? 0 : userStats.getLastSettlementStatus());
                if(item.getIndex() == 2 && userStats.getEligibleQuestion() != null) {
                    item.setEligibleQuestion(userStats.getEligibleQuestion());
                }

                items.add(firstOnly ? 1 : 0, item);

                if (firstOnly) view.insertStage(items.get(1));
            }
        }
    }

    /**
     * Guest view: global stats and the guest header, with no user stats.
     */
    private void showNoStats() {
        view.showSeriStats(seriStats, animateResults);
        view.showGuestHeader();
    }

    /**
     * Clears rows and both stats, then fetches the current day in full without the loader; stats
     * are not reloaded here.
     */
    public void reload() {
        resetState();

        fetchSeri(false, true, seri.getId(), selectedDate);
    }

    private void resetState() {
        if (items != null && items.size() > 0) {
            view.clearTimeline();
            items.clear();
        }

        // With userStats null, the next buildItemList adds no eligible row.
        seriStats = null;
        userStats = null;
    }

    /**
     * Lock status 1, or lock status 4 with an answer index other than -1, leads to dialog 15;
     * everything else leads to 16.
     */
    public void showLockInfo(int lockStatus, int answerIndex) {
        view.showOptions(
                lockStatus == 1 || (lockStatus == 4 && answerIndex != -1) ?
                        15 :
                        16,
                null,
                null);
    }

    public void openSeriInfo() {
        view.showOptions(14, null, null);
    }

    public void openStats() {
        // Does nothing until both the series and its global stats are loaded.
        if (seri != null && seriStats != null)
            view.openLeaderboard(seri.getId(), seri.getName(), seriStats.getUserCount(), seriStats.getGroupsCount(), isMultiplayer, seri.getLifes());
    }

    /**
     * Opens login only for guests.
     */
    public void showLoginPrompt() {
        if (SessionManager.getInstance().isLoggedIn()) return;

        view.openLogin();
    }

    /**
     * withdraw takes the user's answer back instead of posting a new one, and suppresses the
     * progress toggle. On success only question data is merged in (fullLoad false), so list
     * positions stay put.
     */
    public void submitAnswer(final int index, final int questionId, final int answerId, final boolean withdraw) {
        if(!SessionManager.getInstance().isLoggedIn()) {
            view.openLogin();
            return;
        }

        // The timeline is disabled before any request goes out.
        view.disableTimeline();

        if (!withdraw) {
            view.setLoading(true);
        }

        // The request body holds the answer, question and series ids as JSON.
        final SubmittedAnswerDto answer = new SubmittedAnswerDto();
        answer.setAnswerId(answerId);
        answer.setQuestionId(questionId);
        answer.setSeriId(seri.getId());

        String json = new Gson().toJson(answer);

        // Success merges fresh question data for the current day without the loader.
        ResponseCallback onResponse = new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                if (!withdraw) {
                    view.setLoading(false);
                }

                fetchSeri(false, false, seri.getId(), selectedDate);
            }
        };

        ResponseCallback onError = new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                if (!withdraw) {
                    view.setLoading(false);
                }

                if (data.networkResponse != null) {
                    switch (data.networkResponse.statusCode) {
                        // A 409 body whose "d" object has "aid" and "qid" describes an existing
                        // answer. Dialog 3 offers to delete that answer and then post this one
                        // again; its other action refreshes the row. A 409 without that shape
                        // shows dialog 10.
                        case HttpURLConnection.HTTP_CONFLICT:
                            if (data.networkResponse.data != null) {
                                String json = new String(data.networkResponse.data);
                                if (!json.equals("")) {
                                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();

                                    Gson gson = new Gson();
                                    if (obj.has("d") && obj.get("d").isJsonObject()) {
                                        JsonObject res = obj.getAsJsonObject("d");

                                        if (res != null && res.has("aid") && res.has("qid")) {
                                            final SubmittedAnswerDto retrySubmission = gson.fromJson(obj.getAsJsonObject("d"), new TypeToken<SubmittedAnswerDto>() { }.getType());

                                            view.showOptions(3, new Runnable() {
                                                @Override
                                                public void run() {
                                                    String json = new Gson().toJson(retrySubmission);

                                                    new SeriApi<>().deleteResponse(
                                                            json,
                                                            new ResponseCallback<BaseResponse<Object>>() {
                                                                @Override
                                                                public void onResponse(BaseResponse<Object> response) {
                                                                    // The retry goes out as a new post with the progress
                                                                    // toggle, since withdraw is false.
                                                                    submitAnswer(index, questionId, answerId, false);
                                                                }
                                                            },
                                                            null
                                                    );

                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.refreshRow(index);
                                                }
                                            });

                                            return;
                                        }
                                    }
                                }
                            }

                            view.showOptions(10, new Runnable() {
                                @Override
                                public void run() {
                                    view.refreshRow(index);
                                }
                            }, null);
                            break;
                        // 406 and every other status show dialog 1, whose action refreshes the
                        // row.
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            view.showOptions(1, new Runnable() {
                                @Override
                                public void run() {
                                    view.refreshRow(index);
                                }
                            }, null);
                            break;
                        default:
                            view.showOptions(1, new Runnable() {
                                @Override
                                public void run() {
                                    view.refreshRow(index);
                                }
                            }, null);
                    }
                }
                else {
                    // With no response at all, dialog 1's action reloads the series and then
                    // refreshes stats.
                    view.showOptions(1, new Runnable() {
                        @Override
                        public void run() {
                            reload();
                            refreshStats();
                        }
                    }, null);
                }
            }
        };

        // Posting and withdrawing share the same body and callbacks.
        if (!withdraw) {
            new SeriApi<>().submitResponse(
                    json,
                    onResponse,
                    onError);
        }
        else {
            new SeriApi<>().deleteResponse(
                    json,
                    onResponse,
                    onError);
        }
    }

    private void showSeriHeader() {
        // Header dates are formatted as "d MMM yyyy".
        String start = AppHelper.formatDate(seri.getActiveFrom(), "d MMM yyyy");
        String end = AppHelper.formatDate(seri.getActiveTo(), "d MMM yyyy");

        view.showStatsSummary(seri.getName(), start, end, seri.getLifes());
    }

    public void updateLoginState() {
        // The view shows the stored login flag; when a login is stored but the session is not
        // live, the view runs auto-login.
        view.setLoggedIn(SessionManager.getInstance().isLoggedInStored());

        if (!SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().isLoggedInStored()) {
            view.autoLogin();
        }
    }
}
