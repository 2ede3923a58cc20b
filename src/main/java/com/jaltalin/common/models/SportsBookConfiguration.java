/*
 * Holds sportsbook client settings on top of CommonServerConfiguration: polling intervals, feature
 * flags, URLs and nested DTOs for push cashout, match combo and multibet. The constructor seeds
 * the four polling intervals with defaults, and replaceValues later overwrites every field here
 * from another instance after the superclass copies its own part. Several setters are private, so
 * those values change only through the constructor or replaceValues. Some getters transform their
 * stored value (cashout default, fantasy URL, banner time), and replaceValues reads through most
 * of them, so the transformed form is what gets copied.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.models.sportsbook.MatchComboDto;
import com.jaltalin.common.models.sportsbook.MultibetConfigDto;
import com.jaltalin.common.models.sportsbook.PushCashoutConfigurationDto;

import java.util.HashMap;

public class SportsBookConfiguration extends CommonServerConfiguration
{
    /**
     * These defaults hold until replaceValues runs; the slow open-bets value of 60000 matches the
     * fallback replaceValues applies to a non-positive interval.
     */
    public SportsBookConfiguration()
    {
        setCashOutPollingInterval(5000);
        setBetslipPollingInterval(5000);
        setOpenBetsPollingInterval(3000);
        setOpenBetsSlowPollingInterval(60000);
    }

    /**
     * Backs getTaxationRate and setTaxationRate; no other member of this class reads it.
     */
    private float fees;

    /**
     * Raw fantasy URL as set; getFantasyUrl hands it out with slashes removed.
     */
    private String fu;

    private boolean gc;

    private boolean mca;

    public boolean isMyCouponEnabled()
    {
        return mca;
    }

    private void setMyCouponEnabled(boolean bMyCcouponEnabled)
    {
        this.mca = bMyCcouponEnabled;
    }

    public int getBetslipPollingInterval()
    {
        return bsi;
    }

    private void setBetslipPollingInterval(int BetslipPollingInterval)
    {
        this.bsi = BetslipPollingInterval;
    }

    public int getCashOutPollingInterval()
    {
        return cai;
    }

    private void setCashOutPollingInterval(int CashOutPollingInterval)
    {
        cai = CashOutPollingInterval;
    }

    public int getOpenBetsPollingInterval()
    {
        return obi;
    }

    private void setOpenBetsPollingInterval(int openBetsPollingInterval)
    {
        obi = openBetsPollingInterval;
    }

    public int getOpenBetsSlowPollingInterval()
    {
        return obil;
    }

    private void setOpenBetsSlowPollingInterval(int openBetsSlowPollingInterval)
    {
        obil = openBetsSlowPollingInterval;
    }

    public boolean isGreekCouponEnabled()
    {
        return gc;
    }

    private void setGreekCouponEnabled(boolean GreekCouponEnabled)
    {
        gc = GreekCouponEnabled;
    }

    public int getBetslipStakeMode()
    {
        return bsm;
    }

    private void setBetslipStakeMode(int betslipStakeMode)
    {
        this.bsm = betslipStakeMode;
    }

    /**
     * ac is a nullable Boolean so an unset value can mean allowed: null yields true, and only an
     * explicit false turns cashout off.
     */
    public boolean isCashoutAllowed()
    {
        return ac != null ? (boolean)ac : true;
    }

    private void setCashoutAllowed(Boolean cashoutAllowed)
    {
        this.ac = cashoutAllowed;
    }

    public HashMap<String, String> getBetslipPartNote()
    {
        return bpn;
    }

    private void setBetslipPartNote(HashMap<String, String> betslipPartNote)
    {
        this.bpn = betslipPartNote;
    }

    public int getMissionPollingInterval()
    {
        return msi;
    }

    public void setMissionPollingInterval(int missionPollingInterval)
    {
        this.msi = missionPollingInterval;
    }

    public boolean isSearchEnabled()
    {
        return se;
    }

    public void setSearchEnabled(boolean searchEnabled)
    {
        this.se = searchEnabled;
    }

    public String getBetRadarUrl()
    {
        return bru;
    }

    public void setBetRadarUrl(String betRadarUrl)
    {
        this.bru = betRadarUrl;
    }

    public boolean isVirtualsEnabled()
    {
        return ve;
    }

    public void setVirtualsEnabled(boolean virtualsEnabled)
    {
        this.ve = virtualsEnabled;
    }

    public boolean isMissionsEnabled()
    {
        return mse;
    }

    public void setMissionsEnabled(boolean missionsEnabled)
    {
        this.mse = missionsEnabled;
    }

    public float getTaxationRate(){return this.fees;}

    public void setTaxationRate(float fees){this.fees = fees;}

    /**
     * Removes every "/" character, not only leading or trailing ones, so "/fantasy/" becomes
     * "fantasy"; a value that fails AppHelper.isNotEmpty yields null.
     */
    public String getFantasyUrl()
    {
        return AppHelper.isNotEmpty(this.fu)? this.fu.replace("/",""):null;
    }

    public void setFantasyUrl(String fantasyUrl)
    {
        this.fu = fantasyUrl;
    }

    public PushCashoutConfigurationDto getPushCashoutConfiguration()
    {
        return pushc;
    }

    public void setPushCashoutConfiguration(PushCashoutConfigurationDto pushCashoutConfiguration)
    {
        this.pushc = pushCashoutConfiguration;
    }

    public String getKnowYourIpV4()
    {
        return kv4;
    }

    public void setKnowYourIpV4(String knowYourIpV4)
    {
        this.kv4 = knowYourIpV4;
    }

    public boolean isStreamsDisabled() {
        return sa;
    }

    public void setStreamsDisabled(boolean streamsDisabled) {
        this.sa = streamsDisabled;
    }

    public MatchComboDto getMatchComboConfiguration()
    {
        return mc;
    }

    public void setMatchComboConfiguration(MatchComboDto matchComboConfiguration)
    {
        this.mc = matchComboConfiguration;
    }

    /**
     * bt is stored unscaled and multiplied by 1000 on read, so a stored 7 is returned as 7000.
     */
    public long getBannerTime()
    {
        return bt*1000;
    }

    public void setBannerTime(long bannerTime)
    {
        this.bt = bannerTime;
    }

    public String getCasinoBannerTop()
    {
        return ctb;
    }

    private void setCasinoBannerTop(String casinoBannerTop)
    {
        this.ctb = casinoBannerTop;
    }

    public MultibetConfigDto getMultibetConfiguration()
    {
        return mb;
    }

    public void setMultibetConfiguration(MultibetConfigDto multibetConfiguration)
    {
        this.mb = multibetConfiguration;
    }

    private int bsi;
    private int cai;
    private int obi;
    private int obil;
    private int bsm;
    private Boolean ac;
    private HashMap<String, String> bpn;
    private int msi;
    private boolean se;
    private String bru;
    private boolean ve; // virtual events enabled
    private boolean mse;
    private PushCashoutConfigurationDto pushc;
    private String kv4;
    private boolean sa;
    private MatchComboDto mc;
    private long bt;
    private String ctb;
    private MultibetConfigDto mb;

    /**
     * super.replaceValues runs first, then each field here is taken from config; map and DTO
     * fields are assigned by reference, so both instances share the same HashMap and DTO objects
     * afterwards.
     */
    public void replaceValues(SportsBookConfiguration config)
    {
        super.replaceValues(config);
        setBetslipPollingInterval(config.getBetslipPollingInterval());
        setCashOutPollingInterval(config.getCashOutPollingInterval());
        setOpenBetsPollingInterval(config.getOpenBetsPollingInterval());
        // A zero or negative interval from config falls back to 60 * 1000, so 0 becomes 60000
        // while 30000 is kept.
        setOpenBetsSlowPollingInterval(config.getOpenBetsSlowPollingInterval() > 0 ?
                config.getOpenBetsSlowPollingInterval() : 60 * 1000);
        setGreekCouponEnabled(config.isGreekCouponEnabled());
        setMyCouponEnabled(config.isMyCouponEnabled());
        setBetslipStakeMode(config.getBetslipStakeMode());
        // Passes the resolved value, so a null ac in config arrives here as true and ac is never
        // null after this call.
        setCashoutAllowed(config.isCashoutAllowed());
        setBetslipPartNote(config.getBetslipPartNote());
        setMissionPollingInterval(config.getMissionPollingInterval());
        setSearchEnabled(config.isSearchEnabled());
        setBetRadarUrl(config.getBetRadarUrl());
        setVirtualsEnabled(config.isVirtualsEnabled());
        setMissionsEnabled(config.isMissionsEnabled());
        setTaxationRate(config.getTaxationRate());
        // Goes through getFantasyUrl, so the stored fu becomes the slash-free form, or null when
        // the source is empty.
        setFantasyUrl(config.getFantasyUrl());
        setPushCashoutConfiguration(config.getPushCashoutConfiguration());
        setMatchComboConfiguration(config.getMatchComboConfiguration());
        setKnowYourIpV4(config.getKnowYourIpV4());
        setStreamsDisabled(config.isStreamsDisabled());
        // bt itself, not getBannerTime, which would scale it by 1000 once more.
        setBannerTime(config.bt);
        setCasinoBannerTop(config.getCasinoBannerTop());
        setMultibetConfiguration(config.getMultibetConfiguration());
    }
}
