/*
 * Models a page footer: lists of logos, articles and sponsor image URLs, plus a law text string.
 * Logos and articles use the inner classes FooterLogo and FooterArticle, which hold only strings
 * and Booleans with plain accessors. initModelMap rebuilds mModelMap through AppHelper.toMap and
 * then walks its values. Neither inner class extends BaseModelDto, so their list items are skipped
 * by that walk.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FooterDto extends BaseModelDto {
    ArrayList<FooterLogo> l;
    ArrayList<FooterArticle> a;
    ArrayList<String> s;
    String t;

    public FooterDto() {
    }

    @Override
    public void initModelMap() {
        // Only kept when AppHelper.toMap throws while mModelMap was null.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            Iterator it = mModelMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                // A BaseModelDto value builds its own map, and so does each BaseModelDto item of
                // an ArrayList value. FooterLogo, FooterArticle and String items are passed over.
                if (pairs.getValue() != null && pairs.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto)pairs.getValue()).initModelMap();
                } else if (pairs.getValue() instanceof ArrayList
                        && pairs.getValue() != null) {
                    for (Object item : (ArrayList)pairs.getValue()) {
                        if (item instanceof BaseModelDto) {
                            ((BaseModelDto)item).initModelMap();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Logged and swallowed, leaving whatever map was in place.
            AppHelper.logException(e);
        }
    }

    public ArrayList<String> getSponsorImageUrls() {
        return s;
    }

    public void setSponsorImageUrls(ArrayList<String> sponsorImageUrls) {
        this.s = sponsorImageUrls;
    }

    public String getLawText() {
        return t;
    }

    public void setLawText(String lawText) {
        this.t = lawText;
    }

    public ArrayList<FooterLogo> getFooterLogos() {
        return l;
    }

    public void setFooterLogos(ArrayList<FooterLogo> footerLogos) {
        this.l = footerLogos;
    }

    public ArrayList<FooterArticle> getFooterArticles() {
        return a;
    }

    public void setFooterArticles(ArrayList<FooterArticle> footerArticles) {
        this.a = footerArticles;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing FooterDto and must be
     * created through one, as in footer.new FooterLogo().
     */
    public class FooterLogo{
        String bi;
        String u;
        String a;

        public String getImageUrl() {
            return bi;
        }

        public void setImageUrl(String imageUrl) {
            this.bi = imageUrl;
        }

        public String getExternalUrl() {
            return u;
        }

        public void setExternalUrl(String externalUrl) {
            this.u = externalUrl;
        }

        public String getArticleUrl() {
            return a;
        }

        public void setArticleUrl(String articleUrl) {
            this.a = articleUrl;
        }
    }
    /**
     * Also a non-static inner class. Its two flags are Boolean objects, so each may be null when
     * unset, and unboxing either without a check throws NullPointerException.
     */
    public class FooterArticle{
        String t;
        String a;
        Boolean e;
        Boolean l;

        public String getTitle() {
            return t;
        }

        public void setTitle(String title) {
            this.t = title;
        }

        public String getArticleUrl() {
            return a;
        }

        public void setArticleUrl(String articleUrl) {
            this.a = articleUrl;
        }

        public Boolean getExternalCall() {
            return e;
        }

        public void setExternalCall(Boolean externalCall) {
            this.e = externalCall;
        }

        public Boolean getIsLoggedIn() {
            return l;
        }

        public void setIsLoggedIn(Boolean loggedIn) {
            this.l = loggedIn;
        }
    }
}
