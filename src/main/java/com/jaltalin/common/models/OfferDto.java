/*
 * Describes one offer with a title, body text, body image, target URL and a boolean read through
 * navigateToMyAccount(). OffersDto keeps a list of these, and its initModelMap reaches each entry
 * through the ArrayList branch.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfferDto extends BaseModelDto {

    String bi;
    String b;
    String t;
    String u;
    boolean ma;

    public String getUrlOfOffer() {
        return u;
    }

    public void setUrlOfOffer(String urlOfOffer) {
        this.u = urlOfOffer;
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public String getBodyText() {
        return b;
    }

    public void setBodyText(String bodyText) {
        this.b = bodyText;
    }

    public String getBodyImage() {
        return bi;
    }

    /**
     * Has no is or get prefix and returns the stored flag, which is false until
     * setNavigateToMyAccount(true) is called.
     */
    public boolean navigateToMyAccount() {
        return ma;
    }

    public void setNavigateToMyAccount(boolean navigateToMyAccount) {
        this.ma = navigateToMyAccount;
    }

    public void setBodyImage(String bodyImage) {
        this.bi = bodyImage;
    }

    /**
     * Offer holds only strings and a boolean, so the recursive branches find nothing here and the
     * work is the toMap call. If toMap fails, the failure is logged and the map is left as it was
     * before the call.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initModelMap() {
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            mModelMap = AppHelper.toMap(this);
            for (Map.Entry<String, Object> pair : mModelMap.entrySet()) {
                if (pair.getValue() != null && pair.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto) pair.getValue()).initModelMap();
                }
                else if (pair.getValue() instanceof ArrayList && pair.getValue() != null) {
                    for (Object obj : (ArrayList) pair.getValue()) {
                        if (obj instanceof BaseModelDto) {
                            ((BaseModelDto) obj).initModelMap();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }
}
