package com.jaltalin.seri.models.dtos;

/**
 * Wraps one UserStatsDto. getUserStats returns null until setUserStats has been called.
 */
public class UserStatsHolderDto {
    private UserStatsDto s;

    public UserStatsDto getUserStats() {
        return s;
    }

    public void setUserStats(UserStatsDto userStats) {
        this.s = userStats;
    }
}
