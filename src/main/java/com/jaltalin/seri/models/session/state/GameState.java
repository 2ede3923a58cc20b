/*
 * A state row of view type 3 for one player's standing: title, rank, score, current seri, trend,
 * lock, mode and header flags, a next index, and lives with a separate alive flag. Lives and alive
 * are set through different methods, so callers must keep them in step.
 */
package com.jaltalin.seri.models.session.state;

public class GameState extends StateBase
{
    private String title;
    private int rank;
    private int nextIndex;
    private double score;
    private double currentSeri;
    private int userId;
    private boolean locked = false;
    private boolean upTrend;
    private boolean seriMode;
    private boolean header;
    private int lives;
    private boolean alive;

    /**
     * Starts with view type 3; position stays 0.
     */
    public GameState()
    {
        super();
        setViewType(3);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getRank()
    {
        return rank;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public int getNextIndex()
    {
        return nextIndex;
    }

    public void advanceIndex(int nextIndex)
    {
        // Stores one past the given index, so advanceIndex(4) makes getNextIndex() return 5.
        this.nextIndex = nextIndex + 1;
    }

    public double getScore()
    {
        return score;
    }

    public void setScore(double score)
    {
        this.score = score;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public double getCurrentSeri()
    {
        return currentSeri;
    }

    public void setCurrentSeri(double currentSeri)
    {
        this.currentSeri = currentSeri;
    }

    public boolean isUpTrend() {
        return upTrend;
    }

    public void setUpTrend(boolean upTrend) {
        this.upTrend = upTrend;
    }

    public boolean isSeriMode()
    {
        return seriMode;
    }

    public void setSeriMode(boolean seriMode)
    {
        this.seriMode = seriMode;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getLives() {
        return lives;
    }

    public void updateAlive(int lives) {
        // Reads its argument, not the lives field. After setLives(2), isAlive stays false until
        // updateAlive(2) or updateAlive(getLives()) runs.
        this.alive = lives > 0;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public boolean hasLivesLeft()
    {
        // Computed from the lives field on each call, so it can differ from isAlive if updateAlive
        // was not called after setLives.
        return lives > 0;
    }

}
