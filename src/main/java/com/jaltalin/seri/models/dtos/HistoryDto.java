/*
 * Holds four history figures: getSeri reads ms, getMultiplier reads ml, getProfit reads am and
 * getCurrencySymbol reads cs. None is rounded or checked, and the doubles start at 0.
 */
package com.jaltalin.seri.models.dtos;

public class HistoryDto
{
    private double ms;
    private double ml;
    private String cs;
    private double am;

    public double getSeri() {
        return ms;
    }

    public void setSeri(double seri) {
        this.ms = seri;
    }

    public double getProfit() {
        return am;
    }

    public void setProfit(double profit) {
        this.am = profit;
    }

    public String getCurrencySymbol() {
        return cs;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.cs = currencySymbol;
    }

    public double getMultiplier() {
        return ml;
    }

    public void setMultiplier(double multiplier) {
        this.ml = multiplier;
    }
}
