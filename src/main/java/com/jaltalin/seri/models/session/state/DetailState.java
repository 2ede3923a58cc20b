package com.jaltalin.seri.models.session.state;

public class DetailState extends StateBase
{
    private String name;
    private String label;
    private int rank;
    private int tier;
    private boolean visible;

    /**
     * Starts with view type 6; visible starts false.
     */
    public DetailState()
    {
        super();
        setViewType(6);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getRank()
    {
        return rank;
    }

    public void setRank(int rank) {

        this.rank = rank;
    }

    public int getTier()
    {
        return tier;
    }

    /**
     * Tier becomes index + 1 whatever it held before. setTierIndex(10) gives 11, and a second
     * setTierIndex(10) still gives 11.
     */
    public void setTierIndex(int index) {

        tier  = index+1;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
