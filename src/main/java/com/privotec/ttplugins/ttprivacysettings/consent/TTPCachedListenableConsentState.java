/*
 * Consent state that loads its values from a private preferences file at construction and writes
 * both values back on each set, so a new instance on the same context sees the last choice.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

/** The consent state, kept in SharedPreferences so that it outlives a restart. */
public class TTPCachedListenableConsentState extends TTPConsentState {

    private static final String CONSENT_TYPE = "consentType";
    private static final String JURISDICTION_TYPE = "jurisdictionType";

    private final SharedPreferences mPreferences;

    public TTPCachedListenableConsentState(Context context) {
        mPreferences = context.getSharedPreferences("ttpConsentState", Context.MODE_PRIVATE);
        // Calls super.setConsent, not the override, so loading writes nothing back. The defaults
        // passed are the base class's UNKNOWN and GDPR, used when nothing has been stored yet;
        // stored strings are enum names, so valueOf reads them back.
        super.setConsent(ConsentType.valueOf(mPreferences.getString(CONSENT_TYPE, getConsentType().name())),
                JurisdictionType.valueOf(mPreferences.getString(JURISDICTION_TYPE, getJurisdictionType().name())));
    }

    @Override
    public void setConsent(ConsentType consentType, JurisdictionType jurisdictionType) {
        super.setConsent(consentType, jurisdictionType);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, which
        // is why a fresh instance in the tests reads the new values.
        mPreferences.edit().putString(CONSENT_TYPE, consentType.name()).putString(JURISDICTION_TYPE, jurisdictionType.name()).apply();
    }
}
