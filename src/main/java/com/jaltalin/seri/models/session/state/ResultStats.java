package com.jaltalin.seri.models.session.state;

/**
 * Plain result holder with no constructor. Numbers start at 0, settled at false and resultText at
 * null. Nothing checks that min is not above max, or that amount lies between them.
 */
public class ResultStats
{
    private boolean settled;
    private double min;
    private double max;
    private String resultText;
    private double amount;
    private int index;

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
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
