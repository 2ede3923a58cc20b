package com.jaltalin.seri.models.dtos;

/**
 * Wraps one UserStatsDto. getUserStats returns null until the setter below has been called.
 */
public class UserStatsHolderDto {
    private UserStatsDto s;

    public UserStatsDto getUserStats() {
        return s;
    }

    /**
     * This setter fills the value that getUserStats returns.
     */
    public void setSeriStats(UserStatsDto userStats) {
        this.s = userStats;
    }
}
