/*
 * Describes one prize: its leaderboard type id, prize type id, an amount with a currency symbol, a
 * range given by two ints and a big prize target score.
 */
package com.jaltalin.seri.models.dtos;

public class PrizeDto
{
    private int id;
    private int ltid;
    private int ptid;
    private double pa;
    private String cs;

    /**
     * Nothing checks that rangeFrom is at most rangeTo; both start at 0.
     */
    private int rf;
    private int rt;

    private int bp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLeaderboardTypeId() { return ltid; }
    public void setLeaderboardTypeId(int leaderboardTypeId) { this.ltid = leaderboardTypeId; }

    public int getPrizeTypeId() { return ptid; }
    public void setPrizeTypeId(int prizeTypeId) {
        this.ptid = prizeTypeId;
    }

    public double getPrizeAmount() {
        return pa;
    }

    public void setPrizeAmount(double prizeAmount)
    {
        this.pa = prizeAmount;
    }

    public String getCurrencySymbol() {
        return cs;
    }

    public void setCurrencySymbol(String currencySymbol) { this.cs = currencySymbol; }

    public int getRangeFrom() { return rf; }
    public void setRangeFrom(int rangeFrom) { this.rf = rangeFrom; }

    public int getRangeTo() { return rt; }
    public void setRangeTo(int rangeTo) { this.rt = rangeTo; }

    public int getBigPrizeTargetScore() { return bp; }
    public void setBigPrizeTargetScore(int bigPrizeTargetScore) { this.bp = bigPrizeTargetScore; }

    /**
     * Type is an inner class, but its fields are compile-time constants. So
     * PrizeDto.Type.BIGPRIZE, CASH and FULLBET read as 1, 2 and 3 without any PrizeDto instance.
     */
    public class Type
    {
        public static final int BIGPRIZE = 1;
        public static final int CASH = 2;
        public static final int FULLBET = 3;
    }
}
