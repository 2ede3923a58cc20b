/*
 * Keeps the app's configuration in one shared instance. It holds a bundled JSON asset parsed once,
 * a product-specific server configuration fetched over the network, and the territory that decides
 * which host the app uses. resolveTerritory finds a territory through the asset's base URL list,
 * and applyTerritory turns it into base and account URLs and calls loadConfig. The fetch callbacks
 * then fill the server values, persist them and run applyConfig to work out update state and tell
 * the listener. Most values are also written to the default SharedPreferences, so getters fall
 * back to the last stored value after a restart; this needs AppHelper.getContext() to be set.
 */
package com.jaltalin.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.helpers.json.JsonParser;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.BuildInfoDto;
import com.jaltalin.common.models.CasinoConfigurationDto;
import com.jaltalin.common.models.CommonServerConfiguration;
import com.jaltalin.common.models.FileConfigurationDto;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.SportsBookConfiguration;
import com.jaltalin.common.models.TerritoryDto;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantSuppression"})
public class ConfigManager {
    // Created when the class loads; every caller shares it through getInstance.
    private static ConfigManager instance = new ConfigManager();
    private FileConfigurationDto fileConfig; // configuration read from the bundled JSON asset
    // Starts as an empty product-specific object in loadConfig and is filled in place by
    // replaceValues in the fetch callbacks.
    private CommonServerConfiguration serverConfig; // configuration fetched from the server

    // In-memory caches of the values stored under Last.Base.Url and Last.MyAccount.Url; the
    // private setters write both the cache and the preference.
    private String baseUrl;
    private String myAccountUrl;
    // Both are set in applyConfig by comparing the installed versionCode with the server's build
    // info; they stay false until a configuration with build info has been applied.
    private boolean updateAvailable;
    private boolean mandatoryUpdate;
    // False from the start of each fetch until applyConfig runs; written only through
    // setConfigReady.
    private boolean configReady;
    // Holds the value returned by the last getConfiguration call and is reset to false by either
    // callback; while it is true, loadConfig does not start another fetch.
    private boolean loadingConfig = false;

    // Set by applyTerritory, or lazily from the saved territory in getMyAccountUrl.
    private TerritoryDto territory;

    private ConfigListener configListener;

