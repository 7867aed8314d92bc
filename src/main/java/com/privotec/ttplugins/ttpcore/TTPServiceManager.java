/*
 * Builds the plugins' shared services from the game's activity and joins them in a class-keyed
 * map, which callers read back through getServiceMap. App info and the asset configuration are
 * created and registered first, and the map is then handed to the events file handler. After that,
 * one cached consent state is built and shared by the GDPR and CCPA jurisdiction handlers, the
 * consent provider and, through the GDPR handler, the explicit consent form. Back presses are
 * forwarded to the consent provider.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.common.TTPEventsFileHandler;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.providers.ConsentProviderTTP;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

/** The start: the game creates it on its UI thread; it builds and joins the plugins' services. */
public class TTPServiceManager {

    private static final String TTP_VERSION = "1.0.0";

    private final ServiceMap mServiceMap = new ServiceMap();
    private final ConsentProviderTTP mConsentProvider;

    public TTPServiceManager(Activity activity, @Nullable Analytics analytics, @Nullable PopupNotifier popupNotifier) {
        TTPAppInfo appInfo = new TTPAppInfo(activity);
        TTPConfiguration configuration = new TTPConfiguration(activity);
        mServiceMap.put(TTPAppInfo.class, appInfo);
        mServiceMap.put(TTPConfiguration.class, configuration);
        // The handler gets the map while it holds only app info and configuration; the events test
        // builds a map with just these two for init.
        TTPEventsFileHandler.getInstance().init(mServiceMap);

        TTPCachedListenableConsentState consentState = new TTPCachedListenableConsentState(activity);
        // A missing privacySettings section comes back as an empty object, so optString gives an
        // empty store and optBoolean gives false.
        JSONObject privacySettings = configuration.getConfiguration("privacySettings");
        String store = privacySettings.optString("store");
        mConsentProvider = new ConsentProviderTTP(appInfo, consentState, store, privacySettings.optBoolean("usePSDKGDPRPopups"));
        // Held in a local because the same GDPR handler must reach both the provider and the
        // explicit form built below, so both write to one consent state.
        TTPConsentJurisdictionGDPR consentJurisdictionGDPR = new TTPConsentJurisdictionGDPR(consentState);
        mConsentProvider.setJurisdictionProviders(consentJurisdictionGDPR, new TTPConsentJurisdictionCCPA(consentState));
        mConsentProvider.setAdditionalServices(analytics, new TTPAudience(), popupNotifier);

        mServiceMap.put(TTPCachedListenableConsentState.class, consentState);
        mServiceMap.put(ConsentProviderTTP.class, mConsentProvider);
        mServiceMap.put(TTPGDPRExplicitConsentWebViewForm.class, new TTPGDPRExplicitConsentWebViewForm(store, consentJurisdictionGDPR));
    }

    public static String getTTPVersion() {
        return TTP_VERSION;
    }

    public ServiceMap getServiceMap() {
        return mServiceMap;
    }

    /**
     * Returns the provider's answer; in the tests it is true when an open privacy form is closed
     * by the press, and false when no form is open.
     */
    public boolean onBackPressed() {
        return mConsentProvider.onBackPressed();
    }

    /**
     * Registry keyed by Class. put is package-private, so only this package fills it. getService
     * casts on read and returns null for a class never registered. A second put for the same class
     * replaces the first.
     */
    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        public <T> T getService(Class<T> serviceClass) {
            return serviceClass.cast(mServices.get(serviceClass));
        }

        <T> void put(Class<T> serviceClass, T service) {
            mServices.put(serviceClass, service);
        }
    }
}
