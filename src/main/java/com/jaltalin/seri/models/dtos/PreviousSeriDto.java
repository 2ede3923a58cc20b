/*
 * Wraps a SeriDto with two counts: getWinningsCount reads wc and getBestSeriCount reads sc. The
 * SeriDto reference stays null until setSeri.
 */
package com.jaltalin.seri.models.dtos;

public class PreviousSeriDto
{
    private SeriDto s;
    private int wc;
    private int sc;

    public SeriDto getSeri() {
        return s;
    }

    public void setSeri(SeriDto seri) {
        this.s = seri;
    }

    public int getWinningsCount() {
        return wc;
    }

    public void setWinningsCount(int winningsCount) {
        this.wc = winningsCount;
    }

    public int getBestSeriCount() {
        return sc;
    }

    public void setBestSeriCount(int bestSeriCount) {
        this.sc = bestSeriCount;
    }
}
