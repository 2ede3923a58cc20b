/*
 * Describes one series: id, name, an active window, an active flag, calendars, lives and an image
 * URL. Both ends of the window are stored raw and returned times 1000, like CalendarDto dates.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class SeriDto
{
    private int id;
    private String n;
    private long af;
    private long at;
    private boolean a;
    /**
     * Each CalendarDto in this list holds its own questions. The list is kept by reference and
     * starts null.
     */
    private ArrayList<CalendarDto> c;
    private int l;
    private String au;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return n;
    }

    public void setName(String name)
    {
        this.n = name;
    }

    public long getActiveFrom()
    {
        // setActiveFrom(2) makes this return 2000; passing that result back into the setter would
        // give 2000000.
        return af * 1000L;
    }

    public void setActiveFrom(long activeFrom)
    {
        this.af = activeFrom;
    }

    public long getActiveTo()
    {
        return at * 1000L;
    }

    public void setActiveTo(long activeTo)
    {
        this.at = activeTo;
    }

    public boolean isActive()
    {
        return a;
    }

    public void setActive(boolean active)
    {
        this.a = active;
    }

    public ArrayList<CalendarDto> getCalendars()
    {
        return c;
    }

    public void setCalendars(ArrayList<CalendarDto> calendars)
    {
        this.c = calendars;
    }

    public int getLifes() {
        return l;
    }

    public void setLifes(int lives) {
        this.l = lives;
    }

    public String getImageUrl() {
        return au;
    }

    public void setImageUrl(String imageUrl) { this.au = imageUrl; }
}
