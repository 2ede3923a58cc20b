/*
 * Describes a pop-up with a URL, a message type, a destination and two flags read by isOnce and
 * isCanClose. Fields start null or false until set, and initModelMap turns the current values into
 * the inherited mModelMap.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopUpDto extends BaseModelDto
{
	String u;
	boolean o;
	boolean c;
	String type;
	String d;

	public String getUrl()
	{
		return u;
	}

	public void setUrl(String url)
	{
		this.u = url;
	}

	public boolean isOnce()
	{
		return o;
	}

	public void setOnce(boolean once)
	{
		this.o = once;
	}

	public boolean isCanClose()
	{
		return c;
	}

	public void setCanClose(boolean canClose)
	{
		this.c = canClose;
	}

	/**
	 * Reads the field named type, which setMessageType writes; the other accessors in this class
	 * use one-letter fields.
	 */
	public String getMessageType()
	{
		return type;
	}
	
	public void setMessageType(String type){
		this.type = type;
	}
	
	public String getDestination()
	{
		return d;
	}
	
	public void setDestination(String destination) {
		this.d = destination;
	}

	/**
	 * The map reflects the values at the time of the call, so a later setter change is missing
	 * until this runs again. No field here is a model or a list, so the recursion does nothing.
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
