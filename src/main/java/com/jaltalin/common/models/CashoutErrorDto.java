/*
 * Carries a cashout error: a code and description, the minimum and requested amounts, and a list
 * of selection IDs. Its initModelMap rebuilds mModelMap from the object and then gives nested
 * BaseModelDto values their own maps. The amounts are Float objects, so either may be null when
 * unset, and callers that unbox them must check first.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CashoutErrorDto extends BaseModelDto{
    String i;
    String d;
    Float ma;
    Float amo;
    ArrayList<String> sln;

    public CashoutErrorDto() {
    }

    @Override
    public void initModelMap() {
        // If AppHelper.toMap throws while mModelMap started null, this empty map is what remains.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            Iterator it = mModelMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                // A BaseModelDto value builds its own map, and so does each BaseModelDto item of
                // an ArrayList value. If the selection ID list appears as a value, its String
                // items are skipped.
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
            // Failures are logged, not rethrown.
            AppHelper.logException(e);
        }
    }

    public String getErrorCode() {
        return i;
    }

    public void setErrorCode(String errorCode) {
        this.i = errorCode;
    }

    public String getErrorDescription() {
        return d;
    }

    public void setErrorDescription(String errorDescription) {
        this.d = errorDescription;
    }

    /**
     * Returns null if no minimum was set.
     */
    public Float getMinimumCashoutAmount() {
        return ma;
    }

    public void setMinimumCashoutAmount(Float minimumCashoutAmount) {
        this.ma = minimumCashoutAmount;
    }

    public Float getRequestedCashoutAmount() {
        return amo;
    }

    public void setRequestedCashoutAmount(Float requestedCashoutAmount) {
        this.amo = requestedCashoutAmount;
    }

    public ArrayList<String> getSelectionIds() {
        return sln;
    }

    public void setSelectionIds(ArrayList<String> selectionIds) {
        this.sln = selectionIds;
    }
}
