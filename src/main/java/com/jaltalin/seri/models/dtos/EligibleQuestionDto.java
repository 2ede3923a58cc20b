/*
 * Links an answer id and a question id with a float ls value; all three are plain fields with
 * matching accessors.
 */
package com.jaltalin.seri.models.dtos;

public class EligibleQuestionDto
{
    private int aid;
    private int qid;
    private float ls;

    public int getAnswerId() {
        return aid;
    }

    public void setAnswerId(int answerId) {
        this.aid = answerId;
    }
    public int getQuestionId() {
        return qid;
    }

    public void setQuestionId(int questionId) {
        this.qid = questionId;
    }

    public float getLs() {
        return ls;
    }

    public void setLs(float ls) {
        this.ls = ls;
    }
}
