/*
 * Adds display fields and optional stats to one series. Callers build it with a SeriDto and then
 * fill it through setters, so any getter except getSeri can return null, 0 or false until its
 * setter has run.
 */
package com.jaltalin.seri.models.seri;

import com.jaltalin.seri.models.dtos.SeriDto;
import com.jaltalin.seri.models.dtos.SeriStatsDto;

/**
 * Per-series view state around a SeriDto. The DTO is fixed at construction and has no setter.
 * Label, subtitle, footer, target score and hasWins are filled in afterwards.
 */
public class SeriState
{
    /**
     * Stays null until setStats, so readers must check it before use.
     */
    private SeriStatsDto stats;
    /**
     * No method reassigns this after the constructor, though the SeriDto it points to can still
     * change through its own setters.
     */
    private SeriDto seri;
    private boolean paused;
    private String label;
    private int targetScore;
    private String subtitle;
    private String footer;
    private boolean hasWins;

    public SeriState(SeriDto seri)
    {
        this.seri = seri;
    }

    public SeriDto getSeri()
    {
        return seri;
    }

    public SeriStatsDto getStats()
    {
        return stats;
    }

    public void setStats(SeriStatsDto stats)
    {
        this.stats = stats;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public int getTargetScore()
    {
        return targetScore;
    }

    public void setTargetScore(int targetScore)
    {
        this.targetScore = targetScore;
    }

    public String getFooter()
    {
        return footer;
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    /**
     * Named hasWins rather than isHasWins; setHasWins is its only writer.
     */
    public boolean hasWins()
    {
        return hasWins;
    }

    public void setHasWins(boolean hasWins)
    {
        this.hasWins = hasWins;
    }

}
