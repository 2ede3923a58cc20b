package com.jaltalin.seri.models.session.state;

public class GameState extends StateBase
{
    private String title;
    private int rank;
    private int nextIndex;
    private double odds;
    private double bet;
    private int score;
    private boolean locked = false;
    private boolean won;
    private boolean voided;
    private boolean cashedOut;
    private int lives;
    private boolean alive;

    /**
     * Starts with current at 3; previous stays 0.
     */
    public GameState()
    {
        super();
        setCurrent(3);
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

    /**
     * Stores one past the argument: advanceIndex(4) makes getNextIndex return 5.
     */
    public void advanceIndex(int nextIndex)
    {
        this.nextIndex = nextIndex + 1;
    }

    public double getOdds()
    {
        return odds;
    }

    public void setOdds(double odds)
    {
        this.odds = odds;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public double getBet()
    {
        return bet;
    }

    public void setBet(double bet)
    {
        this.bet = bet;
    }

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public boolean isVoided()
    {
        return voided;
    }

    public void setVoided(boolean voided)
    {
        this.voided = voided;
    }

    public boolean isCashedOut() {
        return cashedOut;
    }

    public void setCashedOut(boolean cashedOut) {
        this.cashedOut = cashedOut;
    }

    public int getLives() {
        return lives;
    }

    /**
     * Derives alive from the argument, not from the stored lives field. isAlive and hasLivesLeft
     * can disagree unless both are updated with the same number.
     */
    public void updateAlive(int lives) {
        this.alive = lives > 0;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    /**
     * Reads the lives field directly, so it follows setLives and ignores updateAlive.
     */
    public boolean hasLivesLeft()
    {
        return lives > 0;
    }

}