    // Told each time a configuration from the server has been applied.
    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    // Clears the listener only while it is the given one, so a screen that is going away leaves a
    // newer screen's listener in place.
    public void clearConfigListener(ConfigListener configListener) {
        if (this.configListener == configListener) this.configListener = null;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    private void setConfigReady(boolean configReady) {
        this.configReady = configReady;
    }

    // Returns the cached URL and reads the stored one only when the cache is null or empty; the
    // result is null when nothing has ever been stored.
    public String getBaseUrl() {
        if (AppHelper.isNotEmpty(baseUrl)) return baseUrl;
        baseUrl = loadBaseUrl();
        return baseUrl;
    }

    // Persists before caching, so the value survives a restart and getBaseUrl finds it again
    // through loadBaseUrl.
    private void setBaseUrl(String baseUrl) {
        saveBaseUrl(baseUrl);
        if (AppHelper.isDebuggable()) AppHelper.log("DebugApp", "baseUrl: " + baseUrl);
        this.baseUrl = baseUrl;
    }

    private void setMyAccountUrl(String myAccountUrl) {
        saveMyAccountUrl(myAccountUrl);
        this.myAccountUrl = myAccountUrl;
    }

    public String getMyAccountUrl() {
        if (AppHelper.isDebuggable() && AppHelper.isNotEmpty(getBaseUrl()) && getBaseUrl().contains("staging")) {
            return String.format("%smyaccount/", getBaseUrl());
        }

        if (!AppHelper.isNotEmpty(myAccountUrl)) {
            myAccountUrl = loadMyAccountUrl();
        }

        if (!AppHelper.isNotEmpty(myAccountUrl)) {
            if (territory == null) {
                territory = loadSavedTerritory();
            }

            if (territory == null) return myAccountUrl;

            String language = LocaleHelper.getManualLanguage(AppHelper.getContext());
            setMyAccountUrl(String.format("https://%s.%s/myaccount/",
                    territory.getSubdomainPerLocale().get(!AppHelper.isNotEmpty(language)
                            ? territory.getLocale() : language),
                    territory.getHost()));
        }

        return myAccountUrl;
    }

    // Null when no base URL is known; otherwise the article path is appended directly to the base
    // URL, with no separator added.
    public String getApiArticleUrl() {
        if (!AppHelper.isNotEmpty(getBaseUrl())) return null;
        return getBaseUrl().concat("api/article/index/");
    }

    public FileConfigurationDto getFileConfig() {
        return fileConfig;
    }

    // Returns the configuration stored under Last.Server.Config when it parses, and the in-memory
    // serverConfig otherwise, so callers may get the last persisted values rather than the live
    // field.
    public CommonServerConfiguration getServerConfig() {
        return loadSavedServerConfig();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public void refreshConfig() {
        loadConfig();
    }

    // Reads the asset and sets up an empty server configuration only while fileConfig is null,
    // then starts a server fetch unless one is in progress. If the asset cannot be read,
    // fileConfig stays null and the next call tries again, recreating serverConfig as well. Any
    // exception is caught and only its message is logged, so a failure here leaves the earlier
    // state in place. Returns without doing anything when no context is set.
    @SuppressWarnings("ConstantConditions")
    public void loadConfig() {
        try {
            if (AppHelper.getContext() == null) {
                return;
            }

            if (fileConfig == null) {
                String json = readAssetFile(AppHelper.getContext(), "JsonFile.json");
                if (json != null) {
                    InputStream is = new ByteArrayInputStream(json.getBytes());
                    fileConfig = new Gson().fromJson(new InputStreamReader(is), FileConfigurationDto.class);
                }
                // Picks the empty configuration type from the product name; a name other than the
                // three listed leaves serverConfig unchanged, and the fetch callback creates one
                // later if it is still null.
                switch (AppHelper.getProductName()) {
                    case "casino":
                        serverConfig = new CasinoConfigurationDto();
                        break;
                    case "seri":
                        serverConfig = new SeriConfiguration();
                        break;
                    case "sportsbook":
                        serverConfig = new SportsBookConfiguration();
                        break;
                }
            }

            if (!loadingConfig) {
                fetchServerConfig();
            }
        } catch (Exception e) {
            AppHelper.log(e.getMessage());
        }
    }

    // Marks the configuration not ready, then requests the configuration type for the product
    // string resource, taken in lower case. Each success callback clears loadingConfig, fills
    // serverConfig with replaceValues, stores the push provider id, runs applyConfig and sets the
    // two casino display settings. Each failure callback only clears loadingConfig, so configReady
    // stays false after a failed request. The branches differ only in type and in the push id:
    // casino always uses the push provider key, while the others prefer the OneSignal key when it
    // is non-empty.
    private void fetchServerConfig() {
        setConfigReady(false);
        String product = AppHelper.getString(AppResources.Strings.product).toLowerCase();
        switch (product) {

            case "casino":
                loadingConfig = new ApiService<CasinoConfigurationDto>().getConfiguration(
                        new ResponseCallback<BaseResponse<CasinoConfigurationDto>>() {
                            @Override
                            public void onResponse(BaseResponse<CasinoConfigurationDto> response) {
                                loadingConfig = false;

                                // serverConfig can still be null here when loadConfig's product
                                // switch matched nothing; the cast requires any existing instance
                                // to be the casino type that loadConfig creates for casino.
                                if (serverConfig == null) serverConfig = new CasinoConfigurationDto();
                                ((CasinoConfigurationDto) serverConfig).replaceValues(response.getData());

                                setPushProviderId(serverConfig.getPushProviderKey());
                                applyConfig();
                                // The casino balance is shown only when the configuration is not a
                                // seamless wallet.
                                AppSettings.setShowCasinoBalance(!serverConfig.isSeamlessWallet());
                                AppSettings.setShowCasinoBonus(serverConfig.showCasinoBonus());
                            }
                        }, new ResponseCallback<VolleyError>() {
                            @Override
                            public void onResponse(VolleyError response) {
                                loadingConfig = false;
                            }
                        });
                break;
            case "sportsbook":
                loadingConfig = new ApiService<SportsBookConfiguration>().getConfiguration(
                        new ResponseCallback<BaseResponse<SportsBookConfiguration>>() {
                            @Override
                            public void onResponse(BaseResponse<SportsBookConfiguration> response) {
                                loadingConfig = false;

                                if (serverConfig == null)
                                    serverConfig = new SportsBookConfiguration();
                                ((SportsBookConfiguration) serverConfig).replaceValues(response.getData());

                                setPushProviderId(AppHelper.isNotEmpty(serverConfig.getOneSignalKey())
                                        ? serverConfig.getOneSignalKey() : serverConfig.getPushProviderKey());
                                applyConfig();
                                AppSettings.setShowCasinoBalance(!serverConfig.isSeamlessWallet());
                                AppSettings.setShowCasinoBonus(serverConfig.showCasinoBonus());
                            }
                        }, new ResponseCallback<VolleyError>() {
                            @Override
                            public void onResponse(VolleyError response) {
                                loadingConfig = false;
                            }
                        });
                break;
            case "seri":
                loadingConfig = new ApiService<SeriConfiguration>().getConfiguration(
                        new ResponseCallback<BaseResponse<SeriConfiguration>>() {
                            @Override
                            public void onResponse(BaseResponse<SeriConfiguration> response) {
                                loadingConfig = false;

                                if (serverConfig == null) serverConfig = new SeriConfiguration();
                                ((SeriConfiguration) serverConfig).replaceValues(response.getData());

                                setPushProviderId(AppHelper.isNotEmpty(serverConfig.getOneSignalKey())
                                        ? serverConfig.getOneSignalKey() : serverConfig.getPushProviderKey());
                                applyConfig();
                                AppSettings.setShowCasinoBalance(!serverConfig.isSeamlessWallet());
                                AppSettings.setShowCasinoBonus(serverConfig.showCasinoBonus());
                            }
                        }, new ResponseCallback<VolleyError>() {
                            @Override
                            public void onResponse(VolleyError response) {
                                loadingConfig = false;
                            }
                        });
                break;
            default:
                loadingConfig = new ApiService<CommonServerConfiguration>().getConfiguration(
                        new ResponseCallback<BaseResponse<CommonServerConfiguration>>() {
                            @Override
                            public void onResponse(BaseResponse<CommonServerConfiguration> response) {
                                loadingConfig = false;

                                // Products outside the three named ones get a
                                // SportsBookConfiguration instance, filled through the common
                                // replaceValues.
                                if (serverConfig == null)
                                    serverConfig = new SportsBookConfiguration();
                                serverConfig.replaceValues(response.getData());

                                setPushProviderId(AppHelper.isNotEmpty(serverConfig.getOneSignalKey())
                                        ? serverConfig.getOneSignalKey() : serverConfig.getPushProviderKey());
                                applyConfig();
                                AppSettings.setShowCasinoBalance(!serverConfig.isSeamlessWallet());
                                AppSettings.setShowCasinoBonus(serverConfig.showCasinoBonus());
                            }
                        }, new ResponseCallback<VolleyError>() {
                            @Override
                            public void onResponse(VolleyError response) {
                                loadingConfig = false;
                            }
                        });
                break;
        }
    }

    // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; when
    // opening or reading fails, it prints the stack trace and returns null.
    private String readAssetFile(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Persists serverConfig and marks it ready before looking at build info. A configuration
    // without build info is therefore still saved and ready, but the update flags, the Facebook
    // activation and the listener call are all skipped. Example: installed versionCode 40, server
    // current build 42 and minimum mandatory 38 give updateAvailable true and mandatoryUpdate
    // false. The listener is told only after the package lookup succeeds.
    private void applyConfig() {
        BuildInfoDto serverBuildInfo = serverConfig.getBuildInfo();
        saveServerConfig(serverConfig);
        setConfigReady(true);
        if (serverBuildInfo == null) return;

        saveUpdateVersions(serverBuildInfo);
        try {
            PackageInfo pInfo = AppHelper.getContext().getPackageManager().getPackageInfo(
                    AppHelper.getContext().getPackageName(), 0);
            int currentVersion = pInfo.versionCode;
            updateAvailable = serverBuildInfo.getCurrentBuildNumber() > currentVersion;
            mandatoryUpdate = serverBuildInfo.getMinimumMandatory() > currentVersion;
            AppHelper.activateFacebook(serverConfig.getFacebookAppId(), true);

            if (configListener != null) configListener.onConfigLoaded();
        } catch (PackageManager.NameNotFoundException ex) {
            AppHelper.logException(ex);
        }
    }

    // false only when the installed build is below the mandatory version and no skips remain
    public boolean shouldForceUpdate() {
        // Starts true, so a failed package lookup never forces an update. With no stored mandatory
        // version, the default -1 makes the comparison false and the result true. Example:
        // installed 40 and stored mandatory 41 give false with 0 skips left and true with 1 skip
        // left.
        boolean shouldForce = true;
        try {
            PackageInfo pInfo = AppHelper.getContext().getPackageManager().getPackageInfo(
                    AppHelper.getContext().getPackageName(), 0);
            int currentVersion = pInfo.versionCode;
            int latestMandatoryVersion = PreferenceManager.getDefaultSharedPreferences(
                    AppHelper.getContext()).getInt("Latest.Mandatory.Version", -1);

            shouldForce = !(currentVersion < latestMandatoryVersion && getNumberOfSkips() <= 0);
        } catch (PackageManager.NameNotFoundException ex) {
            AppHelper.logException(ex);
        }
        return shouldForce;
    }

    // Each call takes one skip from the count and records that the optional update was seen. The
    // count starts at 2 when saveUpdateVersions has never set it. It is not held at zero;
    // shouldForceUpdate treats every value at or below zero the same.
    public void skipOptionalUpdate() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                AppHelper.getContext()).edit();
        editor.putInt("Number.Of.Skips", getNumberOfSkips() - 1);
        editor.putBoolean("Has.Seen.Optional.Update", true);
        editor.apply();
    }

    private int getNumberOfSkips() {
        return PreferenceManager.getDefaultSharedPreferences(
                AppHelper.getContext()).getInt("Number.Of.Skips", 2);
    }

    // Stores the server's mandatory and optional versions and resets the per-version state only
    // when a version changes. A new mandatory version restores the skip count from the server, and
    // a new optional version clears the seen flag. Applying the same build info again leaves the
    // skips and the flag as they were.
    private void saveUpdateVersions(BuildInfoDto serverBuildInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Latest.Mandatory.Version", serverBuildInfo.getMinimumMandatory());
        editor.putInt("Latest.Optional.Version", serverBuildInfo.getCurrentBuildNumber());

        // The editor's puts are not visible through prefs until apply, so these reads still return
        // the versions stored by the previous call, or -1 the first time.
        int prevMandatoryVersion = prefs.getInt("Latest.Mandatory.Version", -1);
        int prevOptionalVersion = prefs.getInt("Latest.Optional.Version", -1);
        if (serverBuildInfo.getMinimumMandatory() != prevMandatoryVersion) {
            editor.putInt("Number.Of.Skips", serverBuildInfo.getNumberOfSkips());
        }
        if (serverBuildInfo.getCurrentBuildNumber() != prevOptionalVersion) {
            editor.putBoolean("Has.Seen.Optional.Update", false);
        }

        editor.apply();
    }

    // False until skipOptionalUpdate runs, and false again once saveUpdateVersions sees a new
    // optional version.
    public boolean hasSeenOptionalUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getBoolean("Has.Seen.Optional.Update", false);
    }

