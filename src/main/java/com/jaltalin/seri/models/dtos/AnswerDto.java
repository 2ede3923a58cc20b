/*
 * Holds one answer option with an id, a title, odds, a popularity share and a settlement status.
 * The settlement status is an Integer that starts null. Only the odds getter changes its value on
 * the way out.
 */
package com.jaltalin.seri.models.dtos;

import com.jaltalin.common.helpers.AppHelper;

import java.util.Locale;

public class AnswerDto
{
    private int id;
    private String n;
    private float r;
    private double pp;
    private Integer ss;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return n;
    }

    public void setTitle(String title)
    {
        this.n = title;
    }

    public double getPopularityPercentage() {

        return pp;
    }

    public void setPopularityPercentage(double popularityPercentage) {

        this.pp = popularityPercentage;
    }

    public Integer getSettlementStatus()
    {
        return ss;
    }

    public void setSettlementStatus(Integer status)
    {
        this.ss = status;
    }

    public String getOdds()
    {
        // Zero or negative odds, including the default 0, give an empty string. Positive odds go
        // through AppHelper.formatNumber with 2 and Locale.US.
        return r > 0 ? AppHelper.formatNumber(r,2, Locale.US) : "";
    }

    public void setOdds(float odds)
    {
        this.r = odds;
    }
}
