package com.jaltalin.seri.models.group;

/**
 * Adds a rank to the inherited index, total and name.
 */
public class RankRecord extends RecordBase
{
    private int rank;

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
}
