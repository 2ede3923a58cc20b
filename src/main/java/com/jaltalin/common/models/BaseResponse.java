/*
 * Generic envelope for a parsed response: a payload d of type T alongside country ban,
 * maintenance, error list, error data, expiration and header fields. GenericType lets Gson build
 * it with a T known only at runtime.
 */
package com.jaltalin.common.models;

import java.util.ArrayList;
import java.util.Map;

public class BaseResponse<T>
{
    // Field names are the JSON keys
    CountryBanDto                   cb;
    MaintenanceDto                  m;
    /**
     * When parsed through GenericType, Gson fills d as the wrapped type; when parsed as a raw
     * BaseResponse, it holds Gson's generic maps and lists instead.
     */
    T                               d;
    /**
     * A primitive long, so an absent key reads 0, while the object fields read null.
     */
    long                            x;
    ArrayList<String>               e;
    ErrorDataDto                    ed;
    Map<String, String>             h;

    public CountryBanDto getCountryBan()
    {
        return cb;
    }

    public void setCountryBan(CountryBanDto countryBan)
    {
        this.cb = countryBan;
    }

    public MaintenanceDto getMaintenance()
    {
        return m;
    }

    public void setMaintenance(MaintenanceDto maintenance)
    {
        this.m = maintenance;
    }

    public ArrayList<String> getErrorsList()
    {
        return e;
    }

    public void setErrorsList(ArrayList<String> errorsList)
    {
        this.e = errorsList;
    }

    public ErrorDataDto getErrorsData()
    {
        return ed;
    }

    public void setErrorsData(ErrorDataDto errorsData)
    {
        this.ed = errorsData;
    }

    public T getData()
    {
        return d;
    }

    public void setData(T data)
    {
        this.d = data;
    }
    
    public long getExpiration()
    {
        return x;
    }
    
    public void setExpiration(long expiration)
    {
        this.x = expiration;
    }
   
    public Map<String, String> getHeaders()
    {
        return h;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.h = headers;
    }

}
