/*
 * Hosts a skin or eye guide page in a WebView, chosen by the isSkin intent extra, and loads it
 * with headers built from stored session and device values. The page talks back through a
 * JavaScript bridge: it can ask for native confirm dialogs, open external links, or close the
 * screen with a result. Answers go back by loading "javascript:" URLs that call a function the
 * page named, either when a dialog button is chosen or when another activity returns a result. A
 * custom WebViewClient hands app links, intent URIs and store links to other apps instead of
 * loading them.
 */
package com.cyvizo.pet.activity.check;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.base.PermissionActivity;
import app.common.AlertDialogHelper;

import com.cyvizo.pet.R;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactGuidInfoActivity extends PermissionActivity {
    /**
     * The strings hold JavaScript function names, later called through invokeResultCallback or
     * invokePendingCallback; confirm sets confirmCallback. The three booleans hold the values tied
     * to dialog buttons.
     */
    public String pendingCallback = "";
    public String confirmCallback = "";
    public String resultCallback2080 = "";
    public String resultCallback2010 = "";
    public boolean singleActionValue;
    public boolean firstActionValue;
    public boolean secondActionValue;
    public String url;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react);
        // An empty click listener makes the loading overlay consume taps, so touches do not reach
        // the views underneath while it is shown.
        findViewById(R.id.loadingparentview).setOnClickListener(v -> { });

        if (getIntent().getBooleanExtra("isSkin", false)) {
            this.url = "https://dev-web.vetapp.example/react" + "/vet/guide/skin";
        } else {
            this.url = "https://dev-web.vetapp.example/react" + "/vet/guide/eye";
        }

        this.webView = findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE fetches the guide fresh on each load. Text zoom 100 keeps the page's font
        // size independent of the system font scale.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setTextZoom(100);
        this.webView.setWebViewClient(new ReactWebViewClient());
        // Public methods marked @JavascriptInterface on JsBridge become callable from the page as
        // window.JSBridge.
        this.webView.addJavascriptInterface(new JsBridge(), "JSBridge");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("TT-OS", "ANDROID");
        headers.put("TT-OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("TT-Version", "1");
        // Each stored value falls back to an empty string when absent. These headers go only with
        // this first load, not with later navigations inside the page.
        headers.put("TT-Auth", this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("AccessToken", ""));
        headers.put("TT-Margin-Top", "0");
        headers.put("TT-Margin-Bottom", "0");
        headers.put("TT-Device-Size", String.valueOf(this.screenWidth));
        headers.put("TT-UserId", this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("UserId", ""));
        headers.put("TT-Time-Zone", this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("TimeZone", ""));
        headers.put("TT-Locale", this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("Locale", ""));
        this.webView.loadUrl(this.url, headers);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    private void sendBackKeyEvent() {
        this.webView.loadUrl("javascript:backKeyEvent()");
    }

    public final void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the screen by itself. The
        // page's backKeyEvent function decides, and it can close the screen by calling
        // closeWebView.
        runOnUiThread(this::sendBackKeyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // webView is null if onCreate did not reach its assignment, so the check keeps destruction
        // from throwing.
        if (this.webView != null) {
            this.webView.clearCache(true);
            this.webView.clearHistory();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Requests 2010 and 2080 report true to the page only for RESULT_OK, and false for any
        // other result code, including cancel. Request 1040 calls the pending callback with no
        // argument. Each call is posted with runOnUiThread because a WebView must be driven from
        // the UI thread.
        if (requestCode == 2010) {
            runOnUiThread(() -> {
                if (resultCode == RESULT_OK) {
                    invokeResultCallback(this.resultCallback2010, true);
                } else {
                    invokeResultCallback(this.resultCallback2010, false);
                }
            });
        } else if (requestCode == 2080) {
            runOnUiThread(() -> {
                if (resultCode == RESULT_OK) {
                    invokeResultCallback(this.resultCallback2080, true);
                } else {
                    invokeResultCallback(this.resultCallback2080, false);
                }
            });
        } else if (requestCode == 1040) {
            runOnUiThread(this::invokePendingCallback);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void invokePendingCallback() {
        this.webView.loadUrl("javascript:" + this.pendingCallback + "()");
    }

    public final void invokeResultCallback(String callbackName, boolean resultValue) {
        // Builds a call such as "javascript:onClose(true)" for the name onClose and the value
        // true; the boolean is written as the literal true or false.
        this.webView.loadUrl("javascript:" + callbackName + "(" + resultValue + ")");
    }

    public final class ReactWebViewClient extends WebViewClient {
        public final ReactGuidInfoActivity owner = ReactGuidInfoActivity.this;
        public String lastUrl;

        /**
         * Returning true keeps the WebView from loading the URL, and false lets it load normally.
         * Instagram links, intent: URIs and store links are handed to other apps, and every other
         * URL stays in the WebView.
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            Intent intent = null;
            this.lastUrl = webResourceRequest.getUrl().toString();
            if (this.lastUrl.contains("https://www.instagram.com")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.lastUrl));
                try {
                    this.owner.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false; // 열 수 있는 앱이 없으면 웹뷰에서 연다
                }
            } else if (this.lastUrl.startsWith("intent://")) {
                try {
                    intent = Intent.parseUri(this.lastUrl, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // The parsed intent is narrowed before launch. BROWSABLE limits it to
                        // activities that accept links, clearing the component and selector stops
                        // the URL from naming a specific target, and stripping the grant flags
                        // means it carries no URI access.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        this.owner.startActivity(intent);
                    }
                } catch (URISyntaxException e) {
                } catch (ActivityNotFoundException e) {
                    // No app handles the intent: open its package's store page instead
                    String packageName = intent.getPackage();
                    if (packageName != null && !packageName.equals("")) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        this.owner.startActivity(marketIntent);
                    }
                }
            } else if (this.lastUrl.startsWith("https://play.google.com/store/apps/details?id=") || this.lastUrl.startsWith("market://details?id=")) {
                String bundleId = Uri.parse(this.lastUrl).getQueryParameter("id");
                if (bundleId != null && !bundleId.equals("")) {
                    this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bundleId)));
                    return true;
                }
                return true;
            } else {
                return false;
            }
            // Reached after a successful Instagram launch or any intent: attempt, including a
            // failed parse, so the WebView does not load those URLs itself.
            return true;
        }

        @Override
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
        }

        @Override
        public final void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
        }
    }

    public final class JsBridge {
        public final ReactGuidInfoActivity owner;

        public JsBridge() {
            this.owner = ReactGuidInfoActivity.this;
        }

        @JavascriptInterface
        public void confirm(final String jsonString) {
            // Bridge methods run on a WebView background thread, so the dialog work is posted to
            // the activity's handler.
            owner.handler.post(() -> {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    String title = jsonObj.getString("title");
                    String message = jsonObj.getString("message");
                    String confirmCallback = jsonObj.getString("callBackName");
                    JSONArray actions = jsonObj.getJSONArray("actions");
                    owner.confirmCallback = confirmCallback;
                    // One action shows a single-button dialog, two show a two-button dialog, and
                    // any other count shows nothing, though confirmCallback has already been
                    // replaced. Missing keys or bad JSON throw JSONException, which is dropped, so
                    // no dialog appears.
                    if (actions.length() != 1) {
                        if (actions.length() == 2) {
                            JSONObject action1 = actions.getJSONObject(0);
                            String firstBtnText = action1.getString("btnN");
                            owner.firstActionValue = action1.getBoolean("value");
                            JSONObject action2 = actions.getJSONObject(1);
                            String secondBtnText = action2.getString("btnN");
                            owner.secondActionValue = action2.getBoolean("value");
                            // Both button values are stored on the activity first, so
                            // dualActionListener can read them when a button is chosen.
                            AlertDialogHelper.showDialogWithType(owner, actions.length(), title, message, firstBtnText, secondBtnText, owner.dualActionListener);
                        }
                        return;
                    }
                    JSONObject actionObj = actions.getJSONObject(0);
                    String btnText = actionObj.getString("btnN");
                    owner.singleActionValue = actionObj.getBoolean("value");
                    AlertDialogHelper.showDialogWithType(owner, actions.length(), title, message, btnText, "", owner.singleActionListener);
                } catch (JSONException e) {
                }
            });
        }

        @JavascriptInterface
        public void closeWebView(String jsonString) {
            try {
                // An isChange of true sets RESULT_OK and false sets RESULT_CANCELED. The result
                // must be set before finish for the caller to receive it. A missing isChange key
                // or bad JSON leaves the screen open.
                if (new JSONObject(jsonString).getBoolean("isChange")) {
                    owner.setResult(Activity.RESULT_OK);
                } else {
                    owner.setResult(Activity.RESULT_CANCELED);
                }
                owner.finish();
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void refreshToken(String callback) {
        }

        @JavascriptInterface
        public void adjustToken(String token) {
        }

        @JavascriptInterface
        public void openExtUrl(final String jsonString) {
            owner.handler.post(() -> {
                try {
                    // The page-supplied webUrl is opened with ACTION_VIEW. Bad JSON or a missing
                    // key is dropped silently.
                    String webUrl = new JSONObject(jsonString).getString("webUrl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    owner.startActivity(intent);
                } catch (JSONException e) {
                }
            });
        }

        @JavascriptInterface
        public void needsUpdate(String callback) {
        }
    }

    /**
     * Only result 0 answers the page, sending singleActionValue; other results send nothing.
     */
    public final AlertDialogHelper.ResultCallback singleActionListener = result -> {
        if (result == 0) {
            runOnUiThread(() -> invokeResultCallback(this.confirmCallback, this.singleActionValue));
        }
    };

    public final AlertDialogHelper.ResultCallback dualActionListener = result -> {
        // Result 0 sends firstActionValue and result 1 sends secondActionValue to confirmCallback;
        // any other result sends nothing.
        if (result == 0) {
            runOnUiThread(() -> invokeResultCallback(this.confirmCallback, this.firstActionValue));
        } else if (1 == result) {
            runOnUiThread(() -> invokeResultCallback(this.confirmCallback, this.secondActionValue));
        }
    };
}
