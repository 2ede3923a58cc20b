package com.jaltalin.seri.models.group;

/**
 * Record with display flags. Code and username are protected so subclasses can set them
 * directly. Flags start false and userId at 0, and nothing stops kickable and currentUser from both
 * being true.
 */
public class DetailRecord extends RecordBase
{
    protected String code;
    protected String username;
    private int userId;
    private boolean captain;
    private boolean currentUser;
    private boolean kickable;

    public boolean isKickable() {
        return kickable;
    }

    public void setKickable(boolean kickable) { this.kickable = kickable; }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(boolean currentUser) { this.currentUser = currentUser; }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) { this.code = code; }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain)
    {
        this.captain = captain;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }
}
