/*
 * Holds balance and bonus wagering values parsed from JSON, exposed through named getters and
 * setters over short fields. Besides plain reads, getRemainingForUnlock and
 * getRemainingForWithdrawal subtract the wagered amount from a requirement and clamp the result at
 * zero, and getCasinoBonusBalance turns an absent value into 0. Several fields back two accessors
 * each, so a setter can change more than the getter its name suggests. initModelMap rebuilds
 * mModelMap through AppHelper.toMap, walks it for nested models and logs failures.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BalanceSeamlesBonusDto extends BaseModelDto {
    // Field names are the JSON keys
    private String crcs;
    private String crc;
    /**
     * bb backs both getBaseBalance and getWithdrawBalance, so the two always return the same
     * value.
     */
    private float bb;
    /**
     * cbb is a boxed Float, so it stays null when its key is absent. getCasinoBonusBalance then
     * returns 0.
     */
    private Float cbb;
    private int obc;
    private float obb;
    private float sbbn;
    private float cb;
    /**
     * sbb is read by both getBettingBalance and getTotalBettingBalance and written by
     * setSportsbookBalance; sbbn is a separate field, behind getSportsbookBonusBalance.
     */
    private float sbb;
    private float awg;
    /**
     * twa is written by both setTotalRequiredWager and setWithdrawalRemainingWager, and whichever
     * runs last decides getTotalRequiredForWithdrawal and getRemainingForWithdrawal.
     */
    private float twa;
    private float urw;
    private float tbb;
    private float tdb;
    private float cpc;
    private float upc;
    private boolean sml;
    private boolean ibl;
    private boolean dwg;
    private boolean spl;

    @Override
    public void initModelMap() {
        if (mModelMap == null) {
            mModelMap = new HashMap<String, Object>();
        }

        try {
            mModelMap = AppHelper.toMap(this);

            for (Map.Entry<String, Object> entry : mModelMap.entrySet()) {
                if ((entry.getValue() != null)
                        && (entry.getValue() instanceof BaseModelDto)) {
                    ((BaseModelDto) entry.getValue()).initModelMap();
                } else if ((entry.getValue() instanceof ArrayList)
                        && (entry.getValue() != null)) {
                    for (Object obj : (ArrayList<?>) entry.getValue()) {
                        if (obj instanceof BaseModelDto) {
                            ((BaseModelDto) obj).initModelMap();
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppHelper.logException(e);
        }

    }

    public float getBaseBalance() {
        return bb;
    }

    public String getCurrencySymbol() {
        return crcs;
    }

    public float getCasinoBonusBalance() {
        return cbb != null ? cbb : 0;
    }

    public String getCurrencyCode() {
        return crc;
    }

    public float getSportsbookBonusBalance() {
        return sbbn;
    }

    public int getOpenBetsCount() {
        return obc;
    }

    public float getOpenBetsBalance() {
        return obb;
    }

    public float getBettingBalance() {
        return sbb;
    }

    public float getWithdrawBalance() {
        return bb;
    }

    public float getCasinoBalance() {
        return cb;
    }

    public float getAmountWagered() {
        return awg;
    }

    public float getTotalDisplayBalance() {
        return tdb;
    }

    public float getTotalRequiredForUnlock() {
        return urw;
    }

    public float getTotalRequiredForWithdrawal() {
        return twa;
    }

    public float getRemainingForUnlock() {
        // For example, urw 50 and awg 20 give 30, while awg 60 gives -10, which is clamped to 0.
        float remaining = urw - awg;
        // Written as !(remaining > 0) so that a NaN result, from a NaN field, also becomes 0; a
        // plain remaining < 0 test would let NaN through.
        if (!(remaining > 0)) {
            remaining = 0;
        }
        return remaining;
    }

    public float getRemainingForWithdrawal() {
        // The same clamping against twa: twa 100 and awg 40 give 60, and awg 100 gives exactly 0.
        float remaining = twa - awg;
        if (!(remaining > 0)) {
            remaining = 0;
        }
        return remaining;
    }

    public float getCompletionPercentage() {
        return cpc;
    }

    public float getUnlockPercentage() {
        return upc;
    }

    public boolean isSeamless() {
        return sml;
    }

    public boolean isBonusLocked() {
        return ibl;
    }

    public boolean displayWagering() {
        return dwg;
    }

    public boolean bonusSupportsLock() {
        return spl;
    }

    public float getTotalBettingBalance() {
        return sbb;
    }

    public float getTotalDisplayBonusBalance() {
        return tbb;
    }

    public void setBaseBalance(float baseBalance) {
        this.bb = baseBalance;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.crcs = currencySymbol;
    }

    /**
     * Takes a boxed Float and unboxes it into the primitive cb, so passing null throws
     * NullPointerException; getCasinoBalance reads the stored value.
     */
    public void setCasinoChipsBalance(Float casinoChipsBalance) {
        this.cb = casinoChipsBalance;
    }

    /**
     * Autoboxes into cbb, so after this call getCasinoBonusBalance returns the given value instead
     * of the 0 used for an absent key.
     */
    public void setCasinoBonusBalance(float casinoBonusBalance) {
        this.cbb = casinoBonusBalance;
    }

    public void setCurrencyCode(String currencyCode) {
        this.crc = currencyCode;
    }

    public void setSportsbookBonusBalance(float sportsbookBonusBalance) {
        this.sbbn = sportsbookBonusBalance;
    }

    public void setOpenBetsCount(int openBetsCount) {
        this.obc = openBetsCount;
    }

    public void setOpenBetsBalance(float openBetsBalance) {
        this.obb = openBetsBalance;
    }

    public void setSportsbookBalance(float sportsbookBalance) {
        this.sbb = sportsbookBalance;
    }

    /**
     * Writes the same cb as setCasinoChipsBalance, but takes a primitive, so there is no unboxing.
     */
    public void setCasinoBalance(float casinoBalance) {
        this.cb = casinoBalance;
    }

    public void setAmountWagered(float amountWagered) {
        this.awg = amountWagered;
    }

    public void setTotalRequiredWager(float totalRequiredWager) {
        this.twa = totalRequiredWager;
    }

    /**
     * Writes urw, the requirement that getRemainingForUnlock subtracts awg from.
     */
    public void setUnlockRemainingWager(float unlockRemainingWager) {
        this.urw = unlockRemainingWager;
    }

    public void setWithdrawalRemainingWager(float withdrawalRemainingWager) {
        this.twa = withdrawalRemainingWager;
    }

    public void setCompletionPercentage(float completionPercentage) {
        this.cpc = completionPercentage;
    }

    public void setUnlockPercentage(float unlockPercentage) {
        this.upc = unlockPercentage;
    }

    public void setIsSeamless(boolean isSeamless) {
        this.sml = isSeamless;
    }

    public void setIsBonusLocked(boolean isBonusLocked) {
        this.ibl = isBonusLocked;
    }

    public void setDisplayWagering(boolean displayWagering) {
        this.dwg = displayWagering;
    }

    public void setTotalDisplayBalance(float totalDisplayBalance) {
        this.tdb = totalDisplayBalance;
    }

    public void setTotalDisplayBonusBalance(float totalDisplayBonusBalance) {
        this.tbb = totalDisplayBonusBalance;
    }

    public void setBonusSupports(boolean bonusSupported) {
        this.spl = bonusSupported;
    }

    /**
     * Returns a constant 0 and does not read cb; values given to setCasinoChipsBalance come back
     * through getCasinoBalance.
     */
    public float getCasinoChipsBalance() {
        return 0.0F;
    }

}
