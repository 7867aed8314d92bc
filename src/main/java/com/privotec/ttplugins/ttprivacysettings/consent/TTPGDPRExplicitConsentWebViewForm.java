/*
 * Opens the local privacy form for an explicit GDPR choice, building a fresh web form on each show
 * and wiring the GDPR setConsent action into it.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.app.Activity;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import javax.annotation.Nullable;

import org.json.JSONObject;

/** The explicit GDPR consent form: the local privacy form, opened with consent type UNKNOWN. */
public class TTPGDPRExplicitConsentWebViewForm {

    /**
     * The store is appended as is at the end; with store google the tests see
     * ...?consentType=UNKNOWN&store=google.
     */
    private static final String FORM_URL = "file:///android_asset/privacyForm/index.html?consentType=UNKNOWN&store=";

    private final String mStore;
    private final TTPConsentJurisdictionGDPR mConsentJurisdictionGDPR;

    public TTPGDPRExplicitConsentWebViewForm(String store, TTPConsentJurisdictionGDPR consentJurisdictionGDPR) {
        mStore = store;
        mConsentJurisdictionGDPR = consentJurisdictionGDPR;
    }

    /**
     * Offline it returns false and shows nothing. Online it builds a new form, maps the GDPR
     * action before starting it on the activity, and logs gdprExplicitConsentShown only when
     * analytics is given.
     */
    public boolean show(boolean isNetworkAvailable, Activity activity, @Nullable Analytics analytics) {
        if (!isNetworkAvailable) {
            return false;
        }
        TTPFormWebView formWebView = new TTPFormWebView(mStore);
        mConsentJurisdictionGDPR.webFormAddActions(formWebView);
        formWebView.start(FORM_URL + mStore, activity);
        if (analytics != null) {
            analytics.logEvent("gdprExplicitConsentShown", new JSONObject());
        }
        return true;
    }
}
