/*
 * Extends the shared server configuration with casino settings: a live casino polling value, a
 * hidden-offers flag, tabs, and tournament, voice recognition and session summary flags.
 * replaceValues lets one configuration take on another's values. Because it is a
 * CommonServerConfiguration, each new instance first runs that class's constructor, which reads
 * defaults from ConfigManager.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.models.casino.CasinoTabDto;

import java.util.ArrayList;

public class CasinoConfigurationDto extends CommonServerConfiguration {
    private long lci;
    private boolean coh;
    private ArrayList<CasinoTabDto> tbs;
    private boolean cte;
    private boolean vra;
    private boolean cssa;

    /**
     * Overloads rather than overrides the base replaceValues, since the parameter type differs, so
     * a call through a CommonServerConfiguration-typed reference runs only the base copy. Base
     * fields are copied first, then the six casino fields.
     */
    public void replaceValues(CasinoConfigurationDto configuration) {
        super.replaceValues(configuration);
        setLiveCasinoPolling(configuration.getLiveCasinoPolling());
        setCasinoOffersHidden(configuration.isCasinoOffersHidden());
        // Copies the list reference, so both configurations share one tab list and later changes
        // to it show in both.
        setTabs(configuration.getTabs());
        setHasCasinoTournaments(configuration.hasCasinoTournaments());
        setVoiceRecognitionAvailable(configuration.isVoiceRecognitionAvailable());
        setCasinoSessionSummaryEnabled(configuration.isCasinoSessionSummaryEnabled());
    }

    /**
     * Returns cte. replaceValues reads the source flag through it.
     */
    public boolean hasCasinoTournaments() {
        return cte;
    }

    public void setHasCasinoTournaments(boolean hasCasinoTournaments) {
        this.cte = hasCasinoTournaments;
    }

    public boolean isVoiceRecognitionAvailable() {
        return vra;
    }

    public void setVoiceRecognitionAvailable(boolean voiceRecognitionAvailable) {
        this.vra = voiceRecognitionAvailable;
    }

    public long getLiveCasinoPolling() {
        return lci;
    }

    public void setLiveCasinoPolling(long liveCasinoPolling) {
        this.lci = liveCasinoPolling;
    }

    public boolean isCasinoOffersHidden() {
        return coh;
    }

    public void setCasinoOffersHidden(boolean casinoOffersHidden) {
        this.coh = casinoOffersHidden;
    }

    public ArrayList<CasinoTabDto> getTabs() {
        return tbs;
    }

    public void setTabs (ArrayList<CasinoTabDto> tabs) {
        this.tbs = tabs;
    }

    public boolean isCasinoSessionSummaryEnabled() {
        return cssa;
    }

    public void setCasinoSessionSummaryEnabled(boolean casinoSessionSummaryEnabled) {
        this.cssa = casinoSessionSummaryEnabled;
    }
}
