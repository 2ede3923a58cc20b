/*
 * Wraps a single disclaimer ArticleDto as a BaseModelDto. initModelMap replaces mModelMap with
 * AppHelper.toMap's result. Then, for each map value that is a BaseModelDto, or an ArrayList
 * holding them, it calls their initModelMap so nested maps are built too.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DisclaimerDto extends BaseModelDto {
    ArticleDto d;

    public DisclaimerDto() {
    }

    @Override
    public void initModelMap() {
        // Stays as the map only if AppHelper.toMap throws while mModelMap was null.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            Iterator it = mModelMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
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
            // Logged and swallowed, so mModelMap may be left as the previous map or the empty one.
            AppHelper.logException(e);
        }
    }

    /**
     * Returns null when no article has been set.
     */
    public ArticleDto getDisclaimerArticle() {
        return d;
    }

    /**
     * setDisclaimerArticle writes the field that getDisclaimerArticle returns.
     */
    public void setDisclaimerArticle(ArticleDto disclaimerArticle) {
        this.d = disclaimerArticle;
    }
}
