/*
 * Plain holder for a user's account data: id, user name, unread message count and list, a pop-up,
 * last login time, culture, verification flags and a locale identifier. It does not extend
 * BaseModelDto and has no initModelMap, so it builds no model map.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;

public class UserDto
{
    public int getCustomerId()
    {
        return i;
    }

    public void setCustomerId(int customerId)
    {
        this.i = customerId;
    }

    public String getUserName()
    {
        return u;
    }

    public void setUserName(String userName)
    {
        this.u = userName;
    }

    public int getNumOfUnreadMessage()
    {
        return m;
    }

    public void setNumOfUnreadMessage(int numOfUnreadMessage)
    {
        this.m = numOfUnreadMessage;
    }

    public PopUpDto getPopUp()
    {
        return p;
    }

    public void setPopUp(PopUpDto popUp)
    {
        this.p = popUp;
    }

    public long getLastLoginTime()
    {
        return t;
    }

    public void setLastLoginTime(long lastLoginTime)
    {
        this.t = lastLoginTime;
    }

    /**
     * mr has no setter in this class; the returned list is the stored one, not a copy, so changes
     * to it show through this object.
     */
    public ArrayList<MessageDto> getUnreadMessages()
    {
        return mr;
    }

    /**
     * The hyphen cut applies only when clt passes AppHelper.isNotEmpty and contains "-": "el-GR"
     * gives "el"; otherwise clt is returned as stored.
     */
    public String getCulture()
    {
        return AppHelper.isNotEmpty(clt) && clt.contains("-") ? this.clt.substring(0, this.clt.indexOf("-")) : clt;
    }

    public void setCulture(String culture)
    {
        this.clt = culture;
    }

    public boolean isEmailVerified()
    {
        return ev;
    }

    public void setEmailVerified(boolean emailVerified)
    {
        this.ev = emailVerified;
    }

    public boolean isPhoneVerified()
    {
        return pv;
    }

    public void setPhoneVerified(boolean phoneVerified)
    {
        this.pv = phoneVerified;
    }

    public String getLocaleIdentifier()
    {
        return li;
    }

    public void setLocaleIdentifier(String localeIdentifier)
    {
        this.li = localeIdentifier;
    }

    private ArrayList<MessageDto> mr;
    private int m;
    private PopUpDto p;
    private long t;
    private String clt;
    private boolean ev;
    private boolean pv;
    private String li;
    private String u;
    private int i;
}
