/*
 * Holds one rule entry: int title and image references, a String message reference and an enabled
 * flag that starts false. The boolean field is named isEnabled, yet its accessors are isEnabled()
 * and setEnabled.
 */
package com.jaltalin.seri.models.dtos;

public class RuleDto
{
    private int titleResource;
    private int imageResource;
    private String msgResource;
    private boolean isEnabled;

    public int getTitleResource() {
        return titleResource;
    }

    public void setTitleResource(int titleResource) {
        this.titleResource = titleResource;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getMsgResource() {
        return msgResource;
    }

    public void setMsgResource(String msgResource) {
        this.msgResource = msgResource;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
