/*
 * Contract for a consent provider: it is wired with jurisdiction handlers and optional services,
 * takes the server's consent answer, opens the consent and privacy forms, and reports what the
 * user granted.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

public interface ITTPConsentProvider {

    void manageConsent();

    /**
     * In the tests, ConsentProviderTTP opens the server URL while online and the local form
     * otherwise, and it opens a form only once consent is PA or NPA.
     */
    void showPrivacySettings(String serverPrivacySettingsUrl, TTPPrivacySettingsDelegate privacySettingsDelegate);

    void showConsentForm(TTPPrivacySettingsDelegate privacySettingsDelegate, ConsentFormType consentFormType, TTPGDPRExplicitConsentWebViewForm explicitConsentWebViewForm);

    boolean hasUserConsentedToPersonalizedAds();

    boolean hasUserGrantedConsentToPersonalData();

    /**
     * The tests show that UNKNOWN under GDPR makes consent required, while UNKNOWN under CCPA does
     * not and leaves the state UNKNOWN.
     */
    void handleServerResponse(TTPConsentState serverConsentState, ConsentType consentFromServer, JurisdictionType jurisdictionType);

    void setAdditionalServices(Analytics analytics, TTPAudience audience, PopupNotifier popupNotifier);

    /**
     * TTPServiceManager calls this and setAdditionalServices right after building the provider,
     * before registering it in the service map.
     */
    void setJurisdictionProviders(TTPConsentJurisdictionGDPR consentJurisdictionGDPR, TTPConsentJurisdictionCCPA consentJurisdictionCCPA);

    boolean isProviderReady();
}
