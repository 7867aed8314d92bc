package com.privotec.ttplugins.ttprivacysettings.providers;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPFileUtils;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

import javax.annotation.Nullable;

public abstract class ConsentProviderTTPWebForm extends AppLifeCycleOptionalListener implements ITTPConsentProvider {

    private static final String TAG = ConsentProviderTTPWebForm.class.getSimpleName();
    private static final String PRIVACY_SETTINGS_DEFAULT_URL = "privacyForm/index.html";
    private static final String PRIVACY_SETTINGS_TCF_URL = "privacyFormTCF/index.html";


    @Nullable
    Analytics mAnalytics;

    TTPCachedListenableConsentState mConsentState;
    TTPAudience mAudience;
    TTPAppInfo mAppInfo;
    TTPConsentJurisdictionGDPR mConsentJurisdictionGDPR;
    TTPConsentJurisdictionCCPA mConsentJurisdictionCCPA;

    @Nullable
    PopupNotifier mPopupNotifier;


    private boolean mPrivacyWebViewDisplayed = false;

    private TTPFormWebView mTTFormWebViewPrivacySettings;
    private String mLocalPrivacySettingsUrl;
    private final String mStore;



    /**
     * The asset lookup uses the activity's asset manager, so appInfo must already hold an activity
     * when a provider is constructed.
     */
    public ConsentProviderTTPWebForm(TTPAppInfo appInfo, TTPCachedListenableConsentState consentState, String store, boolean isIABConsent) {
        mAppInfo = appInfo;
        mConsentState = consentState;
        mStore = store;
        if (isIABConsent) {
            mLocalPrivacySettingsUrl = PRIVACY_SETTINGS_TCF_URL;
        } else {
            mLocalPrivacySettingsUrl = PRIVACY_SETTINGS_DEFAULT_URL;
        }
        if (TTPUtils.fileExistsInAssets(mLocalPrivacySettingsUrl, TTPFileUtils.getAssetManager(appInfo.getActivity()))) {
            mLocalPrivacySettingsUrl = "file:///android_asset/" + mLocalPrivacySettingsUrl;
        } else {
            mLocalPrivacySettingsUrl = null;
            Log.e(TAG,"Missing from assets privacySettings.html file.");
        }

    }

    public boolean isGdprJurisdiction() {
        return mConsentState.getJurisdictionType() == JurisdictionType.GDPR;
    }



    boolean isNetworkAvailable() {
        return TTPUtils.isNetworkAvailable(mAppInfo.getActivity());
    }


    /**
     * A new web view is created each time a form is shown, so no form state carries over from one
     * showing to the next.
     */
    TTPFormWebView createFormWebView() {
        return new TTPFormWebView(mStore);
    }

    /**
     * A non-empty server URL is used only while the network is available; otherwise the local
     * asset page is used. If there is no usable URL, or a form is already displayed, nothing is
     * shown and the delegate is not called.
     */
    public void showPrivacyFormWebView(@Nullable String serverPrivacySettingsUrl, @Nullable TTPPrivacySettingsDelegate privacySettingsDelegate, @Nullable TTPFormWebView.TTPFormAction additionalFormAction) {
        Log.d(TAG, "showPrivacyFormWebView::");

        String url = mLocalPrivacySettingsUrl;
        if (isNetworkAvailable() && (serverPrivacySettingsUrl != null) && !serverPrivacySettingsUrl.isEmpty()) {
            url = serverPrivacySettingsUrl;
        }

        if (url != null && !mPrivacyWebViewDisplayed) {
            mPrivacyWebViewDisplayed = true;

            mTTFormWebViewPrivacySettings = createFormWebView();
            // Clearing the flag when the form closes is what allows the form to be opened again.
            mTTFormWebViewPrivacySettings.setDelegate((formWebView) -> {
                mPrivacyWebViewDisplayed = false;
                if (privacySettingsDelegate != null) {
                    privacySettingsDelegate.onPrivacySettingsPopUpClosed();
                }
            });
            mConsentJurisdictionCCPA.webFormAddActions(mTTFormWebViewPrivacySettings);
            mConsentJurisdictionGDPR.webFormAddActions(mTTFormWebViewPrivacySettings);
            if (additionalFormAction != null) {
                mTTFormWebViewPrivacySettings.mapAction(additionalFormAction.actionName, additionalFormAction.action);
            }



            String params;
            // For consent type PA and store "google", this gives
            // "?consentType=PA&store=google&ttPluginsVersion=" followed by the plugin version.
            params = "?consentType=" + mConsentState.getConsentType().toString();
            params += "&store=" + mStore;
            params += "&ttPluginsVersion=" + TTPServiceManager.getTTPVersion();

            mTTFormWebViewPrivacySettings.start(url + params, mAppInfo.getActivity());
        }

    }

    /**
     * Consumes the back press only while the form is displayed, closing its web view instead of
     * letting the activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (mPrivacyWebViewDisplayed) {
            mTTFormWebViewPrivacySettings.closeWebView(null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * analytics and popupNotifier may be null, and subclasses check mPopupNotifier before using
     * it.
     */
    @Override
    public void setAdditionalServices(@Nullable Analytics analytics, TTPAudience audience, PopupNotifier popupNotifier) {
        mAnalytics = analytics;
        mAudience = audience;
        mPopupNotifier = popupNotifier;
    }

    @Override
    public void setJurisdictionProviders(TTPConsentJurisdictionGDPR consentJurisdictionGDPR, TTPConsentJurisdictionCCPA consentJurisdictionCCPA) {
        mConsentJurisdictionGDPR = consentJurisdictionGDPR;
        mConsentJurisdictionCCPA = consentJurisdictionCCPA;
    }

    /**
     * Always reports ready, since everything the form needs is set up in the constructor and the
     * setters.
     */
    @Override
    public boolean isProviderReady() {
        return true;
    }


}
