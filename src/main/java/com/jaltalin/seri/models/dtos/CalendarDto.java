/*
 * Pairs a date value with a list of QuestionDto.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class CalendarDto
{
    private long d;
    private ArrayList<QuestionDto> q;

    public long getDate()
    {
        // Long math scales the stored value by 1000, so setDate(5) makes this return 5000.
        return d * 1000L;
    }

    public void setDate(long date)
    {
        this.d = date;
    }

    public ArrayList<QuestionDto> getQuestions()
    {
        return q;
    }

    public void setQuestions(ArrayList<QuestionDto> questions)
    {
        this.q = questions;
    }

}
