/*
 * Holds three strings, read through getCasino, getSportsbook and getSeri, and maps itself into the
 * inherited mModelMap. It has no nested models, so initModelMap's loop only checks each value and
 * moves on.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PathPerProductDto extends BaseModelDto
{
	String casino;
	String sportsbook;
	String seri;

	/**
	 * An exception from AppHelper.toMap is logged rather than thrown. If mModelMap was null, it
	 * stays as the empty HashMap created at the start.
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

	public String getCasino()
	{
		return casino;
	}
	
	public void setCasino(String casino)
	{
		this.casino = casino;
	}
	
	public String getSportsbook()
	{
		return sportsbook;
	}
	
	public void setSportsbook(String sportsbook)
	{
		this.sportsbook = sportsbook;
	}
	
	public String getSeri()
	{
		return seri;
	}
	
	public void setSeri(String seri)
	{
		this.seri = seri;
	}	
}
