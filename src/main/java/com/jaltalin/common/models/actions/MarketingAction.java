/*
 * Holds the display text and artwork for a marketing action in short fields behind descriptive
 * getters and setters. The three subclasses add their target ids and use the inherited type t to
 * decide whether they are marketing.
 */
package com.jaltalin.common.models.actions;

@SuppressWarnings("WeakerAccess")
public class MarketingAction extends Action {

    /**
     * The fields hold artwork URL, header, title, message and button title, in that order. Each
     * getter returns null until its setter runs.
     */
    private String u;
    private String h;
    private String tl;
    private String m;
    private String at;

    public String getArtworkUrl() {
        return u;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.u = artworkUrl;
    }

    public String getHeader() {
        return h;
    }

    public void setHeader(String header) {
        this.h = header;
    }

    public String getTitle() {
        return tl;
    }

    public void setTitle(String title) {
        this.tl = title;
    }

    public String getMessage() {
        return m;
    }

    public void setMessage(String message) {
        this.m = message;
    }

    public String getButtonTitle() {
        return at;
    }

    public void setButtonTitle(String buttonTitle) {
        this.at = buttonTitle;
    }
}
