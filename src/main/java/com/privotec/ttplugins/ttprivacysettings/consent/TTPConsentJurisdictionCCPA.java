/*
 * Maps the web form's doNotSell action onto the shared consent state under CCPA.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

/** The form's "doNotSell" action: {"doNotSell":true|false} under CCPA. */
public class TTPConsentJurisdictionCCPA {

    private final TTPConsentState mConsentState;

    public TTPConsentJurisdictionCCPA(TTPConsentState consentState) {
        mConsentState = consentState;
    }

    public void webFormAddActions(TTPFormWebView formWebView) {
        // true gives NPA; false or a missing key gives PA, always under CCPA. For example,
        // {"doNotSell":false} stores PA, CCPA.
        formWebView.mapAction("doNotSell", params ->
                mConsentState.setConsent(params.optBoolean("doNotSell") ? ConsentType.NPA : ConsentType.PA, JurisdictionType.CCPA));
    }
}
