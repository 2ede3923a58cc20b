/*
 * Holds the four values of the big-prize row exactly as given, with no formatting, and marks
 * itself for the list through StateBase's view type. The row's text is put together by whatever
 * binds it.
 */
package com.jaltalin.seri.models.session.state;

/**
 * The big-prize row of the leaderboard: "Streak {count}: {prefix}{suffix}", or the plain winners
 * title when it is not a streak.
 */
public class BigPrizeItem extends StateBase
{
    private String targetPrefix;
    /**
     * Kept as text, so the count is shown as given and not formatted.
     */
    private String streakCount;
    private String targetSuffix;
    /**
     * When false, the streak values are still stored, but the row shows the title instead.
     */
    private boolean streak;

    /**
     * Starts with view type 1, the big-prize row type.
     */
    public BigPrizeItem(String targetPrefix, String streakCount, String targetSuffix, boolean streak)
    {
        super();
        setViewType(1);
        this.targetPrefix = targetPrefix;
        this.streakCount = streakCount;
        this.targetSuffix = targetSuffix;
        this.streak = streak;
    }

    public boolean isStreak()
    {
        return streak;
    }

    public String getStreakCount()
    {
        return streakCount;
    }

    public String getTargetPrefix()
    {
        return targetPrefix;
    }

    public String getTargetSuffix()
    {
        return targetSuffix;
    }
}
