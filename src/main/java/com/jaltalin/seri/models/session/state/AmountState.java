/*
 * A state row of view type 4 that pairs a username with a double amount. Both are plain fields
 * with no checks, so negative amounts or null names pass through.
 */
package com.jaltalin.seri.models.session.state;

public class AmountState extends StateBase
{
    private double amount;
    private String username;

    /**
     * Starts with view type 4. Username stays null and amount 0 until set.
     */
    public AmountState()
    {
        super();
        setViewType(4);
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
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
