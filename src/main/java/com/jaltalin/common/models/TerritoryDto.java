/*
 * Describes a territory: country, locale, host, a resolved flag, a kzn flag, a
 * subdomain-per-locale map and a PathPerProductDto. The locale getter and the subdomain map getter
 * both reduce locale codes to the part before the first hyphen, so callers see codes such as "en"
 * rather than "en-GB". initModelMap builds mModelMap by the same recursive walk over nested
 * BaseModelDto values and lists as the other model DTOs.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TerritoryDto extends BaseModelDto
{
    public String getCountry()
    {
        return c;
    }

    public void setCountry(String country)
    {
        this.c = country;
    }

    /**
     * Cuts at the first "-": "en-GB" gives "en" and "de" is returned unchanged; l must be set,
     * since a null l throws NullPointerException on contains.
     */
    public String getLocale()
    {
        return this.l.contains("-") ? this.l.substring(0, this.l.indexOf("-")) : l ;
    }

    public void setLocale(String locale)
    {
        this.l = locale;
    }

    public String getHost()
    {
        return h;
    }

    public void setHost(String host)
    {
        this.h = host;
    }

    public boolean isResolved()
    {
        return r;
    }

    public void setResolved(boolean resolved)
    {
        this.r = resolved;
    }

    /**
     * Builds a new map on every call, so changes to the result do not reach spl. Keys are cut as
     * in getLocale; when two keys share a language, such as "en-GB" and "en-US", only one value
     * survives, chosen by HashMap iteration order.
     */
    public HashMap<String, String> getSubdomainPerLocale()
    {
        HashMap<String, String> temp = new HashMap<>();

        for (Map.Entry<String, String> entry : spl.entrySet()) {
            String key = entry.getKey().contains("-") ? entry.getKey().substring(0, entry.getKey().indexOf("-")) : entry.getKey();
            temp.put(key, entry.getValue());

        }
        return temp;
    }

    public void setSubdomainPerLocale(HashMap<String, String> subdomainPerLocale)
    {
        this.spl = subdomainPerLocale;
    }

    public PathPerProductDto getPathPerProduct()
    {
        return ppp;
    }

    public void setPathPerProduct(PathPerProductDto pathPerProduct)
    {
        this.ppp = pathPerProduct;
    }

    public boolean isKzn()
    {
        return kzn;
    }

    public void setKzn(boolean kzn)
    {
        this.kzn = kzn;
    }

    private String c;
    private String l;
    private String h;
    private boolean r;
    private boolean kzn;

    private HashMap<String, String> spl;
    private PathPerProductDto ppp;

    @Override
    public void initModelMap()
    {
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            mModelMap = AppHelper.toMap(this);
            for (Map.Entry element : mModelMap.entrySet()) {
                if (element.getValue() != null && element.getValue() instanceof BaseModelDto) {
                    BaseModelDto item = (BaseModelDto) element.getValue();
                    item.initModelMap();
                } else if (element.getValue() instanceof ArrayList && element.getValue() != null) {
                    ArrayList array = (ArrayList) element.getValue();
                    for (Object obj : array) {
                        if (obj instanceof BaseModelDto) {
                            BaseModelDto item = (BaseModelDto) obj;
                            item.initModelMap();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppHelper.logException(e);
        }
    }
}
