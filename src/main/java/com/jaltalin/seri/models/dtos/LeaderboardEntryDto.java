/*
 * One leaderboard row: user id, name, rank, score, current seri, trend flag, lost lives and a
 * prize string. The two doubles are rounded only when read.
 */
package com.jaltalin.seri.models.dtos;

public class LeaderboardEntryDto
{
    private int id;
    private String n;
    private double sc;
    private double cs;
    private boolean utr;
    private int r;
    private int ll;
    private String pr;

    public int getRank() {
        return r;
    }

    public void setRank(int rank) {
        this.r = rank;
    }

    public int getUserId() {
        return id;
    }

    public void setUserId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return n;
    }

    public void setUsername(String username) {
        this.n = username;
    }

    public double getScore() {
        // Rounds to two decimals on each read while the field keeps full precision: 3.14159
        // becomes 314.159, Math.round gives 314, and dividing by 100.0 returns 3.14.
        return Math.round( sc * 100.0 ) / 100.0;
    }

    public void setScore(double score) {
        this.sc = score;
    }

    public double getCurrentSeri() {
        // Uses the same two-decimal rounding as getScore.
        return Math.round( cs * 100.0 ) / 100.0;
    }

    public void setCurrentSeri(double currentSeri) {
        this.cs = currentSeri;
    }

    public boolean isUpTrend() {
        return utr;
    }

    public void setUpTrend(boolean upTrend) {
        this.utr = upTrend;
    }

    public String getPrize() {
        return pr;
    }

    public void setPrize(String prize) {
        this.pr = prize;
    }

    public int getLostLives() {
        return ll;
    }

    public void setLostLives(int lostLives) {
        this.ll = lostLives;
    }
}
