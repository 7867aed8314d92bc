/*
 * Maps the web form's setConsent action onto the shared consent state under GDPR.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

/** The form's "setConsent" action: {"consentType":"PA"|"NPA"} under GDPR. */
public class TTPConsentJurisdictionGDPR {

    private final TTPConsentState mConsentState;

    public TTPConsentJurisdictionGDPR(TTPConsentState consentState) {
        mConsentState = consentState;
    }

    public void webFormAddActions(TTPFormWebView formWebView) {
        // The value must match a ConsentType constant name exactly, or valueOf throws
        // IllegalArgumentException; {"consentType":"NPA"} stores NPA, GDPR.
        formWebView.mapAction("setConsent", params ->
                mConsentState.setConsent(ConsentType.valueOf(params.optString("consentType")), JurisdictionType.GDPR));
    }
}
