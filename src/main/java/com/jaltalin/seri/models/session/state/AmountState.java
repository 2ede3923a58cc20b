package com.jaltalin.seri.models.session.state;

public class AmountState extends StateBase
{
    private double amount;
    private String currency;

    /**
     * Starts with current at 4. Currency stays null and amount 0 until set.
     */
    public AmountState()
    {
        super();
        setCurrent(4);
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double newAmount)
    {
        amount = newAmount;
    }
}
