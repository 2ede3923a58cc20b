/*
 * Bundles a leaderboard list with two separate entries, one for the user and one for the big prize
 * user. Those two are plain fields of their own, not looked up in the list.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class LeaderboardDto
{
    private ArrayList<LeaderboardEntryDto> l;
    private LeaderboardEntryDto u;
    private LeaderboardEntryDto bp;

    public ArrayList<LeaderboardEntryDto> getLeaderboard() {
        return l;
    }

    public void setLeaderboard(ArrayList<LeaderboardEntryDto> leaderboard) {
        this.l = leaderboard;
    }

    public LeaderboardEntryDto getBigPrizeUser() {
        return bp;
    }

    public void setBigPrizeUser(LeaderboardEntryDto bigPrizeUser) {
        this.bp = bigPrizeUser;
    }

    public LeaderboardEntryDto getUser() {
        return u;
    }

    public void setUser(LeaderboardEntryDto user) {
        this.u = user;
    }
}
