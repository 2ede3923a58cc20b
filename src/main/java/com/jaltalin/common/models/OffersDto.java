/*
 * Groups a list of OfferDto entries with a login-required flag. initModelMap maps this object and
 * then each OfferDto found in an ArrayList value, so the offers get their maps in the same call.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffersDto extends BaseModelDto {

    boolean rl;
    ArrayList<OfferDto> o;

    /**
     * The ArrayList branch reaches the offers: each element that is a BaseModelDto gets
     * initModelMap. A null list is skipped by the instanceof test.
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

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object. It is
     * null until setOffers is called.
     */
    public ArrayList<OfferDto> getOffers() {
        return o;
    }

    public void setOffers(ArrayList<OfferDto> offers) {
        this.o = offers;
    }

    public boolean requireLogin() {
        return rl;
    }

    public void setRequireLogin(boolean requireLogin) {
        this.rl = requireLogin;
    }

}