    // The country of the last applied territory, as LocaleHelper.applyLocale stores it.
    public String getLastCountryCode() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Locale.Helper.Selected.Country", null);
    }

    // Parses the stored JSON into the type that matches the product string. A missing or empty
    // entry, or a null parse result, falls back to the in-memory serverConfig, which is itself
    // null before loadConfig has set it.
    private CommonServerConfiguration loadSavedServerConfig() {
        String savedConfig = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Last.Server.Config", null);
        if (AppHelper.isNotEmpty(savedConfig)) {
            CommonServerConfiguration config = null;
            switch (AppHelper.getString(AppResources.Strings.product).toLowerCase()) {
                case "casino":
                    config = JsonParser.getInstance().fromJson(savedConfig,
                            CasinoConfigurationDto.class);
                    break;
                case "sportsbook":
                    config = JsonParser.getInstance().fromJson(savedConfig,
                            SportsBookConfiguration.class);
                    break;
                case "seri":
                    config = JsonParser.getInstance().fromJson(savedConfig,
                            SeriConfiguration.class);
                    break;
                default:
                    config = JsonParser.getInstance().fromJson(savedConfig,
                            CommonServerConfiguration.class);
                    break;
            }
            if (config == null) return serverConfig;

            return config;
        }
        return serverConfig;
    }

    // Serializes the whole configuration; loadSavedServerConfig reads it back from the same key.
    private void saveServerConfig(CommonServerConfiguration commonConfig) {
        String serialized = JsonParser.getInstance().toJson(commonConfig);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last.Server.Config", serialized);
        editor.apply();
    }

    private void saveBaseUrl(String url) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last.Base.Url", url);
        editor.apply();
    }

    private void saveMyAccountUrl(String url) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last.MyAccount.Url", url);
        editor.apply();
    }

    private String loadBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Last.Base.Url", null);
    }

    private String loadMyAccountUrl() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Last.MyAccount.Url", null);
    }

    public String getGAnalyticsId() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Last.GAnalytics.Id", null);
    }

    @SuppressWarnings("SameParameterValue")
    public void setGAnalyticsId(String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last.GAnalytics.Id", id);
        editor.apply();
    }

    // The fetch callbacks store this id from each applied server configuration; it is null until
    // that happens or until setPushProviderId is called.
    public String getPushProviderId() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .getString("Last.Push.provider.Id", null);
    }

    public void setPushProviderId(String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last.Push.provider.Id", id);
        editor.apply();
    }

    // Passes the stored JSON to JsonParser as is; that value is null when no territory has ever
    // been saved.
    public TerritoryDto loadSavedTerritory() {
        String pref = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).getString("Saved.Territory", null);
        return JsonParser.getInstance().fromJson(pref, TerritoryDto.class);
    }

    private void saveTerritory(TerritoryDto territory) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        String serialized = JsonParser.getInstance().toJson(territory);
        editor.putString("Saved.Territory", serialized);
        editor.apply();
    }

    // Always ignores any saved territory and asks the server, starting from the given base URL
    // index.
    public void resolveTerritoryWithDefaults(BaseActivity activity, int currentIndex, String countryCode, String productId, Runnable onSuccess, Runnable onCancel) {
        resolveTerritory(activity, currentIndex, countryCode, false, productId, onSuccess, onCancel);
    }

    // Uses the saved territory without a request when one exists and useSavedTerritory is true.
    // Otherwise it queries the base URL at currentIndex in the asset's list. A network error
    // retries with the next index, and going past the end of the list stops without calling either
    // callback. loadConfig must have parsed the asset first, because the list comes from
    // getFileConfig.
    public void resolveTerritory(AppCompatActivity activity, int currentIndex, String countryCode, boolean useSavedTerritory, String productId, Runnable onSuccess, Runnable onCancel) {
        TerritoryDto savedTerritory = loadSavedTerritory();
        if (savedTerritory != null && useSavedTerritory) {
            applyTerritory(activity, savedTerritory, productId, onSuccess);
            return;
        }

        if (getInstance().getFileConfig().getBaseUrlList() == null || currentIndex > getInstance().getFileConfig().getBaseUrlList().size() - 1) {
            return;
        }

        new ApiService<ArrayList<TerritoryDto>>().getTerritories(getInstance().getFileConfig().getBaseUrlList().get(currentIndex), countryCode, new ResponseCallback<BaseResponse<ArrayList<TerritoryDto>>>() {
            @Override
            public void onResponse(BaseResponse<ArrayList<TerritoryDto>> response) {
                // An empty or missing list ends here without calling onSuccess or onCancel.
                ArrayList<TerritoryDto> territories = response.getData();
                if (territories == null || territories.isEmpty()) {
                    return;
                }

                // The first territory marked resolved is applied at once and ends the loop; when
                // none is resolved, every territory ends up in options, in server order, for the
                // user to choose from.
                ArrayList<TerritoryDto> options = new ArrayList<>();
                for (TerritoryDto territory : response.getData()) {
                    options.add(territory);
                    if (territory.isResolved()) {
                        applyTerritory(activity, territory, productId, onSuccess);
                        return;
                    }
                }

                // No dialog is shown for a missing or finishing activity, and neither callback is
                // called.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Labels are built in the same order as options, so the index the dialog returns
                // picks the matching territory. Each label is the display name of the country code
                // in the default display locale.
                ArrayList<String> messageOptions = new ArrayList<>();
                if (!options.isEmpty()) {
                    for (TerritoryDto option : options) {
                        messageOptions.add(new Locale("", option.getCountry()).getDisplayCountry());
                    }
                }

                AppHelper.showSingleChoiceDialog(
                        activity,
                        AppHelper.getString(AppResources.Strings.splash___country_of_residence),
                        messageOptions, new ResponseCallback<Integer>() {
                            @Override
                            public void onResponse(Integer response) {
                                // An index outside options is ignored and leaves both callbacks
                                // uncalled.
                                if (options.isEmpty() || response >= options.size()) {
                                    return;
                                }

                                applyTerritory(activity, options.get(response), productId, onSuccess);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling the dialog runs onCancel when one was given.
                                if (onCancel != null) {
                                    onCancel.run();
                                }
                            }
                        });
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError response) {
                // try the next base url
                resolveTerritory(activity, currentIndex + 1, countryCode, useSavedTerritory, productId, onSuccess, onCancel);
            }
        });
    }

    // Stores the territory and builds the URLs from the manual language, or from the territory's
    // locale when no manual language is set. It then passes isKzn to AppSettings.setKaizen and
    // logs the country. onSuccess runs last, after the URLs have been replaced and loadConfig has
    // run.
    public void applyTerritory(Context context, TerritoryDto territory, String productId, Runnable onSuccess) {
        this.territory = territory;

        String manualLanguage = LocaleHelper.getManualLanguage(context);
        applyTerritoryUrls(context, !AppHelper.isNotEmpty(manualLanguage)
                ? this.territory.getLocale() : manualLanguage, productId);
        AppSettings.setKaizen(territory.isKzn());
        AnalyticsHelper.logUserTerritory(territory.getCountry());

        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    // Builds the base URL from the scheme, subdomain, host and product path, and the account URL
    // from the same host followed by /myaccount/. Does nothing without a territory or a non-empty
    // locale.
    private void applyTerritoryUrls(Context context, String currentLocale, String productId) {
        if (territory == null || !AppHelper.isNotEmpty(currentLocale)) return;

        String path = null;
        // Example: productId Seri, lowered to seri, picks the seri path. Any name other than
        // casino or seri picks the sportsbook path, because the default label matches only when no
        // case does, wherever it sits.
        switch (productId.toLowerCase()) {
            case "casino":
                path = territory.getPathPerProduct().getCasino();
                break;
            default:
                path = territory.getPathPerProduct().getSportsbook();
                break;
            case "seri":
                path = territory.getPathPerProduct().getSeri();
                break;
        }

        String subdomain = (territory.getSubdomainPerLocale().get(currentLocale));
        // Falls back to the subdomain for the territory's own locale; when there is neither, a
        // toast is shown and the app exits through the current activity.
        if (!AppHelper.isNotEmpty(subdomain)) subdomain = territory.getSubdomainPerLocale().get(territory.getLocale());
        if (!AppHelper.isNotEmpty(subdomain)) {
            AppHelper.showAppToast(AppHelper.getString(AppResources.Strings.betslip___error_balance));
            AppState.getInstance().getCurrentActivity().exitApp();
            return;
        }

        // Subdomains containing "beta" get plain http.
        boolean isSSL = true;
        try {
            isSSL = !subdomain.contains("beta");
        } catch (Exception ignored) {
        }

        setBaseUrl(String.format("http%s://%s.%s%s",
                isSSL ? "s" : "", subdomain, territory.getHost(), path));
        setMyAccountUrl(String.format("http%s://%s.%s/myaccount/",
                isSSL ? "s" : "", subdomain, territory.getHost()));
        // loadConfig runs after both URLs are stored and, unless a fetch is under way, requests a
        // fresh configuration. The territory is then saved and the locale applied, with the
        // timezone taken from serverConfig as it is at this point, or empty when it is null.
        loadConfig();
        saveTerritory(territory);
        LocaleHelper.applyLocale(context, currentLocale, serverConfig != null ? serverConfig.getTimezone() : "", territory.getCountry());
    }

    public TerritoryDto getTerritory() {
        return territory;
    }

    // Called from applyConfig only when the applied configuration carries build info and the
    // package lookup succeeds.
    public interface ConfigListener {
        void onConfigLoaded();
    }
}
