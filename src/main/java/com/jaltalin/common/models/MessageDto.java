/*
 * Holds a numeric message id and a title through plain accessors, and rebuilds the inherited
 * mModelMap from its current values when initModelMap is called.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageDto extends BaseModelDto
{
	private int i;
	private String s;

	/**
	 * Replaces mModelMap with the map returned by AppHelper.toMap(this), then calls initModelMap
	 * on each value that is a BaseModelDto and on each BaseModelDto inside an ArrayList value.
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
            // Any failure is logged and swallowed; the map stays as it was when the failure
            // happened, which is an empty map if it started as null.
            AppHelper.logException(ex);
        }
    }

	public int getMessageID()
	{
		return i;
	}
	
	public void setMessageID(int messageId)
	{
		this.i = messageId;
	}

	public String getMessageTitle()
	{
		return s;
	}

	public void setMessageTitle(String messageTitle)
	{
		this.s = messageTitle;
	}	
	

}
