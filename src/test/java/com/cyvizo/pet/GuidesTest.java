/*
 * Checks the eye and skin guide screens and the web guide screen under Robolectric, with no server
 * involved. open builds an activity through setup and then calls settle, which drains the main
 * looper and moves its clock two seconds ahead, so posted and delayed UI work has run before any
 * assertion. onTab ties the pager's current page to the text colour and underline of both tabs,
 * and swipe changes pages by fake-dragging the pager. The web guide tests read the WebView's
 * shadow for loaded URLs and headers, call methods of its JSBridge object by reflection, and pass
 * URLs to its WebViewClient to see which Intents it starts.
 */
package com.cyvizo.pet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvizo.pet.activity.check.EyeGuideActivity;
import com.cyvizo.pet.activity.check.ReactGuidInfoActivity;
import com.cyvizo.pet.activity.check.SkinGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    /**
     * ON is the dark text colour of the selected tab and OFF the grey of the other one.
     */
    private static final int ON = Color.parseColor("#191919"), OFF = Color.parseColor("#b4b4b4");

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent that carries only
        // extras.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        // idleMainLooper runs only what is due now; idleFor then moves the clock two seconds
        // ahead, so messages posted with a delay run as well.
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The pager is on {@code page}, its tab is dark and underlined, the other grey and not. */
    private static void onTab(Activity activity, int page) {
        assertEquals(page, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(page == 0 ? ON : OFF, ((TextView) activity.findViewById(R.id.tab1_txt)).getCurrentTextColor());
        assertEquals(page == 1 ? ON : OFF, ((TextView) activity.findViewById(R.id.tab2_txt)).getCurrentTextColor());
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.select_under1).getVisibility());
        assertEquals(page == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.select_under2).getVisibility());
    }

    private static void swipe(Activity activity, float byPages) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        pager.beginFakeDrag();
        // A negative offset drags toward the next page. byPages 1 moves 0.6 of the width, past the
        // halfway mark, so endFakeDrag settles one page on, and -1 settles one page back; on a
        // 1000-pixel-wide pager the drag is -600 pixels.
        pager.fakeDragBy(-byPages * pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        settle();
    }

    /** Taps each tab, swipes back and forth, then closes: what both guides do. */
    private static void tabsSwipeAndClose(Activity activity) {
        // Both tab taps and both swipes must land on the page asked for, and the close button must
        // then finish the screen.
        activity.findViewById(R.id.tab2_txt).performClick();
        settle();
        onTab(activity, 1);
        activity.findViewById(R.id.tab1_txt).performClick();
        settle();
        onTab(activity, 0);
        swipe(activity, 1);
        onTab(activity, 1);
        swipe(activity, -1);
        onTab(activity, 0);
        activity.findViewById(R.id.top_close).performClick();
        assertTrue(activity.isFinishing());
    }

    private static int picture(Activity activity, int id) {
        settle();
        // getCreatedFromResId returns the drawable resource the ImageView was given, so pictures
        // are compared by resource id and not by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eyeGuideTabsSwipeOpensOnTab2AndShowsThePetsPictures() {
        // A dog gets eye_guide1 and 2; a cat opened with isTab2 starts on the second tab with
        // eye_guide7 and 8; with no pet type the first tab shows eye_guide5 and 6.
        EyeGuideActivity dog = open(EyeGuideActivity.class, new Intent().putExtra("petType", "DOG"));
        assertEquals(R.drawable.eye_guide1, picture(dog, R.id.eye1_img1));
        assertEquals(R.drawable.eye_guide2, picture(dog, R.id.eye1_img2));
        tabsSwipeAndClose(dog);

        EyeGuideActivity cat = open(EyeGuideActivity.class, new Intent().putExtra("petType", "CAT").putExtra("isTab2", true));
        onTab(cat, 1);
        assertEquals(R.drawable.eye_guide7, picture(cat, R.id.eye2_img1));
        assertEquals(R.drawable.eye_guide8, picture(cat, R.id.eye2_img2));

        EyeGuideActivity unnamed = open(EyeGuideActivity.class, new Intent());
        onTab(unnamed, 0);
        assertEquals(R.drawable.eye_guide5, picture(unnamed, R.id.eye1_img1));
        assertEquals(R.drawable.eye_guide6, picture(unnamed, R.id.eye1_img2));
    }

    @Test
    public void eyeGuideKeepsThePetsPicturesWhenRecreated() {
        // recreate destroys the activity and builds it again from the same Intent and saved state,
        // and the dog pictures must still be shown afterwards.
        ActivityController<EyeGuideActivity> guide = Robolectric.buildActivity(EyeGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EyeGuideActivity.class).putExtra("petType", "DOG")).setup();
        settle();
        guide.recreate();
        assertEquals(R.drawable.eye_guide1, picture(guide.get(), R.id.eye1_img1));
        assertEquals(R.drawable.eye_guide2, picture(guide.get(), R.id.eye1_img2));
    }

    @Test
    public void skinGuideTabsSwipeAndClose() {
        SkinGuideActivity skin = open(SkinGuideActivity.class, new Intent());
        onTab(skin, 0);
        // The skin guide has no pet extras and must still start on the first tab with its text
        // filled in.
        assertTrue(((TextView) skin.findViewById(R.id.t1_1)).getText().length() > 0);
        tabsSwipeAndClose(skin);
    }

    private static ReactGuidInfoActivity web(boolean skin) {
        // These values are read back as the page's request headers; apply() updates the in-memory
        // preferences at once, so the activity created next sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("CyvizoHos", 0).edit().putString("AccessToken", "tok")
                .putString("UserId", "u7").putString("TimeZone", "Asia/Seoul").putString("Locale", "ko-KR").apply();
        return open(ReactGuidInfoActivity.class, new Intent().putExtra("isSkin", skin));
    }

    private static ShadowWebView page(ReactGuidInfoActivity activity) {
        // The shadow records the last loaded URL and the extra headers sent with it.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** The bridge object the page calls as {@code window.JSBridge}. */
    private static Object bridge(ReactGuidInfoActivity activity) {
        return page(activity).getJavascriptInterface("JSBridge");
    }

    private static void call(Object bridge, String method, String json) throws Exception {
        // getMethod finds the bridge's public method taking one String; settle afterwards lets any
        // UI work that the call posts run.
        bridge.getClass().getMethod(method, String.class).invoke(bridge, json);
        settle();
    }

    /** The page asks for a dialog; the button tapped answers its callback with that button's value. */
    private static String confirm(ReactGuidInfoActivity activity, String actions, int button) throws Exception {
        // The actions array decides the buttons: the negative button shows only when a "No" action
        // is present. The returned URL is the JavaScript callback that the tapped button
        // triggered.
        call(bridge(activity), "confirm", "{\"title\":\"Leave?\",\"message\":\"Sure?\",\"callBackName\":\"onConfirm\",\"actions\":" + actions + "}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(actions.contains("\"No\"") ? View.VISIBLE : View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(button).performClick();
        settle();
        return page(activity).getLastLoadedUrl();
    }

    @Test
    public void webGuideLoadsItsAddressWithHeadersAndAnswersThePagesBridgeCalls() throws Exception {
        ReactGuidInfoActivity eye = web(false);
        // The address is chosen by the isSkin extra, eye here. Each header comes from the stored
        // preferences, the SDK level or the display width, with TT-Device-Size as the width in
        // pixels written in decimal.
        assertEquals("https://dev-web.vetapp.example/react/vet/guide/eye", page(eye).getLastLoadedUrl());
        Map<String, String> headers = page(eye).getLastAdditionalHttpHeaders();
        assertEquals("ANDROID", headers.get("TT-OS"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.get("TT-OS-Version"));
        assertEquals("tok", headers.get("TT-Auth"));
        assertEquals("u7", headers.get("TT-UserId"));
        assertEquals("Asia/Seoul", headers.get("TT-Time-Zone"));
        assertEquals("ko-KR", headers.get("TT-Locale"));
        assertEquals(String.valueOf(eye.getResources().getDisplayMetrics().widthPixels), headers.get("TT-Device-Size"));

        String yes = "{\"btnN\":\"Yes\",\"value\":true}", no = "{\"btnN\":\"No\",\"value\":false}";
        // One action gives a positive-only dialog that calls onConfirm(true); with two actions,
        // tapping the negative button calls onConfirm(false), so each button passes its own
        // action's value.
        assertEquals("javascript:onConfirm(true)", confirm(eye, "[" + yes + "]", AlertDialog.BUTTON_POSITIVE));
        assertEquals("javascript:onConfirm(false)", confirm(eye, "[" + yes + "," + no + "]", AlertDialog.BUTTON_NEGATIVE));

        // A full back press is turned into a call to the page's backKeyEvent instead of closing
        // the activity.
        eye.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        eye.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals("javascript:backKeyEvent()", page(eye).getLastLoadedUrl());
        assertFalse(eye.isFinishing()); // the page decides

        // openExtUrl must start an ACTION_VIEW Intent whose data is the URL given.
        call(bridge(eye), "openExtUrl", "{\"webUrl\":\"https://vetapp.example/notice\"}");
        Intent opened = shadowOf(eye).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://vetapp.example/notice"), opened.getData());

        // closeWebView with isChange true finishes with RESULT_OK; the skin page below shows that
        // false finishes with RESULT_CANCELED.
        call(bridge(eye), "closeWebView", "{\"isChange\":true}");
        assertEquals(Activity.RESULT_OK, shadowOf(eye).getResultCode());
        assertTrue(eye.isFinishing());
        ReactGuidInfoActivity skin = web(true);
        assertEquals("https://dev-web.vetapp.example/react/vet/guide/skin", page(skin).getLastLoadedUrl());
        call(bridge(skin), "closeWebView", "{\"isChange\":false}");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skin).getResultCode());
        assertTrue(skin.isFinishing());
    }

    @Test
    public void webGuideResultsCallTheirCallbacks() {
        ReactGuidInfoActivity activity = web(true);
        // The callback names are set directly. Request codes 2010 and 2080 call their callbacks
        // with true for RESULT_OK and false for anything else, and 1040 calls pendingCallback with
        // no argument.
        activity.resultCallback2010 = "onPhoto";
        activity.resultCallback2080 = "onAlbum";
        activity.pendingCallback = "onBack";
        activity.onActivityResult(2010, Activity.RESULT_OK, null);
        settle();
        assertEquals("javascript:onPhoto(true)", page(activity).getLastLoadedUrl());
        activity.onActivityResult(2080, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("javascript:onAlbum(false)", page(activity).getLastLoadedUrl());
        activity.onActivityResult(1040, Activity.RESULT_OK, null);
        settle();
        assertEquals("javascript:onBack()", page(activity).getLastLoadedUrl());
    }

    private static boolean link(ReactGuidInfoActivity activity, String url) {
        WebView view = activity.findViewById(R.id.webview);
        // A main-frame GET with a user gesture and no headers; a true result means the client
        // dealt with the URL itself and the WebView does not load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void webGuideHandsInstagramIntentAndStoreLinksToOtherApps() {
        ReactGuidInfoActivity activity = web(false);
        // A link to an outside site is handed to another app as a view Intent carrying the same
        // URI.
        assertTrue(link(activity, "https://www.instagram.com/cyvizo"));
        assertEquals(Uri.parse("https://www.instagram.com/cyvizo"), shadowOf(activity).getNextStartedActivity().getData());

        // For an intent: URI the parsed package is kept, the component named in the URI is
        // dropped, and CATEGORY_BROWSABLE is added.
        assertTrue(link(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;component=com.example.scanner/.Main;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.scanner", app.getPackage());
        assertNull(app.getComponent());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        ComponentName browser = new ComponentName("com.example.browser", "Browser"); // the only app: it takes https
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the intent: its store page
        // With activity checking on, startActivity throws when no app matches, and only the
        // browser is registered; the client then opens the store details page for the intent's
        // package instead.
        assertTrue(link(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scanner"), shadowOf(activity).getNextStartedActivity().getData());

        // A market: details link is rewritten to the store's web page with the same id.
        assertTrue(link(activity, "market://details?id=com.example.pets"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.pets"), shadowOf(activity).getNextStartedActivity().getData());

        // A page on the guide's own host is left to the WebView, so false is returned and no
        // activity is started.
        assertFalse(link(activity, "https://dev-web.vetapp.example/react/vet/guide/eye/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
