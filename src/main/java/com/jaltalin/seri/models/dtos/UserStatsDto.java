/*
 * Carries one user's statistics through plain getter and setter pairs whose names differ from the
 * short fields behind them. It holds seri lengths, win counts, ranks, a ratio, a username, a
 * pending question, an eligible question and a history list. The reference fields stay null and
 * the numeric ones 0 until their setters run.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class UserStatsDto {
    /**
     * Max and current seri are held as double, unlike the int max wins and rank values.
     */
    private double ms;
    private double cs;
    /**
     * Backs getPendingQuestion and setPendingQuestion.
     */
    private QuestionDto pq;
    /**
     * Backs getEligibleQuestion and setEligibleQuestion.
     */
    private EligibleQuestionDto rl;
    /**
     * Backs getHistory. The setter stores the list reference it is given, so the caller and this
     * object share one list.
     */
    private ArrayList<HistoryDto> pw;
    /**
     * Backs getRank and setRank.
     */
    private int sr;
    private long lcrd;
    /**
     * Backs getLastSettlementStatus and setLastSettlementStatus.
     */
    private int lss;
    private int mw;
    /**
     * Backs getWinRank, which is kept apart from sr, the field behind getRank.
     */
    private int wrnk;
    private int rc;
    /**
     * Backs getUsername and setUsername.
     */
    private String n;
    /**
     * Backs getWinRatio, held as float.
     */
    private float wr;
    private int ll;

    public int getLivesLost() {
        return ll;
    }

    public void setLivesLost(int livesLost) {
        this.ll = livesLost;
    }

    public int getResponsesCount() {
        return rc;
    }

    public void setResponsesCount(int responsesCount) {
        this.rc = responsesCount;
    }

    public float getWinRatio() {
        return wr;
    }

    public void setWinRatio(float winRatio) {
        this.wr = winRatio;
    }

    public int getMaxWins() {
        return mw;
    }

    public void setMaxWins(int maxWins) {
        this.mw = maxWins;
    }

    public double getMaxSeri() {
        return ms;
    }

    public void setMaxSeri(double maxSeri) {
        this.ms = maxSeri;
    }

    public double getCurrentSeri() {
        return cs;
    }

    public void setCurrentSeri(double currentSeri) {
        this.cs = currentSeri;
    }

    public QuestionDto getPendingQuestion() {
        return pq;
    }

    public void setPendingQuestion(QuestionDto pendingQuestion) {
        this.pq = pendingQuestion;
    }

    public int getRank() {
        return sr;
    }

    public void setRank(int rank) {
        this.sr = rank;
    }

    public int getLastSettlementStatus() {
        return lss;
    }

    public void setLastSettlementStatus(int lastSettlementStatus) {
        this.lss = lastSettlementStatus;
    }

    public int getWinRank() {
        return wrnk;
    }

    public void setWinRank(int winRank) {
        this.wrnk = winRank;
    }

    public String getUsername() {
        return n;
    }

    public void setUsername(String username) {
        this.n = username;
    }

    public EligibleQuestionDto getEligibleQuestion() {
        return rl;
    }

    public void setEligibleQuestion(EligibleQuestionDto eligibleQuestion) {
        this.rl = eligibleQuestion;
    }

    public ArrayList<HistoryDto> getHistory() {
        return pw;
    }

    public void setHistory(ArrayList<HistoryDto> history) {
        this.pw = history;
    }
}
