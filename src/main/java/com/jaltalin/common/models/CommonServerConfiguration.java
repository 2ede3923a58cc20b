/*
 * Abstract base for server configurations, holding URLs, third-party IDs and keys, feature flags,
 * a location rolling window and a BuildInfoDto. The constructor seeds the Google Analytics ID and
 * push provider key from the ConfigManager singleton and gives the rolling window a default.
 * replaceValues later overwrites nearly every field from another instance. Several setters are
 * private, so outside code can change those fields only through replaceValues. The dictation
 * locale identifier is the one field replaceValues leaves untouched.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.ConfigManager;

public abstract class CommonServerConfiguration {
    private String csu;
    private String sbu;
    private String ga;
    private String cu;
    private String fbi;
    private String toi;
    private String osk;
    private String url;
    private String dli;
    private String t;
    private boolean sm;
    private boolean scb;
    private boolean ca;
    private boolean lca;
    private boolean sbb;
    private boolean pn;
    private boolean pp;
    private int lsrw;
    private BuildInfoDto bi;
    /**
     * Deprecated, but still set by the constructor and copied by replaceValues.
     */
    @Deprecated
    private String pk;

    /**
     * Each construction reads ConfigManager.getInstance(), so these two values come from local
     * configuration until replaceValues overwrites them.
     */
    public CommonServerConfiguration() {
        setGoogleAnalytics(ConfigManager.getInstance().getGAnalyticsId());
        setPushProviderKey(ConfigManager.getInstance().getPushProviderId());
        // 6 * 60 * 60 = 21600 seconds, which is six hours.
        setLocationRollingWindowSeconds(6 * 60 * 60);
    }

    /**
     * Copies each value from configuration into this object, so configuration must not be null.
     * Reference fields such as the BuildInfoDto are shared, not cloned.
     */
    public void replaceValues(CommonServerConfiguration configuration){
        setPushNotificationsEnabled(configuration.isPushNotificationsEnabled());
        setPushProviderUp(configuration.isPushProviderUp());
        setAppUrl(configuration.getAppUrl());
        setBuildInfo(configuration.getBuildInfo());
        setChatAvailable(configuration.isChatAvailable());
        setChatUrl(configuration.getChatUrl());
        setShowCasinoBonus(configuration.showCasinoBonus());
        setSeamlessWallet(configuration.isSeamlessWallet());
        setPushProviderKey(configuration.getPushProviderKey());
        setGoogleAnalytics(configuration.getGoogleAnalytics());
        setCasinoUrl(configuration.getCasinoUrl());
        setLiveCasinoAvailable(configuration.isLiveCasinoAvailable());
        setOneSignalKey(configuration.getOneSignalKey());
        setFacebookAppId(configuration.getFacebookAppId());
        setSeamlessBonusBalance(configuration.getSeamlessBonusBalance());
        setThreadMetrixOrganizationId(configuration.getThreadMetrixOrganizationId());
        // The timezone is always reset to this fixed string, whatever the source holds.
        setTimezone("UTC+00:00");
        setSportsbookUrl(configuration.getSportsbookUrl());
        // A source window of 0 or less falls back to 21600 seconds. For example, -5 gives 21600,
        // while 3600 is kept as 3600.
        setLocationRollingWindowSeconds(configuration.getLocationRollingWindowSeconds() <= 0 ? 6*60*60 : configuration.getLocationRollingWindowSeconds());
    }

    public String getTimezone() {
        return t;
    }

    public void setTimezone(String timezone) {
        this.t = timezone;
    }

    /**
     * Private, so the only caller is replaceValues reading the source object.
     */
    private boolean isPushNotificationsEnabled() {
        return pn;
    }

    private void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        this.pn = pushNotificationsEnabled;
    }

    private boolean isPushProviderUp() {
        return pp;
    }

    private void setPushProviderUp(boolean pushProviderUp) {
        this.pp = pushProviderUp;
    }

    public BuildInfoDto getBuildInfo() {
        return bi;
    }

    /**
     * Private: the BuildInfoDto can only be replaced wholesale through replaceValues.
     */
    private void setBuildInfo(BuildInfoDto buildInfo) {
        this.bi = buildInfo;
    }

    public String getAppUrl() {
        return url;
    }

    private void setAppUrl(String url) {
        this.url = url;
    }

    public boolean isChatAvailable() {
        return ca;
    }

    private void setChatAvailable(boolean chatAvailable) {
        this.ca = chatAvailable;
    }

    public boolean isLiveCasinoAvailable() {
        return lca;
    }

    public void setLiveCasinoAvailable(boolean liveCasinoAvailable) {
        this.lca = liveCasinoAvailable;
    }

    public boolean isSeamlessWallet() {
        return sm;
    }

    private void setSeamlessWallet(boolean seamlessWallet) {
        this.sm = seamlessWallet;
    }

    public boolean showCasinoBonus() {
        return scb;
    }

    private void setShowCasinoBonus(boolean showCasinoBonus) {
        this.scb = showCasinoBonus;
    }

    public String getDictationLocaleIdentifier() {
        return dli;
    }

    public void setDictationLocaleIdentifier(String dictationLocaleIdentifier) {
        this.dli = dictationLocaleIdentifier;
    }

    public String getCasinoUrl() {
        return csu;
    }

    public void setCasinoUrl(String casinoUrl) {
        this.csu = casinoUrl;
    }

    public String getSportsbookUrl() {
        return sbu;
    }

    public void setSportsbookUrl(String sportsbookUrl) {
        this.sbu = sportsbookUrl;
    }

    public String getGoogleAnalytics() {
        return ga;
    }

    private void setGoogleAnalytics(String googleAnalytics) {
        this.ga = googleAnalytics;
    }

    public String getChatUrl() {
        return cu;
    }

    public void setChatUrl(String chatUrl) {
        this.cu = chatUrl;
    }

    @Deprecated
    public String getPushProviderKey() {
        return pk;
    }

    @Deprecated
    private void setPushProviderKey(String pushProviderKey) {
        this.pk = pushProviderKey;
    }

    public String getFacebookAppId() {
        return fbi;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.fbi = facebookAppId;
    }

    public String getThreadMetrixOrganizationId() {
        return toi;
    }

    public void setThreadMetrixOrganizationId(String threadMetrixOrganizationId) {
        this.toi = threadMetrixOrganizationId;
    }

    public String getOneSignalKey() {
        return osk;
    }

    public void setOneSignalKey(String oneSignalKey) {
        this.osk = oneSignalKey;
    }

    public int getLocationRollingWindowSeconds() {
        return lsrw;
    }

    public void setLocationRollingWindowSeconds(int locationRollingWindowSeconds) {
        this.lsrw = locationRollingWindowSeconds;
    }

    /**
     * Returns a boolean despite the get prefix. replaceValues copies it with the matching setter.
     */
    public boolean getSeamlessBonusBalance() {
        return sbb;
    }

    public void setSeamlessBonusBalance(boolean seamlessBonusBalance) {
        this.sbb = seamlessBonusBalance;
    }
}
