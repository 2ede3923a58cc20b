package com.jaltalin.seri.models.session.state;

public class DetailState extends StateBase
{
    private String name;
    private String label;
    private int width;
    private int height;
    private boolean visible;

    /**
     * Starts with current at 6; visible starts false.
     */
    public DetailState()
    {
        super();
        setCurrent(6);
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

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Height becomes delta + 1 whatever it held before. advanceHeight(10) gives 11, and a second
     * advanceHeight(10) still gives 11.
     */
    public void advanceHeight(int delta) {

        height  = delta+1;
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
