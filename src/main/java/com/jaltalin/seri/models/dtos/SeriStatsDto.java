/*
 * Carries four int statistics: max wins, user count, max seri and groups count. Each is read and
 * written through a getter and setter pair named after it rather than after its short field, and
 * each is 0 until set.
 */
package com.jaltalin.seri.models.dtos;

public class SeriStatsDto {
    /**
     * Backs getMaxWins and setMaxWins.
     */
    private int mw;
    private int uc;
    private int ms;
    private int gc;

    public int getMaxWins() {
        return mw;
    }

    public void setMaxWins(int maxWins) {
        this.mw = maxWins;
    }

    public int getUserCount() {
        return uc;
    }

    public void setUserCount(int userCount) {
        this.uc = userCount;
    }

    public int getMaxSeri() {
        return ms;
    }

    public void setMaxSeri(int maxSeri) {
        this.ms = maxSeri;
    }

    public int getGroupsCount() {
        return gc;
    }

    public void setGroupsCount(int groupsCount) {
        this.gc = groupsCount;
    }
}
