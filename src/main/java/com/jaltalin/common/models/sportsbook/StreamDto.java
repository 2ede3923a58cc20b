package com.jaltalin.common.models.sportsbook;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.models.BaseModelDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StreamDto extends BaseModelDto {
    String i;
    String d;
    String sid;

    public String getSportsBookId() {
        return i;
    }

    public void setSportsBookId(String sportsBookId) {
        this.i = sportsBookId;
    }

    public String getSportsBookName() {
        return d;
    }

    public void setSportsBookName(String sportsBookName) {
        this.d = sportsBookName;
    }

    public String getSportId() { return sid; }

    public void setSportId(String sportId) { this.sid = sportId; }

    @Override
    public void initModelMap() {
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            // Replaces the current map with a fresh one from toMap. On failure the old map, or the
            // empty one made above, remains.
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
                    // Elements of ArrayList values are initialized. Other collection types and
                    // lists inside lists are skipped.
                    for (Object object : (ArrayList) entry.getValue()) {
                        if (object instanceof BaseModelDto) {
                            ((BaseModelDto) object).initModelMap();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Failures are logged and swallowed, and entries after the failing one are not
            // initialized.
            AppHelper.logException(ex);
        }
    }

}
