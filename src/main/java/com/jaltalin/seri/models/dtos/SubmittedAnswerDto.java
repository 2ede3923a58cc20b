/*
 * Carries three int identifiers for a seri, a question and an answer, each read and written
 * through accessors named after it. Every field stays 0 until its setter runs.
 */
package com.jaltalin.seri.models.dtos;

public class SubmittedAnswerDto {
    /**
     * Backs getSeriId and setSeriId.
     */
    private int sid;
    private int qid;
    private int aid;

    public int getSeriId() {
        return sid;
    }

    public void setSeriId(int seriId) {
        this.sid = seriId;
    }

    public int getQuestionId() {
        return qid;
    }

    public void setQuestionId(int questionId) {
        this.qid = questionId;
    }

    public int getAnswerId() {
        return aid;
    }

    public void setAnswerId(int answerId) {
        this.aid = answerId;
    }
}
