/*
 * Consent provider that reports the user as consenting to personal data and personalized ads, and
 * opens the privacy-settings web form only when the consent type is PA or NPA.
 * handleServerResponse stores the server's consent and jurisdiction in the given state. It also
 * sets the flag that isConsentRequired reports. showConsentForm either shows the explicit-consent
 * web form itself, when built with usePSDKGDPRPopups, or passes the requested form type back to
 * the delegate.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

public class ConsentProviderTTP extends ConsentProviderTTPWebForm {

    private static final String TAG = ConsentProviderTTP.class.getSimpleName();
    private boolean mIsConsentRequired;
    final private boolean mUsePSDKGDPRPopups;


    /**
     * Passes false so the base class uses the default local privacy form instead of the TCF one.
     */
    public ConsentProviderTTP(TTPAppInfo appInfo, TTPCachedListenableConsentState consentState, String store, boolean usePSDKGDPRPopups) {
        super(appInfo, consentState, store, false);

        mUsePSDKGDPRPopups = usePSDKGDPRPopups;
    }

    /**
     * Only logs.
     */
    @Override
    public void manageConsent() {
        Log.d(TAG, "manageConsent::");
    }

    @Override
    public void showPrivacySettings(String serverPrivacySettingsUrl, TTPPrivacySettingsDelegate privacySettingsDelegate) {
        Log.d(TAG, "showPrivacySettings::");

        if (mConsentState.getConsentType() == ConsentType.NPA || mConsentState.getConsentType() == ConsentType.PA) {
            showPrivacyFormWebView(serverPrivacySettingsUrl, privacySettingsDelegate, null);
        } else {
            Log.e(TAG,"showPrivacySettings: won't show privacy settings dialog. Consent mode is: " + mConsentState.getConsentType().toString());
        }
    }


    /**
     * With usePSDKGDPRPopups set, the delegate hears only ConsentFormType.NONE, and only if show
     * reports that the form was displayed. In that case other popups are also asked to pause. If
     * show returns false, neither the notifier nor the delegate is called.
     */
    @Override
    public void showConsentForm(TTPPrivacySettingsDelegate privacySettingsDelegate, ConsentFormType consentFormType, TTPGDPRExplicitConsentWebViewForm explicitConsentWebViewForm) {
        if (mUsePSDKGDPRPopups) {
            if (explicitConsentWebViewForm.show(isNetworkAvailable(), mAppInfo.getActivity(), mAnalytics)) {
                if (mPopupNotifier != null) {
                    mPopupNotifier.requestPopupAction(PopupNotifier.Action.PAUSE, getClass().getSimpleName());
                }
                if (privacySettingsDelegate != null) {
                    privacySettingsDelegate.onRemoteConsentModeReady(ConsentFormType.NONE);
                }
            }



        } else {
            if (privacySettingsDelegate != null) {
                privacySettingsDelegate.onRemoteConsentModeReady(consentFormType);
            }
        }
    }



    /**
     * Always true, whatever the stored consent state holds.
     */
    @Override
    public boolean hasUserConsentedToPersonalizedAds() {
        return true;
    }

    @Override
    public boolean hasUserGrantedConsentToPersonalData() {
        return true;
    }


    @Override
    public void handleServerResponse(TTPConsentState serverConsentState, ConsentType consentFromServer, JurisdictionType jurisdictionType) {
        // UNKNOWN consent under GDPR gives true. PA under GDPR, or UNKNOWN under any other
        // jurisdiction, gives false.
        mIsConsentRequired = consentFromServer == ConsentType.UNKNOWN && jurisdictionType == JurisdictionType.GDPR;

        serverConsentState.setConsent(consentFromServer, jurisdictionType);
    }

    public boolean isConsentRequired() {
        return mIsConsentRequired;
    }
}
