package com.jaltalin.seri.models.items;

import com.jaltalin.seri.models.dtos.EligibleQuestionDto;

public class EligibleStage extends StageBase
{
    private int index;
    private EligibleQuestionDto eligibleQuestion;

    /**
     * The view type is 3 and the index is set once here. The question stays null until set.
     */
    public EligibleStage(int index)
    {
        setViewType(3);
        this.index = index;
    }

    public int getIndex() { return index; }

    public EligibleQuestionDto getEligibleQuestion() { return eligibleQuestion; }
    public void setEligibleQuestion(EligibleQuestionDto eligibleQuestion) { this.eligibleQuestion = eligibleQuestion; }
}
