/*
 * Runs the plugins end to end under Robolectric and prints each step instead of asserting. It
 * builds the service manager with printing analytics and popup callbacks, writes two events and
 * polls for the log file, and presses the Send Logs button. It then feeds a server answer to the
 * consent provider and drives the explicit consent form through its JavaScript interface. Finally
 * it opens privacy settings and presses back twice.
 */
package com.DalroTix.Mania2Jam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPEventsFileHandler;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;
import com.privotec.ttplugins.ttprivacysettings.providers.ConsentProviderTTP;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so its content view exists
        // for the forms and the button.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TTPServiceManager manager = new TTPServiceManager(activity,
                (eventName, params) -> System.out.println("analytics: " + eventName + " " + params),
                (action, requester) -> System.out.println("popups: " + action + " by " + requester));
        TTPPrivacySettingsDelegate delegate = new TTPPrivacySettingsDelegate() {
            public void onRemoteConsentModeReady(ConsentFormType consentFormType) {
                System.out.println("delegate: onRemoteConsentModeReady " + consentFormType);
            }

            public void onPrivacySettingsPopUpClosed() {
                System.out.println("delegate: onPrivacySettingsPopUpClosed");
            }
        };
        ViewGroup content = activity.findViewById(android.R.id.content);

        // Params are given once as a JSONObject and once as a Map; the events test shows both land
        // as JSON lines in this order.
        TTPEventsFileHandler.getInstance().writeEvent("levelStart", TTPEventsFileHandler.AGENT_FIREBASE, new JSONObject().put("level", 1));
        TTPEventsFileHandler.getInstance().writeEvent("purchase", TTPEventsFileHandler.AGENT_ADJUST, Map.of("item", "coins"));
        File log = new File(activity.getCacheDir(), "ttp/analytics/ttp-analytics-events.log");
        // Writing happens off this thread, so the loop waits up to 100 polls of 50 ms, about 5 s,
        // for exactly two lines, and falls through without failing on timeout.
        for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() == 2); i++) {
            Thread.sleep(50);
        }
        System.out.println("log " + log + ":\n" + String.join("\n", Files.readAllLines(log.toPath())));

        // Idling the main looper runs posted UI work before the button is looked up as the first
        // child of the content view's first child.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // The click starts a chooser, which the shadow records instead of launching.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        System.out.println("Send Logs: " + chooser + " sharing " + chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras());

        ConsentProviderTTP provider = manager.getServiceMap().getService(ConsentProviderTTP.class);
        TTPCachedListenableConsentState consentState = manager.getServiceMap().getService(TTPCachedListenableConsentState.class);
        // A server answer of UNKNOWN under GDPR, which the provider tests show makes consent
        // required.
        provider.handleServerResponse(consentState, ConsentType.UNKNOWN, JurisdictionType.GDPR);
        System.out.println("server said UNKNOWN, GDPR: consent required " + provider.isConsentRequired() + ", GDPR " + provider.isGdprJurisdiction());

        provider.showConsentForm(delegate, ConsentFormType.EXPLICIT, manager.getServiceMap().getService(TTPGDPRExplicitConsentWebViewForm.class));
        // Forms are added last to the content view, so its newest child is the form.
        WebView form = (WebView) content.getChildAt(content.getChildCount() - 1);
        System.out.println("consent form: " + shadowOf(form).getLastLoadedUrl());
        TTPFormWebView page = (TTPFormWebView) shadowOf(form).getJavascriptInterface("ttpForm");
        // The test runs on the main thread, so runOnUiThread executes each action at once and the
        // state reads PA, GDPR two lines below.
        page.action("setConsent", "{\"consentType\":\"PA\"}");
        page.action("close", "{}");
        System.out.println("after the page's PA: " + consentState.getConsentType() + " " + consentState.getJurisdictionType());

        // With consent now PA, an empty URL opens the local privacy form, as the provider tests
        // show.
        provider.showPrivacySettings("", delegate);
        form = (WebView) content.getChildAt(content.getChildCount() - 1);
        System.out.println("privacy settings: " + shadowOf(form).getLastLoadedUrl());
        // The operands are evaluated left to right: the first press closes the open form and
        // returns true, and the second finds none and returns false.
        System.out.println("back: " + manager.onBackPressed() + ", then " + manager.onBackPressed());
    }
}
