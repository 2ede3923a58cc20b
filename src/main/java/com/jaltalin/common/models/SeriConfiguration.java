/*
 * Extends CommonServerConfiguration with settings held as strings, two int participant limits and
 * a boolean. Only the privacy article getter and the two participant setters add logic; every
 * other value is stored and returned as given.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

public class SeriConfiguration extends CommonServerConfiguration {

	private String tcai;
	private String tbr;
	private String prp;
	private String faq;
	private String sr;
	private int minP;
	private int maxP;
	private boolean pwa;
	private String prai;

	/**
	 * Base fields are copied first. Values go through the
	 * setters, so a zero participant count becomes the default. An empty privacy article arrives
	 * as the package-based fallback id, or as null.
	 */
	public void replaceValues(SeriConfiguration serverConfiguration) {
		super.replaceValues(serverConfiguration);
		setArticleUrl(serverConfiguration.getArticleUrl());
	    setRegisterUrl(serverConfiguration.getRegisterUrl());
	    setFaq(serverConfiguration.getFaq());
		// Min is set before max, but neither setter compares the two, so a source with min 8 and
		// max 6 is copied as is.
		setMinParticipants(serverConfiguration.getMinParticipants());
		setMaxParticipants(serverConfiguration.getMaxParticipants());
		setTiebrakerArticle(serverConfiguration.getTiebrakerArticle());
		// The getter has already applied the fallback, so this stores the fallback id, or null, in
		// this object's own field.
		setPrivacyPolicyArticle(serverConfiguration.getPrivacyPolicyArticle());
		setHistoryEnabled(serverConfiguration.isHistoryEnabled());
		setPrizeArticle(serverConfiguration.getPrizeArticle());
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}

	public String getRegisterUrl() {
		return sr;
	}

	public void setRegisterUrl(String registerUrl) {
		this.sr = registerUrl;
	}

	public String getArticleUrl()
	{
	    return tcai;
	}
	
	public void setArticleUrl(String articleUrl)
	{
	    this.tcai = articleUrl;
	}

	public int getMaxParticipants() {
		return maxP;
	}

	public void setMaxParticipants(int maxParticipants) {
		// For example, 0 is stored as 6, while 4 or a negative value is kept unchanged; only zero
		// counts as unset.
		this.maxP = maxParticipants == 0 ? 6 : maxParticipants;
	}

	public int getMinParticipants() {
		return minP;
	}

	public void setMinParticipants(int minParticipants) {
		// Uses the same rule with a default of 5: setMinParticipants(0) stores 5.
		this.minP = minParticipants == 0 ? 5 : minParticipants;
	}

	public String getTiebrakerArticle() {
		return tbr;
	}

	public void setTiebrakerArticle(String tiebrakerArticle) {
		this.tbr = tiebrakerArticle;
	}

	public String getPrizeArticle() {
		return prai;
	}

	public void setPrizeArticle(String prizeArticle) {
		this.prai = prizeArticle;
	}

	/**
	 * When AppHelper.isNotEmpty rejects the stored id, this returns the package-based id instead.
	 * The stored field itself is left unchanged.
	 */
	public String getPrivacyPolicyArticle() {
		String privacyPolicyArticleID = prp;
		if (!AppHelper.isNotEmpty(prp)) {
			privacyPolicyArticleID = getPrivacyPerCountry();
		}
		return privacyPolicyArticleID;
	}

	// Default article id chosen by the app's package name
	private String getPrivacyPerCountry() {
		// Stays null when the package name contains none of the three substrings.
		String privacyPolicy = null;
		String packageName = AppHelper.getPackageInfo().packageName;
		// The checks run in this order, so a name containing both strike and seri gets the first
		// id.
		if (packageName.contains("strike")) {
			privacyPolicy = "293856";
		} else if (packageName.contains("seri")) {
			privacyPolicy = "285127";
		} else if (packageName.contains("tippspiel")) {
			privacyPolicy = "293537";
		}
		return privacyPolicy;
	}

	public void setPrivacyPolicyArticle(String privacyPolicyArticle) {
		this.prp = privacyPolicyArticle;
	}

	public boolean isHistoryEnabled() {
		return pwa;
	}

	public void setHistoryEnabled(boolean historyEnabled) {
		this.pwa = historyEnabled;
	}
}
