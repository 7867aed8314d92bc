/*
 * Drives ConsentProviderTTP through the real TTPServiceManager wiring and checks forms by reading
 * the WebView added to the content view and calling its ttpForm interface directly. Popup requests
 * and delegate callbacks go in order into one list, so tests assert both what was told and in what
 * order. The cases cover when privacy settings open and with which URL, one form at a time,
 * choices persisting across new state instances, back handling, the explicit form's online rule,
 * and server responses.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import static com.privotec.ttplugins.ttpcore.enums.ConsentType.*;
import static com.privotec.ttplugins.ttpcore.enums.JurisdictionType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttprivacysettings.consent.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentProviderTTPTest {

    private static final String LOCAL_FORM = "file:///android_asset/privacyForm/index.html";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> told = new ArrayList<>();
    /**
     * Field initializers run in textual order, so the list exists before the notifier lambda and
     * the provider is read only after the manager is built.
     */
    private final TTPServiceManager manager = new TTPServiceManager(activity, null, (action, requester) -> told.add(action.name()));
    private final ConsentProviderTTP provider = manager.getServiceMap().getService(ConsentProviderTTP.class);
    private final TTPCachedListenableConsentState state = manager.getServiceMap().getService(TTPCachedListenableConsentState.class);
    private final TTPPrivacySettingsDelegate delegate = new TTPPrivacySettingsDelegate() {
        public void onRemoteConsentModeReady(ConsentFormType consentFormType) {
            told.add(consentFormType.name());
        }

        public void onPrivacySettingsPopUpClosed() {
            told.add("closed");
        }
    };

    /**
     * Returns null when the last content child is not a WebView, which is how the tests check that
     * no form is open.
     */
    private WebView form() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    private String openFormUrl() {
        return shadowOf(form()).getLastLoadedUrl();
    }

    private void pageCalls(String action, String params) {
        ((TTPFormWebView) shadowOf(form()).getJavascriptInterface("ttpForm")).action(action, params);
    }

    /**
     * Clears the shadowed active network so that a connectivity check reads offline.
     */
    private void goOffline() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void privacySettingsOpenTheLocalFormOnlyForPAOrNPA() {
        // Consent is still UNKNOWN here, so no form opens.
        provider.showPrivacySettings("", delegate);
        assertNull(form());

        state.setConsent(PA, GDPR);
        provider.showPrivacySettings("", delegate);
        // The local URL carries the consent type, the store from configuration and the plugin
        // version.
        assertEquals(LOCAL_FORM + "?consentType=PA&store=google&ttPluginsVersion=" + TTPServiceManager.getTTPVersion(), openFormUrl());
    }

    @Test
    public void serverFormWhileOnlineOneAtATimeLocalFormOffline() {
        state.setConsent(NPA, GDPR);
        provider.showPrivacySettings("https://example.test/form", delegate);
        // A second call while a form is open is ignored, so the first URL stays loaded.
        provider.showPrivacySettings("https://example.test/second", delegate);
        assertTrue(openFormUrl().startsWith("https://example.test/form?consentType=NPA"));

        // Closing tells the delegate closed and removes the form.
        pageCalls("close", "{}");
        assertEquals(List.of("closed"), told);
        assertNull(form());

        goOffline();
        provider.showPrivacySettings("https://example.test/form", delegate);
        // Offline, the server URL gives way to the local form.
        assertTrue(openFormUrl().startsWith(LOCAL_FORM));
    }

    @Test
    public void formChoicesReachTheStateAndOutliveARestart() {
        state.setConsent(PA, GDPR);
        // A null URL also opens the local form.
        provider.showPrivacySettings(null, delegate);

        pageCalls("setConsent", "{\"consentType\":\"NPA\"}");
        assertEquals(NPA, state.getConsentType());
        // doNotSell false sets PA under CCPA; fresh instances read both values back from
        // preferences.
        pageCalls("doNotSell", "{\"doNotSell\":false}");
        assertEquals(PA, new TTPCachedListenableConsentState(activity).getConsentType());
        assertEquals(CCPA, new TTPCachedListenableConsentState(activity).getJurisdictionType());
    }

    @Test
    public void backClosesTheOpenFormOnly() {
        state.setConsent(PA, GDPR);
        provider.showPrivacySettings(null, delegate);

        // The first press closes the open form and reports closed; the second has nothing to
        // close.
        assertTrue(manager.onBackPressed());
        assertNull(form());
        assertEquals(List.of("closed"), told);
        assertFalse(manager.onBackPressed());
    }

    @Test
    public void consentFormWithPSDKPopupsShowsTheExplicitFormOnlyOnline() {
        TTPGDPRExplicitConsentWebViewForm explicitForm = manager.getServiceMap().getService(TTPGDPRExplicitConsentWebViewForm.class);
        provider.showConsentForm(delegate, ConsentFormType.EXPLICIT, explicitForm);
        assertEquals(LOCAL_FORM + "?consentType=UNKNOWN&store=google", openFormUrl());
        // The configured provider pauses popups and then tells the delegate NONE; the provider
        // built with false below reports EXPLICIT instead.
        assertEquals(List.of("PAUSE", "NONE"), told);

        pageCalls("close", "{}");
        goOffline();
        provider.showConsentForm(delegate, ConsentFormType.EXPLICIT, explicitForm);
        // Offline, no form opens and no new callback is recorded.
        assertNull(form());
        assertEquals(2, told.size());

        new ConsentProviderTTP(new TTPAppInfo(activity), state, "google", false).showConsentForm(delegate, ConsentFormType.EXPLICIT, explicitForm);
        assertEquals("EXPLICIT", told.get(2));
    }

    @Test
    public void serverResponseRequiresConsentOnlyForUnknownUnderGDPR() {
        provider.handleServerResponse(state, UNKNOWN, GDPR);
        assertTrue(provider.isConsentRequired());
        assertTrue(provider.isGdprJurisdiction());

        // UNKNOWN under CCPA requires no consent and leaves the state UNKNOWN.
        provider.handleServerResponse(state, UNKNOWN, CCPA);
        assertFalse(provider.isConsentRequired());
        assertFalse(provider.isGdprJurisdiction());
        assertEquals(UNKNOWN, state.getConsentType());
    }
}
