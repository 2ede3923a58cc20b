package com.jaltalin.seri.models.session.state;

/**
 * Uses GameState's constructor, so the view type starts at 3 here too.
 */
public class ExtendedGameState extends GameState
{
    private String caption;
    private int badgeLevel;
    private String tooltip;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setBadgeLevel(int badgeLevel) {
        this.badgeLevel = badgeLevel;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
