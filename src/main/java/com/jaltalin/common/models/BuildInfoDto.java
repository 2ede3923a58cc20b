/*
 * Holds build and update details: current build number and version, a minimum mandatory build, an
 * update URL and article, a skip count and a store flag. It is a BaseModelDto whose initModelMap
 * rebuilds mModelMap from the object and then has nested DTOs build their own maps. The getters
 * and setters only read and write fields with no checks, so null strings and any int values pass
 * through as given.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuildInfoDto extends BaseModelDto{
    int cbn;
    String cv;
    int mm;
    String url;
    String at;
    int nos;
    boolean ias;

    public BuildInfoDto() {
    }

    @Override
    public void initModelMap() {
        // When mModelMap starts null and AppHelper.toMap throws, this empty map is what remains;
        // otherwise the next line replaces it at once.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            // Walks the built map so nested values get their own maps. A BaseModelDto value has
            // initModelMap called on it, and so does each BaseModelDto item of an ArrayList value;
            // lists inside lists are not descended into.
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
            // Any exception from building or walking the map is logged and swallowed, so callers
            // get no signal. mModelMap may then be the old map, the empty map, or a map whose
            // nested DTOs were only partly built.
            AppHelper.logException(e);
        }
    }

    public int getCurrentBuildNumber() {
        return cbn;
    }

    public void setCurrentBuildNumber(int currentBuildNumber) {
        this.cbn = currentBuildNumber;
    }

    public String getCurrentVersion() {
        return cv;
    }

    public void setCurrentVersion(String currentVersion) {
        this.cv = currentVersion;
    }

    public int getMinimumMandatory() {
        return mm;
    }

    public void setMinimumMandatory(int minimumMandatory) {
        this.mm = minimumMandatory;
    }

    public String getUpdateArticle() {
        return at;
    }

    public void setUpdateArticle(String updateArticle) {
        this.at = updateArticle;
    }

    public String getUpdateUrl() {
        return url;
    }

    public void setUpdateUrl(String url) {
        this.url = url;
    }

    public int getNumberOfSkips() {
        return nos;
    }

    public void setNumberOfSkips(int numberOfSkips) {
        this.nos = numberOfSkips;
    }

    public boolean isAtStore() {
        return ias;
    }

    public void setAtStore(boolean atStore) {
        this.ias = atStore;
    }
}
