/*
 * Holds one question: sport, event and chat ids, a title, an event name, lock and settlement
 * status, the answer list, the user's and the correct answer index, and three times. Start time
 * and its offset are stored raw and returned multiplied by 1000. Display time is returned as
 * stored.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class QuestionDto
{
    private int id;
    private String n;
    private String spid;
    private String eid;
    private String evt;
    private String cid;
    private int ls;
    private int s;
    private ArrayList<AnswerDto> a;
    /**
     * The defaults -1 and -2 differ, so an unset user response never matches an unset correct
     * index.
     */
    private int urai = -1;
    private int cai = -2;
    private long st;
    private long sto;
    private long d;

    public long getDisplayTime() {
        // Unlike the start time and its offset, this value is returned without scaling.
        return d;
    }

    public void setDisplayTime(long displayTime) {
        this.d = displayTime;
    }

    public long getStartTime()
    {
        // setStartTime(7) makes this return 7000; st is long, so the product is computed in long
        // math.
        return st * 1000L;
    }

    public void setStartTime(long startTime)
    {
        this.st = startTime;
    }

    public int getUserResponseIndex()
    {
        return urai;
    }

    public void setUserResponseIndex(int userResponseIndex)
    {
        this.urai = userResponseIndex;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return n;
    }

    public void setTitle(String title)
    {
        this.n = title;
    }

    public String getEventId()
    {
        return eid;
    }

    public void setEventId(String eventId) { this.eid = eventId; }

    public String getSportId()
    {
        return spid;
    }

    public void setSportId(String sportId) { this.spid = sportId; }

    public String getChatId()
    {
        return cid;
    }

    public void setChatId(String chatId) { this.cid = chatId; }

    public int getLockStatus()
    {
        return ls;
    }

    public void setLockStatus(int lockStatus)
    {
        this.ls = lockStatus;
    }

    public int getSettlementStatus()
    {
        return s;
    }

    public void setSettlementStatus(int settlementStatus)
    {
        this.s = settlementStatus;
    }

    public ArrayList<AnswerDto> getAnswers()
    {
        return a;
    }

    public void setAnswers(ArrayList<AnswerDto> answers)
    {
        this.a = answers;
    }

    public int getCorrectAnswerIndex()
    {
        return cai;
    }

    public void setCorrectAnswerIndex(int answerIndex)
    {
        cai = answerIndex;
    }

    /**
     * sto is long, so sto * 1000 is long math even with an int literal; setStartTimeOffset(3)
     * gives 3000.
     */
    public long getStartTimeOffset() { return sto * 1000; }

    public void setStartTimeOffset(long startTime) { this.sto = startTime; }

    public String getEventName() {
        return evt;
    }

    public void setEventName(String eventName) {
        this.evt = eventName;
    }
}
