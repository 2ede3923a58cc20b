/*
 * Adapts a QuestionDto to a view type 1 stage. It copies the title once and works out whether the
 * question is open or unsettled from its lock and settlement status.
 */
package com.jaltalin.seri.models.items;

import com.jaltalin.seri.models.dtos.QuestionDto;

public class QuestionStage extends StageBase
{
    private String subtitle;
    private QuestionDto question;

    public QuestionStage(QuestionDto question) {

        this.question = question;
        // Throws if question is null. Later title changes on the DTO do not reach this stage.
        this.title = question.getTitle();
        setViewType(1);
    }

    public QuestionDto getQuestion() {

        return question;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public boolean isOpen() {

        int lockStatus = question.getLockStatus();
        // Only lock statuses 0 and 3 count as open.
        if(lockStatus == 0) return true;

        return lockStatus == 3;
    }

    public boolean isUnsettled()
    {
        int resultStatus = question.getSettlementStatus();
        // A non-zero settlement decides alone, with 5 giving false and 1 giving true. Only at 0
        // does lock status 2 give true.
        if(resultStatus != 0) return resultStatus != 5;
        return question.getLockStatus() == 2;
    }

    public int getUserResponseIndex()
    {
        return question.getUserResponseIndex();
    }

    public int getCorrectAnswerIndex()
    {
        return question.getCorrectAnswerIndex();
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

}
