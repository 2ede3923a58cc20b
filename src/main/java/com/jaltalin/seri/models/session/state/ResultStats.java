/*
 * Holds one result: a settled flag, seri, profit and amount as doubles, a result text and an int
 * index, each behind a plain getter and setter with no checks.
 */
package com.jaltalin.seri.models.session.state;

/**
 * Plain result holder with no constructor. Numbers start at 0, settled at false and resultText at
 * null.
 */
public class ResultStats
{
    /**
     * Nothing links settled to the other fields, so a result can hold a profit while settled stays
     * false.
     */
    private boolean settled;
    private double seri;
    private double profit;
    private String resultText;
    private double amount;
    private int index;

    public double getSeri()
    {
        return seri;
    }

    public void setSeri(double seri)
    {
        this.seri = seri;
    }

    public double getProfit()
    {
        return profit;
    }

    public void setProfit(double profit)
    {
        this.profit = profit;
    }

    public boolean isSettled()
    {
        return settled;
    }

    public void setSettled(boolean settled)
    {
        this.settled = settled;
    }

    public String getResultText()
    {
        return resultText;
    }

    public void setResultText(String resultText)
    {
        this.resultText = resultText;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
