/*
 * Plain holder for one entry: an int amount, a label, a from and to range and a prize type id,
 * each with a getter and setter and no checks.
 */
package com.jaltalin.seri.models.session.state;

/**
 * A prize range held in ListState's list. Ints default to 0 and label to null.
 */
public class ChoiceEntry
{
    /**
     * The amount is an int here, so copying in a double amount such as PrizeDto's needs a cast
     * that drops the fraction: 2.75 becomes 2.
     */
    private int amount;
    private String label;
    private int rangeTo;
    private int rangeFrom;
    private int prizeTypeId;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPrizeTypeId() {
        return prizeTypeId;
    }

    public void setPrizeTypeId(int prizeTypeId)
    {
        this.prizeTypeId = prizeTypeId;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getRangeFrom()
    {
        return rangeFrom;
    }

    public void setRangeFrom(int rangeFrom)
    {
        this.rangeFrom = rangeFrom;
    }

    public int getRangeTo()
    {
        return rangeTo;
    }

    public void setRangeTo(int rangeTo)
    {
        this.rangeTo = rangeTo;
    }
}
