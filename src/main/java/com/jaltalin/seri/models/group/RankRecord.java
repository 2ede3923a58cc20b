package com.jaltalin.seri.models.group;

/**
 * Adds a rank to the inherited view type, position and name.
 */
public class RankRecord extends RecordBase
{
    private int rank;

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
}
