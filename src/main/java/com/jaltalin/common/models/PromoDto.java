/*
 * Holds promotion data: a title, a subtitle, a date kept as a plain string, image and more URLs,
 * and an external-link flag. Setters store values unchanged, with no parsing or checks, and
 * initModelMap copies them into the inherited mModelMap.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromoDto extends BaseModelDto
{
	String t;
	String st;
	String dt;
	String ui;
	String um;
	boolean e;

	public String getTitle()
	{
		return t;
	}
	
	public void setTitle(String title)
	{
		this.t = title;
	}
	
	
	/**
	 * The date is stored and returned exactly as given; no format is checked here.
	 */
	public String getDate() {
		return dt;
	}

	public void setDate(String date) {
		this.dt = date;
	}

	public String getSubtitle()
	{
		return st;
	}
	
	public void setSubtitle(String subtitle)
	{
		this.st = subtitle;
	}
	
	public String getImageUrl()
	{
		return ui;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.ui = imageUrl;
	}
	
	public String getMoreUrl()
	{
		return um;
	}
	
	public void setMoreUrl(String moreUrl)
	{
		this.um = moreUrl;
	}
	
	/**
	 * Returns false unless setExternalLink(true) was called, because a boolean field starts false.
	 */
	public boolean isExternalLink()
	{
		return e;
	}

	public void setExternalLink(boolean externalLink)
	{
		this.e = externalLink;
	}

	/**
	 * Rebuilds mModelMap from this object on every call. Failures are logged and not rethrown.
	 */
	@Override
	@SuppressWarnings("unchecked")
    public void initModelMap()
    {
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
