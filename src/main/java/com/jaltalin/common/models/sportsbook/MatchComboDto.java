package com.jaltalin.common.models.sportsbook;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.models.BaseModelDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatchComboDto extends BaseModelDto {
    private boolean mce;

    private int mcai;
    private int mcms;

    @Override
    public void initModelMap() {
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            // The map from toMap replaces whatever was there. If toMap throws, the map keeps its
            // previous value, or the empty map created above.
            mModelMap = AppHelper.toMap(this);

            /*
             Parse all data that is initialized in model map.
             In case object from model map is instance of base model dto, nested model dto is also scanned and initialized.
             In case object from model map is instance of arraylist, it's elements are scanned and initialized (even nested model dto).
             */

            for (Map.Entry<String, Object> entry : mModelMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto) entry.getValue()).initModelMap();
                } else if (entry.getValue() instanceof ArrayList && entry.getValue() != null) {
                    // Only ArrayList values are scanned, and only one level deep. Other list types
                    // and lists nested in lists are left uninitialized.
                    for (Object object : (ArrayList) entry.getValue()) {
                        if (object instanceof BaseModelDto) {
                            ((BaseModelDto) object).initModelMap();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An exception from a nested dto stops the loop, so later entries stay uninitialized.
            // It is only logged.
            AppHelper.logException(ex);
        }
    }

    public boolean isMatchComboEnabled() {
        return mce;
    }

    public void setMatchComboEnabled(boolean matchComboEnabled) {
        this.mce = matchComboEnabled;
    }

    public int getMatchComboArticleId() {
        return mcai;
    }

    public void setMatchComboArticleId(int matchComboArticleId) {
        this.mcai = matchComboArticleId;
    }

    public int getMatchComboMaxSelections() {
        return mcms;
    }

    public void setMatchComboMaxSelections(int matchComboMaxSelections) {
        this.mcms = matchComboMaxSelections;
    }
}
