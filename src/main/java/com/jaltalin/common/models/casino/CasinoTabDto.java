/*
 * Plain data holder for one casino table tab: a table id and name, plus flags for jackpot,
 * winners, races and whether a casino tournament is displayed.
 */
package com.jaltalin.common.models.casino;

public class CasinoTabDto {
    /**
     * The flags default to false and the id to 0, so a tab whose setters never ran reports no
     * jackpot, winners, races or tournament.
     */
    private boolean j;
    private boolean w;
    private boolean r;
    private int tid;
    private String tn;
    private boolean cdt;

    public boolean hasJackpot() {
        return j;
    }

    public void setJackpot(boolean jackpot) {
        this.j = jackpot;
    }

    public boolean hasWinners() {
        return w;
    }

    public void setWinners(boolean winners) {
        this.w = winners;
    }

    public boolean hasRaces() {
        return r;
    }

    public void setRaces(boolean races) {
        this.r = races;
    }

    public int getTableId() {
        return tid;
    }

    public void setTableId(int tableId) {
        this.tid = tableId;
    }

    public String getTableName() {
        return tn;
    }

    public void setTableName(String tableName) {
        this.tn = tableName;
    }

    /**
     * Returns the stored tournament flag unchanged, despite the verb-style name.
     */
    public boolean displayCasinoTournament() {
        return cdt;
    }

    public void setDisplayCasinoTournament(boolean casinoTournamentDisplayed) {
        this.cdt = casinoTournamentDisplayed;
    }
}
