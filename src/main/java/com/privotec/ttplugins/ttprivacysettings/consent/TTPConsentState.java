/*
 * In-memory consent and jurisdiction pair, starting as UNKNOWN under GDPR.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

public class TTPConsentState {

    private ConsentType mConsentType = ConsentType.UNKNOWN;
    private JurisdictionType mJurisdictionType = JurisdictionType.GDPR;

    /**
     * Always replaces both values together; the cached subclass overrides this to persist each
     * change.
     */
    public void setConsent(ConsentType consentType, JurisdictionType jurisdictionType) {
        mConsentType = consentType;
        mJurisdictionType = jurisdictionType;
    }

    public ConsentType getConsentType() {
        return mConsentType;
    }

    public JurisdictionType getJurisdictionType() {
        return mJurisdictionType;
    }
}
