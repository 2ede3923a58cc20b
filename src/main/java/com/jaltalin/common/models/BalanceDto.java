/*
 * Holds a balance snapshot parsed from JSON, with named getters and setters over short float, int,
 * String and boolean fields. Several getters share a field: getTotalBettingBalance and
 * getSportsBookFullBalance both read fb, and getTotalDisplayBonusBalance returns the same value as
 * getSportsbookBonusBalance. initModelMap rebuilds mModelMap through AppHelper.toMap and walks it
 * for nested models, logging failures instead of throwing them.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BalanceDto extends  BaseModelDto
{
    // Field names are the JSON keys
    private float bb;
    /**
     * Primitive fields read 0, 0.0f or false when their key is absent, so a missing balance cannot
     * be told apart from a zero one.
     */
    private float fb;
    private float cb;
    private float cbb;
    private float ob;
    private int o;
    private float sbb;
    /**
     * The two String fields stay null when absent, and getCurrencySymbol and getCurrencyCode then
     * return null.
     */
    private String cs;
    private String cc;
    private boolean scb;
    private boolean sw;

    @Override public void initModelMap()
    {
        if( mModelMap == null )
        {
            mModelMap = new HashMap<String, Object>();
        }

        try
        {
            mModelMap = AppHelper.toMap( this );

            for( Map.Entry<String, Object> entry : mModelMap.entrySet() )
            {
                // Both branches test for null, but instanceof is already false for null, so a null
                // value is simply skipped.
                if( entry.getValue() != null && (entry.getValue() instanceof BaseModelDto) )
                {
                    ((BaseModelDto)entry.getValue()).initModelMap();
                }
                else if( entry.getValue() instanceof ArrayList && entry.getValue() != null )
                {
                    for( Object obj : (ArrayList<?>)entry.getValue() )
                    {
                        if( obj instanceof BaseModelDto )
                        {
                            ((BaseModelDto)obj).initModelMap();
                        }
                    }
                }
            }

        }
        catch( Exception e )
        {
            // Nothing is rethrown, so callers of initModelMap never see the failure.
            AppHelper.logException( e );
        }

    }

    public String getCurrencySymbol()
    {
        return cs;
    }

    public void setCurrencySymbol( String currencySymbol )
    {
        this.cs = currencySymbol;
    }

    public String getCurrencyCode()
    {
        return cc;
    }

    public void setCurrencyCode( String currencyCode )
    {
        this.cc = currencyCode;
    }

    /**
     * Reads fb, the field that setSportsBookFullBalance writes, so changing one changes both
     * getters.
     */
    public float getTotalBettingBalance()
    {
        return fb;
    }

    /**
     * Delegates instead of reading a field of its own. For example, after
     * setSportsbookBonusBalance(5.5f) this returns 5.5.
     */
    public float getTotalDisplayBonusBalance()
    {
        return getSportsbookBonusBalance();
    }

    public float getBaseBalance()
    {
        return bb;
    }

    public void setBaseBalance( float baseBalance )
    {
        this.bb = baseBalance;
    }

    public float getSportsbookBonusBalance()
    {
        return sbb;
    }

    public void setSportsbookBonusBalance( float sportsbookBonusBalance )
    {
        this.sbb = sportsbookBonusBalance;
    }

    public float getCasinoChipsBalance()
    {
        return cb;
    }

    public void setCasinoChipsBalance( float casinoChipsBalance )
    {
        this.cb = casinoChipsBalance;
    }

    public float getCasinoBonusBalance()
    {
        return cbb;
    }

    public void setCasinoBonusBalance( float casinoBonusBalance )
    {
        this.cbb = casinoBonusBalance;
    }

    public float getOpenBetsBalance()
    {
        return ob;
    }

    public void setOpenBetsBalance( float openBetsBalance )
    {
        this.ob = openBetsBalance;
    }

    public int getOpenBetsCount()
    {
        return o;
    }

    public void setOpenBetsCount( int openBetsCount )
    {
        this.o = openBetsCount;
    }

    public float getSportsBookFullBalance()
    {
        return fb;
    }

    public void setSportsBookFullBalance( float sportsBookFullBalance )
    {
        this.fb = sportsBookFullBalance;
    }

    public boolean isSeamlessWallet()
    {
        return sw;
    }

    public void setSeamlessWallet( boolean seamlessWallet )
    {
        this.sw = seamlessWallet;
    }

    /**
     * Has no get or is prefix; it reads scb, which setShowCasinoBonus writes.
     */
    public boolean showCasinoBonus()
    {
        return scb;
    }

    public void setShowCasinoBonus( boolean showCasinoBonusFlag )
    {
        this.scb = showCasinoBonusFlag;
    }


}
