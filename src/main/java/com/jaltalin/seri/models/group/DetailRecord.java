package com.jaltalin.seri.models.group;

/**
 * Record with display flags. Code and description are protected so subclasses can set them
 * directly. Flags start false and priority at 0, and nothing stops hidden and selected from both
 * being true.
 */
public class DetailRecord extends RecordBase
{
    protected String code;
    protected String description;
    private int priority;
    private boolean enabled;
    private boolean selected;
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) { this.selected = selected; }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) { this.code = code; }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
