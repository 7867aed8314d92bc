/*
 * Shows a full-size WebView over the activity's content view and lets its page run Java code by
 * action name. start must run before any action or close, because it sets the activity, content
 * view and web view that those use. Each page call is moved to the UI thread, looked up in the
 * action map, and passed its parameters parsed as JSON. The built-in close action removes the view
 * and tells the delegate.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web form over the activity's content. Its page calls the mapped actions by name through the
 * JavaScript interface "ttpForm": ttpForm.action("close", "{}").
 */
public class TTPFormWebView {

    private static final String TAG = TTPFormWebView.class.getSimpleName();

    public interface Delegate {
        void onFormWebViewClosed(TTPFormWebView formWebView);
    }

    public interface Action {
        void execute(JSONObject params);
    }

    public static class TTPFormAction {
        public String actionName;
        public Action action;
    }

    private final Map<String, Action> mActions = new HashMap<>();
    private Delegate mDelegate;
    private Activity mActivity;
    private ViewGroup mContentView;
    private WebView mWebView;

    public TTPFormWebView(String store) {
        // The store reaches the page in the URL's query, which the caller builds.
        mapAction("close", this::closeWebView);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * A later mapping under the same name replaces the earlier one, including the built-in close.
     */
    public void mapAction(String actionName, Action action) {
        mActions.put(actionName, action);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void start(String url, Activity activity) {
        mActivity = activity;
        mContentView = activity.findViewById(android.R.id.content);
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "ttpForm");
        mContentView.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(url);
    }

    @JavascriptInterface
    public void action(String actionName, String params) {
        // Page calls arrive from the WebView's script side, so the lookup and the action are
        // posted to the UI thread, where the view hierarchy may be changed.
        mActivity.runOnUiThread(() -> {
            Action action = mActions.get(actionName);
            if (action == null) {
                Log.e(TAG, "action: not mapped: " + actionName);
                return;
            }
            try {
                // params must be the text of a JSON object; a malformed string is logged and the
                // action is skipped.
                action.execute(new JSONObject(params));
            } catch (JSONException e) {
                Log.e(TAG, "action " + actionName + ": " + e.getMessage());
            }
        });
    }

    public void closeWebView(JSONObject params) {
        mContentView.removeView(mWebView);
        // The delegate is optional; with none set, closing only removes the view.
        if (mDelegate != null) {
            mDelegate.onFormWebViewClosed(this);
        }
    }
}
