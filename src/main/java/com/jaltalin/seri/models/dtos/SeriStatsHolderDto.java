/*
 * Wraps one SeriStatsDto, and getSeriStats returns null until setSeriStats has been called.
 */
package com.jaltalin.seri.models.dtos;

public class SeriStatsHolderDto {
    private SeriStatsDto s;

    public SeriStatsDto getSeriStats() {
        return s;
    }

    public void setSeriStats(SeriStatsDto seriStats) {
        this.s = seriStats;
    }
}
