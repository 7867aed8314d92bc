package com.privotec.ttplugins.ttprivacysettings.consent;

/** The game's listener for the consent and privacy settings forms. */
public interface TTPPrivacySettingsDelegate {
    void onRemoteConsentModeReady(ConsentFormType consentFormType);

    void onPrivacySettingsPopUpClosed();
}
