/*
 * Marketing action that targets an article id and stores a description. The constructor sets the
 * inherited type t.
 */
package com.jaltalin.common.models.actions;

@SuppressWarnings("WeakerAccess")
public class OpenArticleAction extends MarketingAction {

    private String aid;
    private String d;

    public OpenArticleAction(int type, String articleId, String description) {
        this.t = type;
        this.aid = articleId;
        this.d = description;
    }

    public String getArticleId() { return aid; }

    public void setArticleId(String articleId) { this.aid = articleId; }

    /**
     * Type 14 is the only value counted as marketing here.
     */
    public boolean isMarketing() { return t == 14; }
}
