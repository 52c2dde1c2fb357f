/*
 * Runs a camera screen where the user chooses up to four skin areas (ear, belly, foot and etc in
 * the code), photographs each one in that fixed order, and uploads the saved PNG files as one
 * multipart request for analysis. onCreate reads the intent extras and credentials and requests an
 * SDK token; bindButtons and setClickListeners find the views and wire them; onResume starts the
 * camera through startCamera and bindPreviewAndCapture. Shared state is kept in per-area done
 * flags, in the persisted selection read through isSkinSelect1..4, and in the working copy
 * currSkinSelect1..4 that the selection popup edits before it is committed. uploadClicked acts as
 * a busy flag that blocks the shutter, resets and repeated taps. The upload response status then
 * shows an error dialog, opens a retry bottom sheet that clears the areas it names, or returns the
 * raw result to the caller through setResult.
 */
package com.cyvizo.pet.activity.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.check.LoadingTimer;
import app.check.ResultTimer;
import app.check.SdkInitCallback;
import app.check.SkinPageChangeListener;
import app.check.SkinPagerAdapter;
import app.check.SkinTokenCallback;
import app.common.AlertDialogHelper;
import data.ApiCredentials;
import data.CaptureStateMachine;
import app.util.PrefsEditor;
import app.util.TokenHelper;
import app.net.HttpHelper;
import app.net.ProgressRequestBody;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.menu1.PinchSkinActivity;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinCameraActivity extends GuideBaseActivity {
    /**
     * Picks the lens in bindPreviewAndCapture. The lens-switch button flips it, and onResume puts
     * it back to the rear camera.
     */
    public boolean useFrontCamera = false;
    public String petName, petPhotoStr;
    /**
     * Read from an intent extra in onCreate. When true, the screen uses the blue drawable set and
     * white loading colours, hides the pet card, and opens SkinGuideActivity instead of
     * ReactGuidInfoActivity for the guide.
     */
    public boolean isKiosk;
    public MaterialCardView petPhotoCard;
    public ImageView petPhoto;
    public TextView petNameView, closeButton, focusMessage;
    public LinearLayout cameraEnableButton;
    public RelativeLayout pickCompleteView;
    public LinearLayout refreshButton;
    public RelativeLayout flashButton;
    public ImageView flashImage;
    public MaterialCardView pickSkinView;
    public ImageView captureButton;
    public MaterialCardView sendButton;
    public ImageView cameraLensButton;
    public RelativeLayout frontChangeButton;
    public LinearLayout guideButton;
    /**
     * A single worker thread runs the takePicture callbacks, so onImageSaved must post back to the
     * main looper before it touches any view. onDestroy shuts it down.
     */
    public final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    public PreviewView viewFinder;
    /**
     * Created and started in onResume, then quit and joined in onPause, so a new thread exists for
     * each resumed period.
     */
    public HandlerThread inferenceThread;
    public ImageView noiseView;
    public RelativeLayout noiseViewParent;
    public LinearLayout cameraAllowView;
    public RelativeLayout loadingParentView;
    public TextView loadingTitle, loadingMessage, loadingPercent, loadingPercentUnit, cameraLoadingTitle;
    public ImageView loadingMark;
    public CircularProgressIndicator loadingProgressBar;
    public LinearLayout bottomErrorPopup;
    public ViewPager viewPager;
    public TextView errorConfirmButton;
    public BottomSheetBehavior errorSheetBehavior;
    public View dimBackground;
    public LinearLayout skinMenu1Parent, skinMenu2Parent, skinMenu3Parent, skinMenu4Parent;
    public ImageView skin1Now, skin2Now, skin3Now, skin4Now, skinDefault1, skinDefault2, skinDefault3, skinDefault4, guideHintChat, refreshSkinBtn;
    /**
     * Each flag becomes true only after a captured file has been renamed to its fixed name
     * (ear.png, belly.png and so on). resetCapture clears them, and so do onActivityResult when
     * the editor reports a slot as empty and the retry confirm button for the areas the server
     * named.
     */
    public boolean earCheckDone = false, bellyCheckDone = false, footCheckDone = false, etcCheckDone = false;
    /**
     * Completion flags recomputed after each change. A flag is true when its area is not selected
     * or when it has been captured, so all four true means every selected area has a photo.
     */
    public boolean earCheckSkin1 = false, bellyCheckSkin2 = false, footCheckSkin3 = false, etcCheckSkin4 = false;
    /**
     * Working copy of the area selection that the popup toggles edit. It is copied into the
     * persisted selection only by the Yes button or by the select-all dialog.
     */
    public boolean currSkinSelect1, currSkinSelect2, currSkinSelect3, currSkinSelect4;
    public RelativeLayout skinSelectLayout;
    public RelativeLayout skinSelect1Layout, skinSelect2Layout, skinSelect3Layout, skinSelect4Layout;
    public ImageView skinSelect1Check, skinSelect2Check, skinSelect3Check, skinSelect4Check;
    public TextView popSkinTxt1, popFlashTxt;
    public ImageView popFlashToggle;
    public TextView skinSelectYesTxt;
    public RelativeLayout noSelectBtn;
    public RelativeLayout skinGuide1;
    public LottieAnimationView earIcon;
    public TextView earMent, flashTitle;
    public RelativeLayout skinGuide1_1;
    public LottieAnimationView bellyIcon;
    public TextView bellyMent, earMent1;
    public RelativeLayout skinGuide1_2;
    public LottieAnimationView footIcon;
    public TextView footMent;
    public ImageView skinBubble3;
    public RelativeLayout skinGuide1_3;
    public LottieAnimationView etcIcon;
    public TextView etcMent;
    public RelativeLayout skinGuide2;
    public TextView skinG1;
    public String petType, petId;
    /**
     * Debounce flags for the flash and lens buttons. Each is cleared by a delayed post, 500 ms for
     * the torch and 2000 ms for the lens switch.
     */
    public boolean torchButtonClicked = false, cameraSwitchBtnClicked = false;
    public LottieAnimationView loadingDogAnimation, loadingCatAnimation;
    public FrameLayout screenShotLayout;
    public ImageView focusView;
    public LinearLayout popGuideButton;
    public HttpHelper httpHelper;
    public ApiCredentials apiCredentials;
    public ImageView selectSkinImg1, selectSkinImg2, selectSkinImg3, selectSkinImg4;
    public Camera camera;
    /**
     * Set to state 0 on every shutter release, together with the screenshot-layout fade.
     */
    public CaptureStateMachine captureFeedback = new CaptureStateMachine();
    public ImageCapture imageCapture;
    /**
     * Temporary file of the capture in flight. The touch handler writes it and onImageSaved reads
     * its name to find the file to rename.
     */
    public File file = null;
    public boolean captureBtnClicked = false;
    public CameraControl cameraControl;
    /**
     * Running product of pinch scale factors, clamped to 0.1..5.0 in ScaleListener and reset to
     * 1.0 in onResume.
     */
    public float oldRatio = 1.0f;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Entries from a RETRY response, kept in response order for the page indicator and pager.
     */
    public ArrayList<JSONArray> skinImgArray;
    /**
     * Set in parseSkinResponse to the areas a RETRY response named. The sheet's confirm button
     * clears the done flag of each of those areas so they can be shot again.
     */
    public boolean isEar, isBelly, isFoot, isEtc;
    public ImageView[] dotPrimaryViews, dotSecondaryViews;
    public LinearLayout parentDotsIndicatorView;
    public ImageView[] ivArrayDotsPager1, ivArrayDotsPager2;
    /**
     * A result of 0 finishes the activity and throws away the captured photos. Any other result
     * leaves the capture screen open.
     */
    public final AlertDialogHelper.ResultCallback exitDialogCallback = result -> { // 촬영 중 나가기 알림창 콜백
        if (result == 0) {
            finish();
        }
    };
    /**
     * Passed to showModeDialog by onSkinSelectClick when the user declines the popup before any
     * selection has been confirmed.
     */
    public final SkinSelectDialogListener skinSelectDialogListener = new SkinSelectDialogListener();
    /**
     * Set just before each timer is created: 5000 for the loading timer and 9000 for the result
     * timer.
     */
    public int timerCount;
    public ResultTimer resultTimer;
    public LoadingTimer loadingTimer;
    /**
     * Busy flag. While it is true the shutter ignores taps, resetCapture returns at once and the
     * refresh-areas button is ignored. It is set by send, by the thumbnail taps and by
     * resetCapture, and cleared by delayed posts in onResume, onActivityResult and resetCapture,
     * and by the failure paths.
     */
    public boolean uploadClicked = false;
    /**
     * Used for the server ERROR dialog. The result is ignored, so closing the dialog only
     * dismisses it.
     */
    public final AlertDialogHelper.ResultCallback errorDialogCallback = result -> { // 경고 알림창 콜백
    };

    /**
     * Handles the popup's No button. If the persisted flag says a selection was already confirmed,
     * it throws away the unsaved toggles by reloading the working copy from the persisted
     * selection, hides the popup and redraws it. Otherwise it asks through a dialog whether to
     * select all areas.
     */
    private void onSkinSelectClick(View v) {
        // Turns the torch off before the popup closes or the dialog opens, so the light does not
        // stay on behind it.
        turnOffFlashLight();

        // Same preferences file and key that bindButtons reads to decide whether the persisted
        // selection is kept.
        boolean skinSelected = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("SkinSelect", false);
        if (skinSelected) {
            currSkinSelect1 = isSkinSelect1();
            currSkinSelect2 = isSkinSelect2();
            currSkinSelect3 = isSkinSelect3();
            currSkinSelect4 = isSkinSelect4();

            skinSelectLayout.setVisibility(View.GONE);
            updateCurrSkinSelectUIUX();
        } else {
            // The dialog is created on the UI thread. The user's answer reaches
            // SkinSelectDialogListener.onResult.
            runOnUiThread(() -> {
                AlertDialogHelper.showModeDialog(SkinCameraActivity.this,
                        getString(R.string.pop_skinselect_title),
                        getString(R.string.pop_skinselect_content),
                        22, skinSelectDialogListener);
                    });
        }
    }

    /**
     * Called from the upload progress listener once every byte of the body has been written, so
     * the second stage of the progress display starts after the upload.
     */
    private void startLoadingTimer(){
        timerCount = 5000;
        loadingTimer = new LoadingTimer(this );
        loadingTimer.start();
    }
    /**
     * Handles a tap on the last guide overlay. It hides the guide and all four menus, builds the
     * selection popup (which shows the menus again for the working selection) and shows the popup
     * only when no area has been saved yet. It then shows the hint bubble for 6 seconds and
     * records that the guide was seen.
     */
    private void onFinalGuideClick(View v) {
        skinGuide2.setVisibility(View.GONE);
        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);

        // Must come before the visibility test below. It finds the popup row views and, through
        // refreshSkinMenu, shows again the menus for the selected areas that were hidden just
        // above.
        setupSkinSelectPopup();
        if (isSkinSelect1() || isSkinSelect2() || isSkinSelect3() || isSkinSelect4()) {
            skinSelectLayout.setVisibility(View.GONE);
        } else {
            skinSelectLayout.setVisibility(View.VISIBLE);
        }
        guideHintChat.setVisibility(View.VISIBLE);
        // The bubble hides itself 6000 ms later; the null check covers a view that was never
        // found.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideHintChat != null) guideHintChat.setVisibility(View.INVISIBLE);
            }
        }, 6000);

        focusView.setVisibility(View.VISIBLE);
        pickSkinView.setVisibility(View.VISIBLE);
        // bindButtons reads this key on later launches and skips the guide overlays when it is
        // set.
        new PrefsEditor(activity).put("GuildSkin", true);

        if (hasAllPermissions()) {
            focusMessage.setVisibility(View.VISIBLE);
        } else {
            focusMessage.setVisibility(View.GONE);
            // Without camera permission the permission request starts right away, through the same
            // button the user would tap.
            cameraEnableButton.performClick();
        }
    }

    @SuppressLint("RestrictedApi")
    public final void startCamera() {
        if(!hasAllPermissions() && camera != null) return; // 진입 허용되지 않았고 카메라 실행된 상태인 경우 패스
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() { // 카메라 Provider 초기화
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    // Unbinding first lets the same lifecycle owner bind the other lens without
                    // the old use cases still attached.
                    cameraProvider.unbindAll(); // 실행 중 카메라 끄기
                    bindPreviewAndCapture(cameraProvider); // 카메라 실행
                } catch (ExecutionException | InterruptedException e) {
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        isKiosk = extras.getBoolean("isSamsungCustom", false);
        petType = extras.getString("petType"); // 펫 종류
        petName = extras.getString("petName"); // 펫 이름
        petPhotoStr = extras.getString("petPhoto"); // 펫 사진
        petId = extras.getString("petId"); // 펫 아이디
        // JSON text with the service region, host and client key fields. It is parsed below into
        // apiCredentials, which the token URL and the upload need.
        String clientSecretInfo = extras.getString("ttConf");

        // isDeviceWidthSet from the base class chooses between the normal and the small layout.
        // The same test picks the page-dot layout in parseSkinResponse.
        if(isDeviceWidthSet()) setContentView(R.layout.activity_skincamera);
        else setContentView(R.layout.activity_skincamera_s);

        // Below API 23 the status bar is drawn opaque black instead of translucent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
        // Marks the selection as not confirmed each time the activity is created.
        setSkinSelected(false);

        httpHelper = new HttpHelper();
        screenShotLayout = findViewById(R.id.ScreenShotLayout);

        // Missing values fall back to defaults: the literal "petId", which is later sent as the
        // petId form part, and a localized pet name.
        if (petId == null) {
            petId = "petId";
        }
        if (petName == null) {
            petName = getResources().getString(R.string.dog);
        }

        // ttConf must be a JSON object with all the keys read here. On a JSONException only the
        // stack trace is printed and apiCredentials is left unset.
        try {
            JSONObject conf = new JSONObject(clientSecretInfo);
            String region = conf.getString("service_region");
            String host = conf.getString("service_host");
            String clientId = conf.getString("clientId");
            // The key id and secret are kept as char arrays inside ApiCredentials and turned back
            // into strings only for the form body below.
            char[] clientKeyId = conf.getString("clientKeyId").toCharArray();
            char[] clientKeySecret = conf.getString("clientKeySecret").toCharArray();
            conf.getString("clientKey").toCharArray();

            apiCredentials = new ApiCredentials(region, host, clientId, clientKeyId, clientKeySecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts with the busy flag cleared so the shutter is usable once the camera binds.
        uploadClicked = false;
        bindButtons();
        // The token endpoint is built from the configured host. SdkInitCallback receives the
        // response asynchronously.
        final String tokenUrl = apiCredentials.host + "/sdk/v1/token";
        String clientToken = TokenHelper.getClientToken();

        FormBody formBody = new FormBody.Builder()
                .add("clientKeyId", new String(apiCredentials.clientKeyId))
                .add("clientKeySecret", new String(apiCredentials.clientKeySecret))
                .add("clientToken", clientToken).build();

        // post2 sends the form with the key id, key secret and the client token from TokenHelper.
        // The activity is handed to SdkInitCallback so that callback can work on it.
        httpHelper.post2(tokenUrl, formBody, new SdkInitCallback(this));

    }

    /**
     * Finds the views, applies the kiosk or default theme, fills the pet card, rebuilds the four
     * area menus from the persisted selection, installs the listeners and the guide chain, then
     * shows either the first-run guide or the selection popup.
     */
    public final void bindButtons() {
        focusView = findViewById(R.id.focusview);
        loadingDogAnimation = findViewById(R.id.check_loading);
        loadingCatAnimation = findViewById(R.id.check_loading_cat);

        // Any petType other than "DOG" shows the cat loading animation and, further down, the cat
        // placeholder photo.
        if (petType.equals("DOG")) {
            loadingDogAnimation.setVisibility(View.VISIBLE);
            loadingCatAnimation.setVisibility(View.GONE);
        } else {
            loadingDogAnimation.setVisibility(View.GONE);
            loadingCatAnimation.setVisibility(View.VISIBLE);
        }

        loadingParentView = findViewById(R.id.loadingparentview);
        // An empty click listener makes the loading overlay absorb taps, so buttons underneath
        // cannot be pressed during analysis.
        loadingParentView.setOnClickListener((v) -> {});
        loadingProgressBar = findViewById(R.id.loading_progressbar); // 로딩 프로그래스
        loadingTitle = findViewById(R.id.loading_title_ment); // 진단중 메시지
        loadingMessage = findViewById(R.id.loading_ment); // 안내 메시지
        loadingPercent = findViewById(R.id.loading_percent);
        loadingPercentUnit = findViewById(R.id.loading_percent_unit);
        cameraLoadingTitle = findViewById(R.id.camera_loading_title1_txt);
        loadingMark = findViewById(R.id.loading_mark);

        if(isKiosk) { // 키오스크 모드 : 일부 컬러 변경, 펫사진 및 펫이름 미노출
            loadingParentView.setBackgroundColor(Color.parseColor("#ffffff"));
            loadingTitle.setTextColor(Color.parseColor("#111111"));
            loadingMessage.setTextColor(Color.parseColor("#535353"));
            loadingPercent.setTextColor(Color.parseColor("#2c7fdf"));
            loadingPercentUnit.setTextColor(Color.parseColor("#2c7fdf"));
            cameraLoadingTitle.setTextColor(Color.parseColor("#535353"));
            loadingProgressBar.setIndicatorColor(new int[]{ Color.parseColor("#2c7fdf")});
            loadingProgressBar.setTrackColor(Color.parseColor("#eaebed"));
            loadingMark.setBackgroundResource(R.drawable.loading_mark_blue);
            loadingProgressBar.setProgress(5000);
        }

        viewPager = findViewById(R.id.viewpager);
        parentDotsIndicatorView = findViewById(R.id.dots_indicator_parentview);
        petPhotoCard = findViewById(R.id.pet_photo_cardview); // 펫 카드뷰
        petPhoto = findViewById(R.id.pet_photo); // 펫 사진
        petNameView = findViewById(R.id.pet_name); // 펫 이름
        closeButton = findViewById(R.id.close);

        if(isKiosk) petPhotoCard.setVisibility(View.GONE);
        else {
            if (petName != null) petNameView.setText(petName); // 펫 이름 할당
            // 펫사진 할당
            if (petPhotoStr != null && !petPhotoStr.equals("")) {
                Bundle extras = getIntent().getExtras();
                if(extras != null) {
                    if(extras.containsKey("petPhoto")) {
                        Object petPhotoUrl = extras.get("petPhoto");

                        if(petPhotoUrl instanceof String) {
                            String url = (String) petPhotoUrl;

                            // Skipping both the memory and the disk or network cache makes an
                            // updated photo at the same URL show at once.
                            Picasso.get()
                                    .load(url)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .fit()
                                    .centerCrop()
                                    .into(petPhoto);

                        } else if(petPhotoUrl instanceof Integer) {
                            int resourceId = (Integer) petPhotoUrl;
                            Picasso.get()
                                    .load(resourceId)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .fit()
                                    .centerCrop()
                                    .into(petPhoto);
                        }
                    }
                }
            } else {
                // With no photo extra, a species placeholder is shown.
                if(petType.equals("DOG")) {
                    Picasso.get().load(R.drawable.dog_none_3).fit().centerCrop().into(petPhoto);
                } else {
                    Picasso.get().load(R.drawable.cat_none_3).fit().centerCrop().into(petPhoto);
                }
            }
        }

        popGuideButton = findViewById(R.id.pop_guide_btn);
        viewFinder = findViewById(R.id.view_finder);
        skinMenu1Parent = findViewById(R.id.skin_menu1_parent);
        skinMenu2Parent = findViewById(R.id.skin_menu2_parent);
        skinMenu3Parent = findViewById(R.id.skin_menu3_parent);
        skinMenu4Parent = findViewById(R.id.skin_menu4_parent);
        skin1Now = findViewById(R.id.skin_menu1_now);
        skin2Now = findViewById(R.id.skin_menu2_now);
        skin3Now = findViewById(R.id.skin_menu3_now);
        skin4Now = findViewById(R.id.skin_menu4_now);
        skinDefault1 = findViewById(R.id.skin_menu1);
        skinDefault2 = findViewById(R.id.skin_menu2);
        skinDefault3 = findViewById(R.id.skin_menu3);
        skinDefault4 = findViewById(R.id.skin_menu4);
        guideHintChat = findViewById(R.id.skin_menu5_now);
        refreshSkinBtn = findViewById(R.id.skin_menu_refresh);
        focusMessage = findViewById(R.id.focus_ment);
        pickCompleteView = findViewById(R.id.pick_completeview);
        refreshButton = findViewById(R.id.refresh_btn);
        cameraEnableButton = findViewById(R.id.camera_enable_btn);
        flashButton = findViewById(R.id.flash_btn); // 조명 버튼
        flashImage = findViewById(R.id.flash_image); // 조명 이미지(플래시 on/off)
        pickSkinView = findViewById(R.id.pickcardview);
        captureButton = findViewById(R.id.capture_button); // 사진 촬영 버튼
        sendButton = findViewById(R.id.send_btn); // 다음 버튼(촬영 완료 시)
        cameraLensButton = findViewById(R.id.camera_lens_btn); // 촬영 버튼 이펙트
        frontChangeButton = findViewById(R.id.front_change_btn); // 실시간 카메라 - 전면/후면 전환 버튼
        guideButton = findViewById(R.id.guide_btn); // 가이드 버튼
        noiseView = findViewById(R.id.noiseview); // 카메라 권한 미획득 시 이펙트
        noiseViewParent = findViewById(R.id.noiseview_parent); // 카메라 권한 미획득 시 이펙트 부모 View
        bottomErrorPopup = findViewById(R.id.bottom_error_diagpopup); // 결과 모달 팝업
        errorConfirmButton = findViewById(R.id.error_diag_confirm); // 결과 팝업 확인 버튼
        // The bottom sheet that shows a RETRY response. Its state drives the dim background
        // through the callback added in setClickListeners.
        errorSheetBehavior = BottomSheetBehavior.from(bottomErrorPopup);
        dimBackground = findViewById(R.id.bg);
        cameraAllowView = findViewById(R.id.camera_allow_view);
        // All "now" markers start hidden, and at most one is shown again below, for the first
        // selected area.
        skin1Now.setVisibility(View.INVISIBLE);
        skin2Now.setVisibility(View.INVISIBLE);
        skin3Now.setVisibility(View.INVISIBLE);
        skin4Now.setVisibility(View.INVISIBLE);

        if(isKiosk) {
            skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
            skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
            skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            captureButton.setBackgroundResource(R.drawable.capture_default_blue);
            cameraLensButton.setBackgroundResource(R.drawable.common_check_cam_result_blue);
            errorConfirmButton.setTextColor(Color.parseColor("#ffffff"));
            errorConfirmButton.setBackgroundResource(R.drawable.round_radius_30_2c7fdf);
            guideHintChat.setBackgroundResource(R.drawable.bubble_edit_blue);
        } else {
            skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
            skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);
            skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
            skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
        }

        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);
        // If no confirmed selection is stored, all four persisted area selections are cleared, so
        // the screen starts with nothing chosen.
        boolean skinSelected = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("SkinSelect", false);
        if(!skinSelected) {
            setSkinSelect1(false);
            setSkinSelect2(false);
            setSkinSelect3(false);
            setSkinSelect4(false);
        }

        // Only the first selected area, in the order ear, belly, foot, etc, gets the marker and
        // the active icon. For example, with only belly and etc selected, the belly marker shows.
        if (isSkinSelect1()) {
            skin1Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            else skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
        } else if (isSkinSelect2()) {
            skin2Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            else skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
        } else if (isSkinSelect3()) {
            skin3Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            else skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);
        } else if (isSkinSelect4()) {
            skin4Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
            else skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
        }

        // A menu is visible for every selected area. Menu visibility later decides which area the
        // shutter captures next.
        if (isSkinSelect1()) skinMenu1Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect2()) skinMenu2Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect3()) skinMenu3Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect4()) skinMenu4Parent.setVisibility(View.VISIBLE);

        // The popup's working copy starts equal to the persisted selection.
        currSkinSelect1 = isSkinSelect1();
        currSkinSelect2 = isSkinSelect2();
        currSkinSelect3 = isSkinSelect3();
        currSkinSelect4 = isSkinSelect4();

        skinSelectLayout = findViewById(R.id.pop_skin_selectview); // 피부 부위 선택 레이어
        // Runs after the views it wires (close, send, flash, thumbnails, error sheet) have been
        // found above.
        setClickListeners(); // 클릭 리스너 설정
        skinGuide1 = findViewById(R.id.activity_guide_skin1); // 피부 가이드1 레이어
        earIcon = findViewById(R.id.handloading1_skin); // 귀 선택 가이드 아이콘(레이어1)
        earMent = findViewById(R.id.guide_skin1_txt); // 귀 선택 가이드 멘트(레이어1)
        flashTitle = findViewById(R.id.pop_flash_txt_guide); // 플래시 온 권장 멘트(가이드 레이어1)
        skinGuide1_1 = findViewById(R.id.activity_guide_skin2); // 피부 가이드2 레이어
        bellyIcon = findViewById(R.id.handloading2_skin); // 몸 선택 가이드 아이콘(레이어2)
        bellyMent = findViewById(R.id.guide_skin2_txt); // 몸 선택 가이드 멘트(레이어2)
        earMent1 = findViewById(R.id.activity_guid_skin2_focus_ment); // 귀 사진 촬영 가이드
        skinGuide1_2 = findViewById(R.id.activity_guide_skin3); // 피부 가이드3 레이어
        footIcon = findViewById(R.id.handloading3_skin); // 발 선택 가이드 아이콘(레이어3)
        footMent = findViewById(R.id.guide_skin3_txt); // 발 선택 가이드 멘트(레이어3)
        skinBubble3 = findViewById(R.id.guide3_bubble);
        skinGuide1_3 = findViewById(R.id.activity_guide_skin4); // 피부 가이드4 레이어
        etcIcon = findViewById(R.id.handloading4_skin); // 기타 선택 가이드 아이콘(레이어4)
        etcMent = findViewById(R.id.guide_skin4_txt); // 기타 선택 가이드 멘트(레이어4)
        skinGuide2 = findViewById(R.id.activity_guide_skin5); // 피부 가이드5 레이어
        skinG1 = findViewById(R.id.guide_skin5_1_txt); // 피부 가이드 멘트
        // The guide is a chain of five overlays: each tap hides the current one, shows the next
        // and starts its Lottie loop while it stops the previous loop. The fifth overlay hands
        // over to onFinalGuideClick.
        skinGuide1.setOnClickListener((v) -> { // 피부 가이드1 클릭
            skinSelectLayout.setVisibility(View.GONE);
            skinGuide1_1.setVisibility(View.VISIBLE);
            skinGuide1.setVisibility(View.GONE);
            bellyIcon.setRepeatCount(LottieDrawable.INFINITE);
            bellyIcon.playAnimation();

            if (earIcon != null && earIcon.isAnimating()) {
                earIcon.cancelAnimation();
            }
            // The first guide tap hides the focus frame and the send button and shows the area
            // picker, matching the capture layout the guide explains.
            focusView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickSkinView.setVisibility(View.VISIBLE);
        });

        skinGuide1_1.setOnClickListener((v) -> { // 피부 가이드2 클릭
            skinGuide1_2.setVisibility(View.VISIBLE);
            skinGuide1_1.setVisibility(View.GONE);

            footIcon.setRepeatCount(LottieDrawable.INFINITE);
            footIcon.playAnimation();

            if (bellyIcon != null && bellyIcon.isAnimating()) {
                bellyIcon.cancelAnimation();
            }
        });

        skinGuide1_2.setOnClickListener((v) -> { // 피부 가이드3 클릭
            skinGuide1_3.setVisibility(View.VISIBLE);
            skinGuide1_2.setVisibility(View.GONE);

            etcIcon.setRepeatCount(LottieDrawable.INFINITE);
            etcIcon.playAnimation();

            if (footIcon != null && footIcon.isAnimating()) {
                footIcon.cancelAnimation();
            }
        });

        skinGuide1_3.setOnClickListener((v) -> { // 피부 가이드4 클릭
            skinGuide2.setVisibility(View.VISIBLE);
            skinGuide1_3.setVisibility(View.GONE);
            if (etcIcon != null && etcIcon.isAnimating()) etcIcon.cancelAnimation();
        });

        // The last overlay ends the guide and opens the selection popup.
        skinGuide2.setOnClickListener(this::onFinalGuideClick);

        selectSkinImg1 = findViewById(R.id.select_skin_img_1);
        selectSkinImg2 = findViewById(R.id.select_skin_img_2);
        selectSkinImg3 = findViewById(R.id.select_skin_img_3);
        selectSkinImg4 = findViewById(R.id.select_skin_img_4);

        // Kiosk mode swaps the four area illustrations in the selection popup for the blue set.
        if (isKiosk) {
            selectSkinImg1.setBackgroundResource(R.drawable.v4_dog_skin_1_blue);
            selectSkinImg2.setBackgroundResource(R.drawable.v4_dog_skin_2_blue);
            selectSkinImg3.setBackgroundResource(R.drawable.v4_dog_skin_3_blue);
            selectSkinImg4.setBackgroundResource(R.drawable.v4_dog_skin_4_blue);
        }

        SharedPreferences sharedPrefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        boolean guideSeen = sharedPrefs.getBoolean("GuildSkin", false);
        // Once the guide has been seen it is skipped. The popup opens only if no area is selected
        // yet, and the hint bubble shows for 6 seconds.
        if (guideSeen) {
            setupSkinSelectPopup();
            if (isSkinSelect1() || isSkinSelect2() || isSkinSelect3() || isSkinSelect4()) {
                skinSelectLayout.setVisibility(View.GONE);
            } else {
                skinSelectLayout.setVisibility(View.VISIBLE);
            }

            guideHintChat.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (guideHintChat != null) {
                        guideHintChat.setVisibility(View.INVISIBLE);
                    }
                }
            }, 6000);
            // Send stays hidden until every selected area has a photo.
            sendButton.setVisibility(View.INVISIBLE);

        } else {
            // On first use the guide sits over the popup, and all four menus are shown for the
            // guide to point at.
            skinSelectLayout.setVisibility(View.VISIBLE);
            skinGuide1.setVisibility(View.VISIBLE);
            skinMenu1Parent.setVisibility(View.VISIBLE);
            skinMenu2Parent.setVisibility(View.VISIBLE);
            skinMenu3Parent.setVisibility(View.VISIBLE);
            skinMenu4Parent.setVisibility(View.VISIBLE);
        }

        // setHtmlText comes from the base class and fills each guide text from an HTML string
        // resource.
        setHtmlText(earMent, getResources().getString(R.string.camera_guide1_9));
        setHtmlText(bellyMent, getResources().getString(R.string.camera_guide1_10));
        setHtmlText(footMent, getResources().getString(R.string.camera_guide1_11));
        setHtmlText(etcMent, getResources().getString(R.string.camera_guide1_12));
        setHtmlText(skinG1, getResources().getString(R.string.camera_guide1_13));
        setHtmlText(flashTitle, getResources().getString(R.string.v4_pop_eye_6));

        // The ear animation starts here because the first guide overlay is the first thing shown
        // on first use.
        earIcon.setRepeatCount(LottieDrawable.INFINITE);
        earIcon.playAnimation();

        if (isKiosk) {
            setHtmlText(earMent1, getResources().getString(R.string.focus_skin1_blue));
            ImageView skinGuide1Check = findViewById(R.id.guide_skin1_check);
            ImageView guide1Img = findViewById(R.id.guide_skin1_img);
            ImageView guide2Img = findViewById(R.id.guide_skin2_img);
            skinGuide1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            guide1Img.setBackgroundResource(R.drawable.v4_dog_skin_1_blue);
            guide2Img.setBackgroundResource(R.drawable.capture_default_blue);
            skinBubble3.setBackgroundResource(R.drawable.bubble_edit_blue);
        } else {
            setHtmlText(earMent1, getResources().getString(R.string.focus_skin1));
        }

        // The guide button inside the retry sheet first runs the sheet's confirm logic, which
        // resets the named areas and collapses the sheet. After 200 ms it opens the guide with
        // request code 8001.
        popGuideButton.setOnClickListener((view) -> {
            errorConfirmButton.performClick();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    if(isKiosk) intent = new Intent(SkinCameraActivity.this, SkinGuideActivity.class);
                    else intent = new Intent(SkinCameraActivity.this, ReactGuidInfoActivity.class);

                    intent.putExtra("isSkin", true);
                    startActivityForResult(intent,8001);
                }
            }, 200);
        });

        popSkinTxt1 = findViewById(R.id.pop_skin_txt1);
        popFlashTxt = findViewById(R.id.pop_flash_txt);

        setHtmlText(popSkinTxt1, getResources().getString(R.string.v4_pop_skin_8));
        setHtmlText(popFlashTxt, getResources().getString(R.string.v4_pop_eye_6));
    }

    public final void setClickListeners() {
        // Closing asks for confirmation only when at least one selected area already has a photo.
        // Otherwise the activity finishes directly.
        closeButton.setOnClickListener(view -> { // 닫기 버튼 클릭
            boolean ear = false, belly = false, foot = false, etc = false;
            if (earCheckDone && isSkinSelect1()) ear = true;
            if (bellyCheckDone && isSkinSelect2()) belly = true;
            if (footCheckDone && isSkinSelect3()) foot = true;
            if (etcCheckDone && isSkinSelect4()) etc = true;
            if (ear || belly || foot || etc) {
                AlertDialogHelper.showDialog(SkinCameraActivity.this,
                        getString(R.string.camera_process_title_ment),
                        getString(R.string.camera_process_ment),
                        getString(R.string.camera_exit),
                        getString(R.string.common_cancel), exitDialogCallback);
            } else finish();
        });

        // Send is disabled to block a second submission. It is enabled again on network failure,
        // on an ERROR status, on a non-JSON reply and by the retry confirm button.
        sendButton.setOnClickListener(view -> { // 다음 버튼 클릭 시 업로드
            uploadClicked = true;
            sendButton.setEnabled(false);
            submitImages();
        });

        // resetCapture returns at once while uploadClicked is set, so a refresh during an upload
        // or a thumbnail edit does nothing.
        refreshButton.setOnClickListener(view -> {
            resetCapture();
        });

        // Toggles the torch on the rear camera only. It needs camera permission and ignores taps
        // while torchButtonClicked is set.
        flashButton.setOnClickListener(view -> { // 조명 버튼 클릭
            if(!hasAllPermissions()) { // 진입 권한 확인
                Toast.makeText(SkinCameraActivity.this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }
            if(useFrontCamera) return;
            // The clear is posted before the flag is tested, so each tap, even a rejected one,
            // schedules a reset. The flag therefore drops 500 ms after the first accepted tap.
            handler.postDelayed(new Runnable() { // 플래시 상태 변경하는 로직 시간차 조정
                @Override
                public void run() {
                    torchButtonClicked = false;
                }
            }, 500);
            if(torchButtonClicked) return;
            else torchButtonClicked = true;

            // A torch state that is still null is treated as off, so the tap turns the torch on.
            // The button icon and the popup toggle are updated to match.
            if (camera.getCameraInfo().getTorchState().getValue() != null && camera.getCameraInfo().getTorchState().getValue() != TorchState.OFF) { // 플래시 on 상태인 경우
                cameraControl.enableTorch(false); // 플래시 off
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off); // 조명 버튼(off 이미지)
                popFlashToggle.setBackgroundResource(R.drawable.v4_btn_toggle_off);
            } else {
                cameraControl.enableTorch(true); // 플래시 on
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on); // 조명 버튼(on 이미지)
                popFlashToggle.setBackgroundResource(R.drawable.v4_btn_toggle_on);
            }
        });

        // Switching lens is refused while a torch toggle or an earlier switch is still debounced.
        // A switch then locks the button for 2 seconds.
        frontChangeButton.setOnClickListener(view -> {
            if(!hasAllPermissions()) { // 진입 권한 확인
                Toast.makeText(SkinCameraActivity.this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }
            if(torchButtonClicked || cameraSwitchBtnClicked) return;
            else cameraSwitchBtnClicked = true;

            handler.postDelayed(new Runnable() { // 카메라 전환 로직 시간차 조정
                @Override
                public void run() {
                    cameraSwitchBtnClicked = false;
                }
            }, 2000);
            // Flipping the flag and calling startCamera rebinds the camera for the other lens.
            useFrontCamera = !useFrontCamera;
            startCamera();
            // After one second the flash icon is set from the torch state of the newly bound
            // camera.
            handler.postDelayed(new Runnable() { // 플래시 on/off 상태 동기화 시간차 조절
                @Override
                public void run() {
                    if (camera.getCameraInfo().getTorchState().getValue() != null && camera.getCameraInfo().getTorchState().getValue() != TorchState.OFF) {
                        flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
                    } else {
                        flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
                    }
                }
            }, 1000);
        });

        // Disabled until onResume or onActivityResult enables it again, so a double tap cannot
        // open two guide screens.
        guideButton.setOnClickListener(view -> { // 가이드 버튼 클릭
            guideButton.setEnabled(false);
            Intent intent = null;
            if(isKiosk) intent = new Intent(this, SkinGuideActivity.class);
            else intent = new Intent(this, ReactGuidInfoActivity.class);
            intent.putExtra("isSkin", true); // 피부 체크 여부
            startActivityForResult(intent,8001);
        });

        // permissions and permissionRequestCode come from the base class. The answer arrives in
        // onRequestPermissionsResult.
        cameraEnableButton.setOnClickListener(view -> ActivityCompat.requestPermissions(SkinCameraActivity.this, permissions, permissionRequestCode)); // 권한 진입 버튼 클릭

        // The dim layer follows the sheet: its alpha equals the slide offset while sliding, and it
        // is hidden once the sheet is collapsed.
        errorSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) dimBackground.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                dimBackground.setVisibility(View.VISIBLE);
                dimBackground.setAlpha(slideOffset);
            }
        });

        // The four thumbnails open PinchSkinActivity with request code 5005 once their area has a
        // photo. Each passes the number of captured selected areas, a four-slot mask of which
        // areas have files, and the tapped area's index among the captured ones.
        skinDefault1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a captured ear opens the editor. Ear is first in the order, so its position
                // is 0.
                if (earCheckDone) {
                    skinDefault1.setEnabled(false);
                    boolean[] isfile = new boolean[4];
                    int max = 0;
                    if (isSkinSelect1()) {
                        max++;
                        isfile[0] = true;
                    } else isfile[0] = false;
                    if (bellyCheckDone && isSkinSelect2()) {
                        max++;
                        isfile[1] = true;
                    } else isfile[1] = false;
                    if (footCheckDone && isSkinSelect3()) {
                        max++;
                        isfile[2] = true;
                    } else isfile[2] = false;
                    if (etcCheckDone && isSkinSelect4()) {
                        max++;
                        isfile[3] = true;
                    } else isfile[3] = false;
                    // Marks the screen busy so the shutter ignores taps while the editor is open.
                    // onResume and onActivityResult clear the flag after one second.
                    uploadClicked = true;
                    Intent intent = new Intent(SkinCameraActivity.this, PinchSkinActivity.class);
                    intent.putExtra("imageCount", max);
                    intent.putExtra("position", 0);
                    intent.putExtra("orientation", "ear");
                    intent.putExtra("isfile", isfile);
                    startActivityForResult(intent, 5005);
                }
            }
        });

        skinDefault2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bellyCheckDone && isSkinSelect2()) {
                    skinDefault2.setEnabled(false);
                    boolean[] isfile = new boolean[4];
                    int max = 0;
                    // position counts the captured areas before belly. If the ear was captured,
                    // belly is at index 1, otherwise at 0.
                    int position = 0;
                    if (earCheckDone && isSkinSelect1()) {
                        position = 1;
                        max++;
                        isfile[0] = true;
                    } else isfile[0] = false;
                    if (bellyCheckDone && isSkinSelect2()) {
                        max++;
                        isfile[1] = true;
                    } else isfile[1] = false;
                    if (footCheckDone && isSkinSelect3()) {
                        max++;
                        isfile[2] = true;
                    } else isfile[2] = false;
                    if (etcCheckDone && isSkinSelect4()) {
                        max++;
                        isfile[3] = true;
                    } else isfile[3] = false;
                    uploadClicked = true;
                    Intent intent = new Intent(SkinCameraActivity.this, PinchSkinActivity.class);
                    intent.putExtra("imageCount", max);
                    intent.putExtra("position", position);
                    intent.putExtra("orientation", "belly");
                    intent.putExtra("isfile", isfile);
                    startActivityForResult(intent, 5005);
                }
            }
        });

        skinDefault3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footCheckDone) {
                    skinDefault3.setEnabled(false);
                    boolean[] isfile = new boolean[4];
                    int max = 0;
                    // For foot, position counts captured ear and belly. For example, with ear and
                    // belly captured and etc not, imageCount is 3, position is 2 and the mask is
                    // {true, true, true, false}.
                    int position = 0;
                    if (earCheckDone && isSkinSelect1()) {
                        position = 1;
                        max++;
                        isfile[0] = true;
                    } else isfile[0] = false;
                    if (bellyCheckDone && isSkinSelect2()) {
                        max++;
                        position++;
                        isfile[1] = true;
                    } else isfile[1] = false;
                    if (footCheckDone && isSkinSelect3()) {
                        max++;
                        isfile[2] = true;
                    } else isfile[2] = false;
                    if (etcCheckDone && isSkinSelect4()) {
                        max++;
                        isfile[3] = true;
                    } else isfile[3] = false;
                    uploadClicked = true;
                    Intent intent = new Intent(SkinCameraActivity.this, PinchSkinActivity.class);
                    intent.putExtra("imageCount", max);
                    intent.putExtra("position", position);
                    intent.putExtra("orientation", "foot");
                    intent.putExtra("isfile", isfile);
                    startActivityForResult(intent, 5005);
                }
            }
        });

        skinDefault4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etcCheckDone) {
                    skinDefault4.setEnabled(false);
                    int max = 0;
                    // For etc, position counts every captured area before it. With all four
                    // captured this gives imageCount 4 and position 3.
                    int position = 0;
                    boolean[] isfile = new boolean[4];
                    if (earCheckDone && isSkinSelect1()) {
                        position = 1;
                        max++;
                        isfile[0] = true;
                    } else isfile[0] = false;
                    if (bellyCheckDone && isSkinSelect2()) {
                        max++;
                        position++;
                        isfile[1] = true;
                    } else isfile[1] = false;
                    if (footCheckDone && isSkinSelect3()) {
                        max++;
                        position++;
                        isfile[2] = true;
                    } else isfile[2] = false;
                    if (etcCheckDone && isSkinSelect4()) {
                        max++;
                        isfile[3] = true;
                    } else isfile[3] = false;
                    uploadClicked = true;
                    Intent intent = new Intent(SkinCameraActivity.this, PinchSkinActivity.class);
                    intent.putExtra("imageCount", max);
                    intent.putExtra("position", position);
                    intent.putExtra("orientation", "etc");
                    intent.putExtra("isfile", isfile);
                    startActivityForResult(intent, 5005);
                }
            }
        });
    }

    @Override
    public final void onResume() { // 전환 등 앱 복귀 시
        super.onResume();

        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();

        handler.postDelayed(new Runnable() {
            public void run() {
                uploadClicked = false;
            }
        }, 1000);
        useFrontCamera = false;
        guideButton.setEnabled(true);
        skinDefault1.setEnabled(true);
        skinDefault2.setEnabled(true);
        skinDefault3.setEnabled(true);
        skinDefault4.setEnabled(true);
        oldRatio = 1.0f;
        // A new detector is made on each resume. onTouchEvent feeds it pinch events.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        if(hasAllPermissions()) { // 카메라 진입 가능한 상태인 경우
            useFrontCamera = false; // 첫 카메라는 후면
            // While the completion view is showing, the focus frame and the hint stay hidden.
            if(pickCompleteView.getVisibility() != View.VISIBLE) {
                focusMessage.setVisibility(View.VISIBLE); // 절취선 안내 멘트 노출
                focusView.setVisibility(View.VISIBLE);
            }
            noiseViewParent.setVisibility(View.GONE); // 잡음 화면 부모 감춤
            noiseView.clearAnimation(); // 잡음(노이즈) 화면 애니메이션 제거
            cameraAllowView.setVisibility(View.GONE);
            // Posting through the preview view with a 10 ms delay puts the camera start after the
            // current layout work.
            viewFinder.postDelayed(() -> startCamera(), 10); // 카메라 실행

        } else { // 카메라 진입 허용 되지 않은 경우
            noiseViewParent.setVisibility(View.VISIBLE); // 잡음 화면 부모 노출
            cameraAllowView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.GONE);
            focusMessage.setText("");
            focusMessage.setVisibility(View.GONE);
            ((AnimationDrawable)noiseView.getBackground()).start(); // 잡음(노이즈) 화면 애니메이션 실행
        }

    }

    @Override
    public final synchronized void onPause() { // 전환 등 앱 일시 중지 시
        super.onPause();

        turnOffFlashLight(); // 플래시 라이트 off
        try {
            inferenceThread.quitSafely();
            inferenceThread.join();
            inferenceThread = null;
        } catch (NullPointerException | InterruptedException e) {
            e.getStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            if(pickCompleteView.getVisibility() != View.VISIBLE) { // 촬영 완료 화면이 아닌 경우 타이머 정리
                if(loadingTimer != null) loadingTimer.cancel();
                if(resultTimer != null) {
                    resultTimer.onFinish();
                    resultTimer.cancel();
                }
            }
        } catch (StackOverflowError e) {
            e.getStackTrace();
        }
        cameraExecutor.shutdown();
        super.onDestroy();
    }

    @SuppressLint({"ClickableViewAccessibility", "RestrictedApi"})
    public final void bindPreviewAndCapture(@NonNull ProcessCameraProvider cameraProvider) { // 캡쳐 화면 설정
        Preview preview = new Preview.Builder().build(); // 캡쳐 화면

        final CameraSelector cameraSelector;
        if(useFrontCamera) cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build(); // 전면 카메라로 전환
        else cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();             // 후면 카메라로 전환
        // The target rotation is taken once, from the display rotation at bind time.
        imageCapture = new ImageCapture.Builder().setTargetRotation(SkinCameraActivity.this.getWindowManager().getDefaultDisplay().getRotation()).build();

        // The shutter reacts only when the finger lifts. Returning true for every event consumes
        // the whole gesture, so no click listener is needed.
        captureButton.setOnTouchListener((v, ev) -> { // 촬영 버튼
            if(ev != null) {
                if(ev.getAction() == MotionEvent.ACTION_UP) { // 버튼 뗄 때
                    if(uploadClicked) return true; // 업로드 시 패스
                    if(captureBtnClicked) return true; // 재버튼 클릭 시 대기
                    captureBtnClicked = true;
                    // The shutter is locked for one second after each accepted press.
                    handler.postDelayed(new Runnable() { // 재클릭 대기 시간 조정
                        @Override
                        public void run() {
                            captureBtnClicked = false;
                        }
                    }, 1000);

                    runOnUiThread(() -> {
                        captureFeedback.setState(0);
                        fadeOutAndHide(screenShotLayout);
                    });
                    // The target is the first area whose menu is visible and which has no photo
                    // yet, checked in the order ear, belly, foot, etc. createSkinImageFile from
                    // the base class makes the temporary file.
                    file = null;
                    try {
                        if(!earCheckDone && skinMenu1Parent.getVisibility() == View.VISIBLE)  {
                            file = createSkinImageFile("ear");
                        } else if(!bellyCheckDone && skinMenu2Parent.getVisibility() == View.VISIBLE) {
                            file = createSkinImageFile("belly");
                        } else if(!footCheckDone && skinMenu3Parent.getVisibility() == View.VISIBLE) {
                            file = createSkinImageFile("foot");
                        } else if(!etcCheckDone && skinMenu4Parent.getVisibility() == View.VISIBLE) {
                            file = createSkinImageFile("etc");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // requireNonNull makes a press with no pending area throw here, before the
                    // picture request starts.
                    ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(Objects.requireNonNull(file)).build();

                    // Saves the frame to the temporary file. The result callbacks run on
                    // cameraExecutor, not on the main thread.
                    imageCapture.takePicture(outputFileOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onError(@NonNull ImageCaptureException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(SkinCameraActivity.this, getResources().getText(R.string.capture_error), Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // All view and flag updates after a save are posted to the main
                            // looper.
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The saved file is found again by its name inside the skin
                                    // folder of the app's external files directory, so
                                    // createSkinImageFile must create it there.
                                    File oldFile = new File(getExternalFilesDir("skin"),file.getName());

                                    // The same order as the pre-capture choice, with the area also
                                    // required to be in the persisted selection. The file is
                                    // renamed to ear.png, the fixed name the upload reads. The
                                    // caches are skipped so a retake at the same path shows the
                                    // new image, and the done flag is set only if the rename
                                    // succeeded.
                                    if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earCheckDone && isSkinSelect1()) {
                                        File newFile = new File(getExternalFilesDir("skin"),"ear.png");
                                        boolean success = oldFile.renameTo(newFile);
                                        if (success) {
                                            Picasso.get()
                                                    .load(newFile)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(skinDefault1);

                                            earCheckDone = true;
                                        }
                                    } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyCheckDone && isSkinSelect2()) {
                                        File newFile = new File(getExternalFilesDir("skin"),"belly.png");
                                        boolean success = oldFile.renameTo(newFile);

                                        if (success) {
                                            Picasso.get()
                                                    .load(newFile)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(skinDefault2);

                                            bellyCheckDone = true;
                                        }
                                    } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footCheckDone && isSkinSelect3()) {
                                        File newFile = new File(getExternalFilesDir("skin"),"foot.png");
                                        boolean success = oldFile.renameTo(newFile);
                                        if (success) {
                                            Picasso.get()
                                                    .load(newFile)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(skinDefault3);

                                            footCheckDone = true;
                                        }
                                    } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcCheckDone && isSkinSelect4()) {
                                        File newFile = new File(getExternalFilesDir("skin"),"etc.png");
                                        boolean success = oldFile.renameTo(newFile);
                                        if (success) {
                                            Picasso.get()
                                                    .load(newFile)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(skinDefault4);

                                            etcCheckDone = true;
                                        }
                                    }

                                    // An unselected area counts as complete. A selected one is
                                    // complete only once its done flag is set.
                                    if (!isSkinSelect1()) earCheckSkin1 = true;
                                    else earCheckSkin1 = earCheckDone;
                                    if (!isSkinSelect2()) bellyCheckSkin2 = true;
                                    else bellyCheckSkin2 = bellyCheckDone;
                                    if (!isSkinSelect3()) footCheckSkin3 = true;
                                    else footCheckSkin3 = footCheckDone;
                                    if (!isSkinSelect4()) etcCheckSkin4 = true;
                                    else etcCheckSkin4 = etcCheckDone;

                                    // When every selected area has a photo, the picker and all
                                    // markers are hidden, the completion view and send button
                                    // appear, the hint is cleared and the torch is turned off.
                                    if (earCheckSkin1 && bellyCheckSkin2 && footCheckSkin3 && etcCheckSkin4) { // 촬영 완료 시
                                        pickSkinView.setVisibility(View.GONE);
                                        sendButton.setVisibility(View.VISIBLE);
                                        skin1Now.setVisibility(View.INVISIBLE);
                                        skin2Now.setVisibility(View.INVISIBLE);
                                        skin3Now.setVisibility(View.INVISIBLE);
                                        skin4Now.setVisibility(View.INVISIBLE);
                                        pickCompleteView.setVisibility(View.VISIBLE);
                                        focusView.setVisibility(View.GONE);
                                        focusMessage.setText("");
                                        focusMessage.setVisibility(View.GONE);
                                        turnOffFlashLight();
                                    } else {
                                        // Otherwise the marker, active icon and HTML hint move to
                                        // the next pending selected area, using the same order and
                                        // visibility test as the capture choice.
                                        skin1Now.setVisibility(View.INVISIBLE);
                                        skin2Now.setVisibility(View.INVISIBLE);
                                        skin3Now.setVisibility(View.INVISIBLE);
                                        skin4Now.setVisibility(View.INVISIBLE);
                                        if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earCheckDone && isSkinSelect1()) {
                                            if (isKiosk) {
                                                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                                                setFocusMessage(getResources().getString(R.string.focus_skin1_blue));
                                            } else {
                                                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                                                setFocusMessage(getResources().getString(R.string.focus_skin1));
                                            }
                                            skin1Now.setVisibility(View.VISIBLE);
                                        } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyCheckDone && isSkinSelect2()) {
                                            if (isKiosk) {
                                                skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
                                                setFocusMessage(getResources().getString(R.string.focus_skin2_blue));
                                            } else {
                                                skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
                                                setFocusMessage(getResources().getString(R.string.focus_skin2));
                                            }
                                            skin2Now.setVisibility(View.VISIBLE);
                                        } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footCheckDone && isSkinSelect3()) {
                                            if (isKiosk) {
                                                skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                                                setFocusMessage(getResources().getString(R.string.focus_skin3_blue));
                                            } else {
                                                skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);
                                                setFocusMessage(getResources().getString(R.string.focus_skin3));
                                            }
                                            skin3Now.setVisibility(View.VISIBLE);
                                        } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcCheckDone && isSkinSelect4()) {
                                            if (isKiosk) {
                                                skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                                                setFocusMessage(getResources().getString(R.string.focus_skin4_blue));
                                            } else {
                                                skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
                                                setFocusMessage(getResources().getString(R.string.focus_skin4));
                                            }
                                            skin4Now.setVisibility(View.VISIBLE);
                                        }

                                        if (hasAllPermissions()) {
                                            focusMessage.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            };

                            mainHandler.post(myRunnable);
                        }
                    });
                }
            }
            return true;
        });

        // The preview draws into the PreviewView surface.
        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Binding to this activity's lifecycle lets CameraX open and close the camera as
                // the activity starts and stops. The camera control is then kept for torch, focus
                // and zoom calls.
                camera = cameraProvider.bindToLifecycle(SkinCameraActivity.this, cameraSelector, new UseCase[]{preview,imageCapture});
                cameraControl = camera.getCameraControl();
            }
        }, 100);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (camera ==null) return true;
        scaleGestureDetector.onTouchEvent(motionEvent);

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            //touch to focus
            SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(viewFinder.getWidth(), viewFinder.getHeight());
            MeteringPoint meteringPoint = factory.createPoint(motionEvent.getX(), motionEvent.getY());
            FocusMeteringAction action = new FocusMeteringAction.Builder(meteringPoint).build();
            camera.getCameraControl().startFocusAndMetering(action);
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { // 권한이 획득되었을 때
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permissionRequestCode) {
            if(hasAllPermissions()) { // 권한 모두 획득
                noiseViewParent.setVisibility(View.GONE); // 잡음 화면 부모 감추기
                cameraAllowView.setVisibility(View.GONE);
                focusView.setVisibility(View.VISIBLE);
                resetCapture();
            } else { // 카메라 권한 거부 시 진입 불가 -> 세팅 페이지로 이동
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, // 해당 앱 정보
                        Uri.parse("package:" + getPackageName())); // 해당 패키지 적용
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK starts the settings screen as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }
    }

    public final void resetCapture() {
        // Returns at once while busy. Otherwise it marks the screen busy for 600 ms to absorb
        // repeated taps, clears all four done flags and rebuilds the menus, icons, markers and
        // hint from the persisted selection.
        if(uploadClicked) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadClicked = false;
            }
        }, 600);
        uploadClicked = true;
        earCheckDone = false;
        bellyCheckDone = false;
        footCheckDone = false;
        etcCheckDone = false;

        if (isKiosk) {
            skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
            skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
            skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
        } else {
            skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
            skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);
            skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
            skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
        }

        // All menus are hidden first, then shown again below only for the persisted selected
        // areas.
        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);
        pickSkinView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        pickCompleteView.setVisibility(View.GONE);
        cameraAllowView.setVisibility(View.GONE);
        focusView.setVisibility(View.VISIBLE);
        if (isSkinSelect1()) {
            skin1Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            else skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
        } else if (isSkinSelect2()) {
            skin2Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            else skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
        } else if (isSkinSelect3()) {
            skin3Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            else skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);
        } else if (isSkinSelect4()) {
            skin4Now.setVisibility(View.VISIBLE);
            if (isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
            else skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
        }

        if (isSkinSelect1()) skinMenu1Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect2()) skinMenu2Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect3()) skinMenu3Parent.setVisibility(View.VISIBLE);
        if (isSkinSelect4()) skinMenu4Parent.setVisibility(View.VISIBLE);

        // The popup's working copy is reset to the persisted selection before
        // updateCurrSkinSelectUIUX redraws the popup rows and menus from it.
        currSkinSelect1 = isSkinSelect1();
        currSkinSelect2 = isSkinSelect2();
        currSkinSelect3 = isSkinSelect3();
        currSkinSelect4 = isSkinSelect4();

        updateCurrSkinSelectUIUX();
        // Markers are cleared, then one is set again for the first visible selected area. With
        // every done flag just cleared, that is the first selected area in order.
        skin1Now.setVisibility(View.INVISIBLE);
        skin2Now.setVisibility(View.INVISIBLE);
        skin3Now.setVisibility(View.INVISIBLE);
        skin4Now.setVisibility(View.INVISIBLE);

        if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earCheckDone && isSkinSelect1()) {
            if (isKiosk) {
                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                setFocusMessage(getResources().getString(R.string.focus_skin1_blue));
            } else {
                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                setFocusMessage(getResources().getString(R.string.focus_skin1));
            }
            skin1Now.setVisibility(View.VISIBLE);

            // Each else pairs with the inner isKiosk test, so these lines pick the kiosk or
            // default off icon only for areas that have no photo.
            if (!bellyCheckDone) if (isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
            else skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);
            if (!footCheckDone) if (isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
            else skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
            if (!etcCheckDone) if (isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
        } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyCheckDone && isSkinSelect2()) {
            skinDefault2.setImageResource(isKiosk ? R.drawable.common_check_skin_2_on_blue : R.drawable.common_check_skin_2_on);
            skin2Now.setVisibility(View.VISIBLE);

            if (isKiosk) setFocusMessage(getResources().getString(R.string.focus_skin2_blue));
            else setFocusMessage(getResources().getString(R.string.focus_skin2));

            if (!footCheckDone) skinDefault3.setImageResource(isKiosk ? R.drawable.common_check_skin_3_off_blue : R.drawable.common_check_skin_3_off);
            if (!etcCheckDone) skinDefault4.setImageResource(isKiosk ? R.drawable.common_check_skin_4_off_blue : R.drawable.common_check_skin_4_off);
        } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footCheckDone && isSkinSelect3()) {
            skinDefault3.setImageResource(isKiosk ? R.drawable.common_check_skin_3_on_blue : R.drawable.common_check_skin_3_on);
            skin3Now.setVisibility(View.VISIBLE);
            if (isKiosk) setFocusMessage(getResources().getString(R.string.focus_skin3_blue));
            else setFocusMessage(getResources().getString(R.string.focus_skin3));

            if (!etcCheckDone) skinDefault4.setImageResource(isKiosk ? R.drawable.common_check_skin_4_off_blue : R.drawable.common_check_skin_4_off);
        } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcCheckDone && isSkinSelect4()) {
            skinDefault4.setImageResource(isKiosk ? R.drawable.common_check_skin_4_on_blue : R.drawable.common_check_skin_4_on);
            skin4Now.setVisibility(View.VISIBLE);
            if (isKiosk) setFocusMessage(getResources().getString(R.string.focus_skin4_blue));
            else setFocusMessage(getResources().getString(R.string.focus_skin4));
        }

        // With all done flags cleared, completion holds only when no area is selected, and only
        // then is the focus frame hidden.
        if (!isSkinSelect1()) earCheckSkin1 = true;
        else earCheckSkin1 = earCheckDone;
        if (!isSkinSelect2()) bellyCheckSkin2 = true;
        else bellyCheckSkin2 = bellyCheckDone;
        if (!isSkinSelect3()) footCheckSkin3 = true;
        else footCheckSkin3 = footCheckDone;
        if (!isSkinSelect4()) etcCheckSkin4 = true;
        else etcCheckSkin4 = etcCheckDone;

        if (earCheckSkin1 && bellyCheckSkin2 && footCheckSkin3 && etcCheckSkin4) {
            focusView.setVisibility(View.GONE);
        } else {
            focusView.setVisibility(View.VISIBLE);
        }

        if (!hasAllPermissions()) {
            focusMessage.setText("");
            focusMessage.setVisibility(View.GONE);
        } else {
            focusMessage.setVisibility(View.VISIBLE);
        }
    }

    public final void submitImages() { // 업로드
        // Refreshes the access token first when the stored expiry lies more than one second in the
        // past; a missing expiry reads as 0. For example, an expiry of 10,000 ms and a current
        // time of 11,001 ms take the refresh path. SkinTokenCallback then gets the response, and
        // this call returns without uploading.
        long currentTime = System.currentTimeMillis();
        long tokenExpirationTime = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getLong("AccessTokenExpirationTime", 0);

        if (tokenExpirationTime + 1000 < currentTime) { // 토큰 만료 시 갱신
            final String tokenUrl = apiCredentials.host + "/sdk/v1/token/refresh";
            FormBody formBody = new FormBody.Builder()
                    .add("accessToken", getAccessToken())
                    .add("refreshToken", getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("accessRefreshToken", "")).build();
            httpHelper.post2(tokenUrl, formBody, new SkinTokenCallback(this));
            return;
        }

        // The torch is turned off before the loading overlay covers the camera.
        turnOffFlashLight();

        // Shows the loading overlay and resets the bar and percent to 0. The kiosk dog animation
        // is started explicitly here.
        handler.post(new Runnable() {
            public void run() {
                loadingTitle.setText(getResources().getString(R.string.loading_ment_skin_title));
                loadingParentView.setVisibility(View.VISIBLE);
                if(isKiosk){
                    loadingDogAnimation.setAnimation("chacpet_loading_dog.json");
                    loadingDogAnimation.playAnimation();
                }
                pickCompleteView.setVisibility(View.GONE);
                loadingMessage.setText(getResources().getString(R.string.loading_ment_skin_depth1));
                loadingProgressBar.setProgress(0);
                loadingPercent.setText(String.valueOf(0));
            }
        });

        // The upload counts as the first half of the progress display. pct is the share of bytes
        // written, rounded up; the bar gets pct*100/2 and the text pct/2. For example, 30 of 120
        // bytes gives pct 25, bar 1250 and text "12". At 100 % this reaches 5000 and "50", after
        // which the loading timer takes over.
        ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
            public void onProgress(long num, long contentLength) {
                // This branch is also taken on the first callback when the content length is
                // unknown or 0, so the loading timer can start before any real progress is shown.
                if (num >= contentLength) {
                    runOnUiThread(() -> startLoadingTimer());
                } else {
                    if (contentLength <= 0) return;
                    final int pct = (int) Math.ceil(100D * num / contentLength);
                    if (pct <= 100)
                        runOnUiThread(() -> { // 업로드 진행률은 전체의 절반으로 표시
                            loadingProgressBar.setProgress((pct * 100) / 2);
                            loadingPercent.setText(String.valueOf(pct / 2));
                        });
                }
            }
        };

        // The form carries fileType, vendorId (the client id) and petId, then one "files" part per
        // selected area that has a photo, in the order ear, belly, foot, etc. Each part reads the
        // fixed-name PNG from the skin folder.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("image/png");

        requestBody.addFormDataPart("fileType","IMAGE");
        requestBody.addFormDataPart("vendorId", apiCredentials.clientId);
        requestBody.addFormDataPart("petId",petId);

        if (earCheckDone && isSkinSelect1()) {
            requestBody.addFormDataPart("files","ear.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "ear.png"), mediaType));
        }
        if (bellyCheckDone && isSkinSelect2()) {
            requestBody.addFormDataPart("files","belly.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "belly.png"), mediaType));
        }
        if (footCheckDone && isSkinSelect3()) {
            requestBody.addFormDataPart("files","foot.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "foot.png"), mediaType));
        }
        if (etcCheckDone && isSkinSelect4()) {
            requestBody.addFormDataPart("files","etc.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "etc.png"), mediaType));
        }

        // The device locale as a language tag is sent in the locale header.
        String lang = Locale.getDefault().toLanguageTag();
        MultipartBody multipartBody = requestBody.build();

        // AuthInterceptor runs as an application interceptor. The progress wrapper is added as a
        // network interceptor, so it wraps the body that is actually written to the connection.
        Interceptor requestInterceptor = new AuthInterceptor();
        Interceptor uploadInterceptor = new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Requests without a body pass through unwrapped.
                if (originalRequest.body() == null) return chain.proceed(originalRequest);
                Request progressRequest = originalRequest.newBuilder().method(originalRequest.method(), new ProgressRequestBody(originalRequest.body(), progressListener)).build();
                return chain.proceed(progressRequest);
            }
        };
        // A new client is built for each upload, with a 2-minute connect timeout and 1-minute read
        // and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(requestInterceptor).addNetworkInterceptor(uploadInterceptor).connectTimeout(2, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).build();

        String url = apiCredentials.host + "/sdk/v1/diagnosis/dog-skin";

        // Authorization is the literal "sdk" joined directly to the access token. Region and
        // locale go in their own headers.
        Request request = new Request.Builder().addHeader("Content-Type", "multipart/form-data").addHeader("TT-OS", "ANDROID").addHeader("Authorization", "sdk" + getAccessToken()).addHeader("TT-Region", apiCredentials.region).addHeader("TT-Locale", lang).url(url).post(multipartBody).build();

        // enqueue runs the call off the main thread, so both callbacks switch to the UI thread
        // before they touch views.
        client.newCall(request).enqueue(new Callback() {
            // Stops the loading timer and any earlier result timer, then starts a new result timer
            // with timerCount set to 9000.
            private void startResultTimer() {
                if (loadingTimer != null) loadingTimer.cancel();
                if (resultTimer != null) resultTimer.cancel();
                timerCount = 9000;
                resultTimer = new ResultTimer(SkinCameraActivity.this);
                resultTimer.start();
            }

            // On a network failure the overlay is hidden, the completion view is shown again and
            // send is enabled so the user can retry.
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(SkinCameraActivity.this, getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
                    loadingParentView.setVisibility(View.GONE);
                    pickCompleteView.setVisibility(View.VISIBLE);
                    focusMessage.setText("");
                    focusMessage.setVisibility(View.GONE);
                    focusView.setVisibility(View.GONE);
                    uploadClicked = false;
                    sendButton.setEnabled(true);
                });
            }

            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body is read into a string on the network thread. The UI code below uses
                // only this string.
                String message = Objects.requireNonNull(response.body()).string();

                runOnUiThread(() -> {
                    // The result timer is started through the handler, and the response is handled
                    // 1100 ms later.
                    handler.post(new Runnable() { // 비동기 처리
                        public void run() {
                            startResultTimer();
                        }
                    });

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject res = new JSONObject(message);
                                // The status field picks the outcome: "ERROR" shows an error
                                // dialog, "RETRY" opens the retry sheet, and any other value
                                // counts as success. A reply without a status, or one that is not
                                // JSON, goes to the catch branch.
                                String resStatus = res.getString("status");
                                if(resStatus.equals("ERROR")) {
                                    loadingParentView.setVisibility(View.GONE);
                                    resultTimer.onFinish();
                                    uploadClicked = false;
                                    sendButton.setEnabled(true);
                                    AlertDialogHelper.showModeDialog(SkinCameraActivity.this, getString(R.string.diag_error1), getString(R.string.diag_error2), 0, errorDialogCallback);
                                } else if (resStatus.equals("RETRY")) { // 분석 재시도
                                    parseSkinResponse(message);
                                } else { // Result 전달 및 완료
                                    loadingParentView.setVisibility(View.GONE);
                                    resultTimer.onFinish();
                                    // The launching intent is reused as the result, with the raw
                                    // response JSON under "result".
                                    Intent intent = getIntent();
                                    intent.putExtra("result", message);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) { // JSON 이 아닌 응답(오류 페이지 등)
                                e.printStackTrace();
                                Toast.makeText(SkinCameraActivity.this, getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
                                loadingParentView.setVisibility(View.GONE);
                                pickCompleteView.setVisibility(View.VISIBLE);
                                uploadClicked = false;
                                sendButton.setEnabled(true);
                            }
                        }
                    }, 1100);
                });
            }
        });
    }

    /**
     * Finds the popup views each time it is called, draws each row from the persisted selection,
     * copies that selection into the working copy and wires the row toggles. The toggles change
     * only the working copy and the menus until Yes commits them.
     */
    public final void setupSkinSelectPopup() {
        // A click listener with no action lets the popup absorb taps, so controls behind it do not
        // react.
        skinSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // 오클릭 방어
            }
        });

        skinSelect1Layout = findViewById(R.id.select_skin1);
        skinSelect2Layout = findViewById(R.id.select_skin2);
        skinSelect3Layout = findViewById(R.id.select_skin3);
        skinSelect4Layout = findViewById(R.id.select_skin4);
        skinSelect1Check = findViewById(R.id.select_skin1_check);
        skinSelect2Check = findViewById(R.id.select_skin2_check);
        skinSelect3Check = findViewById(R.id.select_skin3_check);
        skinSelect4Check = findViewById(R.id.select_skin4_check);
        popFlashToggle = findViewById(R.id.pop_flash_select);
        skinSelectYesTxt = findViewById(R.id.pop_skin_select_yes);
        noSelectBtn = findViewById(R.id.pop_skin_select_no);
        selectSkinImg1 = findViewById(R.id.select_skin_img_1);
        selectSkinImg2 = findViewById(R.id.select_skin_img_2);
        selectSkinImg3 = findViewById(R.id.select_skin_img_3);
        selectSkinImg4 = findViewById(R.id.select_skin_img_4);

        if (isSkinSelect1()) {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect2()) {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect3()) {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect4()) {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        currSkinSelect1 = isSkinSelect1();
        currSkinSelect2 = isSkinSelect2();
        currSkinSelect3 = isSkinSelect3();
        currSkinSelect4 = isSkinSelect4();

        // Menus, markers, hint and completion state are redrawn from the copied selection.
        refreshSkinMenu();

        // Each row toggles its working flag and its check icon. turnOnOffSkinMenu shows or hides
        // the matching menu at once, before anything is saved.
        skinSelect1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currSkinSelect1) {
                    skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                    skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                    currSkinSelect1 = false;
                } else {
                    skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                    if (isKiosk) skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    else skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                    currSkinSelect1 = true;
                }
                turnOnOffSkinMenu();
            }
        });

        skinSelect2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currSkinSelect2) {
                    skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                    skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                    currSkinSelect2 = false;
                } else {
                    skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                    if (isKiosk) skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    else skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                    currSkinSelect2 = true;
                }
                turnOnOffSkinMenu();
            }
        });

        skinSelect3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currSkinSelect3) {
                    currSkinSelect3 = false;
                    skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                    skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                } else {
                    currSkinSelect3 = true;
                    skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                    if (isKiosk) skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    else skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
                turnOnOffSkinMenu();
            }
        });

        skinSelect4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currSkinSelect4) {
                    currSkinSelect4 = false;
                    skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                    skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                } else {
                    currSkinSelect4 = true;
                    skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                    if (isKiosk) skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    else skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
                turnOnOffSkinMenu();
            }
        });

        // The popup's flash toggle reuses the flash button, with the same permission check,
        // rear-lens rule and debounce.
        popFlashToggle.setOnClickListener((v) -> {
            flashButton.performClick();
        });

        skinSelectYesTxt.setOnClickListener((v) -> { // '예' 버튼 클릭 시
            // Yes does nothing while no area is chosen. Otherwise it saves the working copy, marks
            // the selection confirmed, redraws and shows the hint bubble for 5 seconds.
            if (!currSkinSelect1 && !currSkinSelect2 && !currSkinSelect3 && !currSkinSelect4) return;
            skinSelectLayout.setVisibility(View.GONE);
            setSkinSelect1(currSkinSelect1);
            setSkinSelect2(currSkinSelect2);
            setSkinSelect3(currSkinSelect3);
            setSkinSelect4(currSkinSelect4);
            setSkinSelected(true);

            refreshSkinMenu();
            guideHintChat.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() { // 5초 뒤 말풍선 이미지 감춤
                @Override
                public void run() {
                    if(guideHintChat != null) guideHintChat.setVisibility(View.INVISIBLE);
                }
            }, 5000);

            // With permission the hint shows unless capture is already complete. Without
            // permission the focus frame is hidden.
            if(hasAllPermissions()) { // 권한 획득 시 피부 사진 촬영 가능 전환
                if(pickCompleteView.getVisibility() != View.VISIBLE) focusMessage.setVisibility(View.VISIBLE);
            }
            else focusView.setVisibility(View.GONE);
        });

        noSelectBtn.setOnClickListener(this::onSkinSelectClick);

        // Reopens the popup with its rows redrawn from the persisted selection. It is ignored
        // without camera permission or while busy.
        refreshSkinBtn.setOnClickListener(view -> {
            if(!hasAllPermissions()) return; // 권한 미획득 상태는 버튼 무시
            if(uploadClicked) return;
            turnOffFlashLight();
            updateCurrSkinSelectUIUX();
            skinSelectLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Row checks are drawn from the persisted selection. The menus at the end follow the working
     * copy, so callers set that copy first when the two must match.
     */
    public final void updateCurrSkinSelectUIUX() {
        if (isSkinSelect1()) {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect2()) {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect3()) {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        if (isSkinSelect4()) {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (isKiosk) skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            else skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
        } else {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }

        turnOnOffSkinMenu();
    }

    /**
     * Menus follow the working copy. The Yes button is blue when at least one area is chosen and
     * grey when none is, with white text in both cases.
     */
    public final void turnOnOffSkinMenu() {
        if (currSkinSelect1) skinMenu1Parent.setVisibility(View.VISIBLE);
        else skinMenu1Parent.setVisibility(View.GONE);

        if (currSkinSelect2) skinMenu2Parent.setVisibility(View.VISIBLE);
        else skinMenu2Parent.setVisibility(View.GONE);

        if (currSkinSelect3) skinMenu3Parent.setVisibility(View.VISIBLE);
        else skinMenu3Parent.setVisibility(View.GONE);

        if (currSkinSelect4) skinMenu4Parent.setVisibility(View.VISIBLE);
        else skinMenu4Parent.setVisibility(View.GONE);

        if (currSkinSelect1 || currSkinSelect2 || currSkinSelect3 || currSkinSelect4) {
            skinSelectYesTxt.setBackgroundResource(R.drawable.round_radius_10_2c7fdf);
            skinSelectYesTxt.setTextColor(Color.parseColor("#ffffff"));
        } else {
            skinSelectYesTxt.setBackgroundResource(R.drawable.round_radius_10_d3d3d3);
            skinSelectYesTxt.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Redraws the menus and the Yes button from the working copy, then the marker, active icon and
     * hint for the first visible, pending, persisted area. It also switches between the picking
     * layout and the completion layout.
     */
    public final void refreshSkinMenu() {
        if (currSkinSelect1) skinMenu1Parent.setVisibility(View.VISIBLE);
        else skinMenu1Parent.setVisibility(View.GONE);

        if (currSkinSelect2) skinMenu2Parent.setVisibility(View.VISIBLE);
        else skinMenu2Parent.setVisibility(View.GONE);

        if (currSkinSelect3) skinMenu3Parent.setVisibility(View.VISIBLE);
        else skinMenu3Parent.setVisibility(View.GONE);

        if (currSkinSelect4) skinMenu4Parent.setVisibility(View.VISIBLE);
        else skinMenu4Parent.setVisibility(View.GONE);

        if (currSkinSelect1 || currSkinSelect2 || currSkinSelect3 || currSkinSelect4) {
            skinSelectYesTxt.setBackgroundResource(R.drawable.round_radius_10_2c7fdf);
            skinSelectYesTxt.setTextColor(Color.parseColor("#ffffff"));
        } else {
            skinSelectYesTxt.setBackgroundResource(R.drawable.round_radius_10_d3d3d3);
            skinSelectYesTxt.setTextColor(Color.parseColor("#ffffff"));
        }

        skin1Now.setVisibility(View.INVISIBLE);
        skin2Now.setVisibility(View.INVISIBLE);
        skin3Now.setVisibility(View.INVISIBLE);
        skin4Now.setVisibility(View.INVISIBLE);

        // Areas are checked in the order ear, belly, foot, etc. Areas after the chosen one that
        // have no photo get their off icon.
        if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earCheckDone && isSkinSelect1()) {
            if (isKiosk) {
                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                setFocusMessage(getResources().getString(R.string.focus_skin1_blue));
            } else {
                skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                setFocusMessage(getResources().getString(R.string.focus_skin1));
            }
            skin1Now.setVisibility(View.VISIBLE);

            if (!bellyCheckDone){
                if(isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                else skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);

            }
            if (!footCheckDone){
                if(isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                else skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
            }

            if (!etcCheckDone){
                if(!isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
                else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            }
        } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyCheckDone && isSkinSelect2()) {

            if(isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            else skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
            skin2Now.setVisibility(View.VISIBLE);

            if(isKiosk){
                setFocusMessage(getResources().getString(R.string.focus_skin2_blue));
                if (!footCheckDone) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                if (!etcCheckDone) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            }else{
                setFocusMessage(getResources().getString(R.string.focus_skin2));
                if (!footCheckDone) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
                if (!etcCheckDone) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
            }

            if (!footCheckDone){
                if(isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                else skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
            }

            if (!etcCheckDone){
                if(!isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
                else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            }
        } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footCheckDone && isSkinSelect3()) {

            if(isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            else skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);

            skin3Now.setVisibility(View.VISIBLE);

            if(isKiosk) setFocusMessage(getResources().getString(R.string.focus_skin3_blue));
            else setFocusMessage(getResources().getString(R.string.focus_skin3));

            if (!etcCheckDone){
                if(!isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
                else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            }
        } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcCheckDone && isSkinSelect4()) {

            if(isKiosk) {
                skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                setFocusMessage(getResources().getString(R.string.focus_skin4_blue));
            }
            else {
                skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
                setFocusMessage(getResources().getString(R.string.focus_skin4));
            }
            skin4Now.setVisibility(View.VISIBLE);
        }

        // Completion uses the persisted selection: unselected areas count as done.
        if (!isSkinSelect1()) earCheckSkin1 = true;
        else earCheckSkin1 = earCheckDone;
        if (!isSkinSelect2()) bellyCheckSkin2 = true;
        else bellyCheckSkin2 = bellyCheckDone;
        if (!isSkinSelect3()) footCheckSkin3 = true;
        else footCheckSkin3 = footCheckDone;
        if (!isSkinSelect4()) etcCheckSkin4 = true;
        else etcCheckSkin4 = etcCheckDone;

        // For example, with only ear and foot selected and both captured, all four flags are true
        // and send appears.
        if (earCheckSkin1 && bellyCheckSkin2 && footCheckSkin3 && etcCheckSkin4) { // 촬영완료 시
            pickSkinView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            skin1Now.setVisibility(View.INVISIBLE);
            skin2Now.setVisibility(View.INVISIBLE);
            skin3Now.setVisibility(View.INVISIBLE);
            skin4Now.setVisibility(View.INVISIBLE);
            pickCompleteView.setVisibility(View.VISIBLE);
            focusMessage.setText("");
            focusMessage.setVisibility(View.GONE);
            focusView.setVisibility(View.GONE);
        } else {
            pickCompleteView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickSkinView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.VISIBLE);

            if (hasAllPermissions()) focusMessage.setVisibility(View.VISIBLE);
        }

        // Without permission the hint is cleared and hidden whatever the completion state.
        if (!hasAllPermissions()) {
            focusMessage.setText("");
            focusMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) { // 연결 뷰로부터 전달된 결과가 있는 경우
        super.onActivityResult(requestCode, resultCode, data);

        guideButton.setEnabled(true);
        skinDefault1.setEnabled(true);
        skinDefault2.setEnabled(true);
        skinDefault3.setEnabled(true);
        skinDefault4.setEnabled(true);
        handler.postDelayed(new Runnable() {
            public void run() {
                uploadClicked = false;
            }
        }, 1000);

        if(requestCode == 4011)
            finish();
        else if(requestCode == 5005){
            // Only an OK result carrying data updates the state. The update runs 10 ms later on
            // the handler.
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pickSkinView.setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.GONE);
                            cameraAllowView.setVisibility(View.GONE);
                            pickCompleteView.setVisibility(View.GONE);
                            focusView.setVisibility(View.VISIBLE);

                            // The editor must return a four-slot "isfile" array in the order ear,
                            // belly, foot, etc.
                            boolean[] isFile = data.getBooleanArrayExtra("isfile");

                            // A false slot means that area's photo is gone, so its done flag is
                            // cleared. A true slot leaves the flag unchanged and never marks an
                            // area done.
                            if(!isFile[0]) earCheckDone = false;
                            if(!isFile[1]) bellyCheckDone = false;
                            if(!isFile[2]) footCheckDone = false;
                            if(!isFile[3]) etcCheckDone = false;

                            if (!etcCheckDone) {
                                if (isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                                else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
                            }
                            if (!bellyCheckDone) {
                                if (isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                                else skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);
                            }

                            if (!footCheckDone) {
                                if (isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                                else skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
                            }
                            if (!earCheckDone) {
                                if (isKiosk) skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                                else skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                            }

                            focusMessage.setVisibility(View.VISIBLE);
                            skin1Now.setVisibility(View.INVISIBLE);
                            skin2Now.setVisibility(View.INVISIBLE);
                            skin3Now.setVisibility(View.INVISIBLE);
                            skin4Now.setVisibility(View.INVISIBLE);
                            // The first selected area still without a photo gets the marker,
                            // active icon and hint. Unlike the other redraws, menu visibility is
                            // not tested here.
                            if (!earCheckDone && isSkinSelect1()) {
                                skin1Now.setVisibility(View.VISIBLE);
                                if (isKiosk) {
                                    skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                                    setFocusMessage(getResources().getString(R.string.focus_skin1_blue));
                                } else {
                                    skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                                    setFocusMessage(getResources().getString(R.string.focus_skin1));
                                }

                            } else if (!bellyCheckDone && isSkinSelect2()) {
                                skin2Now.setVisibility(View.VISIBLE);
                                if (isKiosk) {
                                    skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
                                    setFocusMessage(getResources().getString(R.string.focus_skin2_blue));
                                } else {
                                    skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
                                    setFocusMessage(getResources().getString(R.string.focus_skin2));
                                }

                            } else if (!footCheckDone && isSkinSelect3()) {
                                skin3Now.setVisibility(View.VISIBLE);
                                if (isKiosk) {
                                    skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                                    setFocusMessage(getResources().getString(R.string.focus_skin3_blue));
                                } else {
                                    skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);
                                    setFocusMessage(getResources().getString(R.string.focus_skin3));
                                }

                            } else if (!etcCheckDone && isSkinSelect4()) {
                                skin4Now.setVisibility(View.VISIBLE);
                                if (isKiosk) {
                                    skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                                    setFocusMessage(getResources().getString(R.string.focus_skin4_blue));
                                } else {
                                    skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
                                    setFocusMessage(getResources().getString(R.string.focus_skin4));
                                }

                            } else return;
                            focusView.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                }
            }
        }else if(requestCode == 1024) resetCapture();
    }

    // 권한 획득 시 플래시 off
    public final void turnOffFlashLight() {
        // Does nothing without permission. camera can be null before the first bind, and
        // popFlashToggle before the popup is set up; both are checked.
        if(hasAllPermissions()) {
            if(camera != null) camera.getCameraControl().enableTorch(false); // 카메라 실행 전일 수 있음
            flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
            if(popFlashToggle != null) popFlashToggle.setBackgroundResource(R.drawable.v4_btn_toggle_off); // 부위 선택 팝업 설정 전일 수 있음
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while the selection popup is open. Otherwise it follows the same rule as
        // the close button: confirm if any selected area has a photo, else finish.
        if (skinSelectLayout.getVisibility() == View.VISIBLE) return;
        boolean ear = false, belly = false, foot = false, etc = false;
        if (earCheckDone && isSkinSelect1()) ear = true;
        if (bellyCheckDone && isSkinSelect2()) belly = true;
        if (footCheckDone && isSkinSelect3()) foot = true;
        if (etcCheckDone && isSkinSelect4()) etc = true;
        if (ear || belly || foot || etc) {
            AlertDialogHelper.showDialog(this,
                    getString(R.string.camera_process_title_ment),
                    getString(R.string.camera_process_ment),
                    getString(R.string.camera_exit),
                    getString(R.string.common_cancel), exitDialogCallback);
        } else finish();
    }

    // 촬영 안내 멘트를 HTML로 표시
    public final void setFocusMessage(String txt) {
        // From API 24 the legacy HTML mode is used; older versions use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            focusMessage.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            focusMessage.setText(Html.fromHtml(txt));
        }
    }

    @SuppressLint("InflateParams")
    public final void parseSkinResponse(String message) throws JSONException {
        pickCompleteView.setVisibility(View.GONE);
        loadingParentView.setVisibility(View.GONE);

        skinImgArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(message);
        // data is an array of arrays. For example, [["EAR",...],["FOOT",...]] gives cnt 2 with
        // isEar and isFoot set.
        JSONArray parseArray = jsonObject.getJSONArray("data");
        int cnt = 0;
        isEar = false;
        isBelly = false;
        isFoot = false;
        isEtc = false;

        // Entries with any other first element are not counted or stored.
        for (int i = 0; i < parseArray.length(); i++) {
            JSONArray jsonSubArray = parseArray.getJSONArray(i);
            String opt = jsonSubArray.getString(0);
            switch (opt) {
                case "EAR":
                    cnt++;
                    skinImgArray.add(jsonSubArray);
                    isEar = true;
                    break;
                case "BELLY":
                    cnt++;
                    skinImgArray.add(jsonSubArray);
                    isBelly = true;
                    break;
                case "FOOT":
                    cnt++;
                    skinImgArray.add(jsonSubArray);
                    isFoot = true;
                    break;
                case "ETC":
                    cnt++;
                    skinImgArray.add(jsonSubArray);
                    isEtc = true;
                    break;
            }
        }

        // These arrays have cnt slots, while the dot loop below runs over every entry of data. It
        // stays within bounds only when every entry carries one of the four codes.
        dotPrimaryViews = new ImageView[cnt];
        dotSecondaryViews = new ImageView[cnt];
        LayoutInflater inflater = LayoutInflater.from(SkinCameraActivity.this);

        ivArrayDotsPager1 = new ImageView[cnt];
        ivArrayDotsPager2 = new ImageView[cnt];
        parentDotsIndicatorView.removeAllViews();

        for (int i = 0; i < parseArray.length(); i++) {    // 점 생성
            View rowView = null;
            if (isDeviceWidthSet()) rowView = inflater.inflate(R.layout.dot_indicatorview, null);
            else rowView = inflater.inflate(R.layout.dot_indicatorview_s, null);

            ivArrayDotsPager1[i] = rowView.findViewById(R.id.depth1_on);
            ivArrayDotsPager2[i] = rowView.findViewById(R.id.depth1_off);

            // The first dot starts in its on state and the rest off.
            if (i == 0) {
                ivArrayDotsPager1[i].setVisibility(View.VISIBLE);
                ivArrayDotsPager2[i].setVisibility(View.GONE);
            } else {
                ivArrayDotsPager1[i].setVisibility(View.GONE);
                ivArrayDotsPager2[i].setVisibility(View.VISIBLE);
            }
            parentDotsIndicatorView.addView(rowView);
        }
        // With one page or none, the dots are hidden.
        if (parseArray.length() <= 1) parentDotsIndicatorView.setVisibility(View.GONE);
        else parentDotsIndicatorView.setVisibility(View.VISIBLE);
        PagerAdapter adapter = new SkinPagerAdapter(SkinCameraActivity.this, cnt, inflater);
        viewPager.setAdapter(adapter);
        // Old page listeners are removed so that repeated RETRY replies do not stack listeners on
        // the same pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new SkinPageChangeListener(SkinCameraActivity.this));

        SkinCameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dragging is disabled, so the sheet closes only through its buttons.
                errorSheetBehavior.setDraggable(false);
                errorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Confirming clears the busy flag and the done flags of the areas the server named, resets
        // their icons (ear to active, the rest to off) and highlights the first pending selected
        // area. It then returns to the picking layout and collapses the sheet.
        errorConfirmButton.setOnClickListener(view -> { // 확인 버튼 클릭

            uploadClicked = false;
            SkinCameraActivity.this.runOnUiThread(() -> {
                pickCompleteView.setVisibility(View.GONE);
                if (isEar) earCheckDone = false;
                if (isBelly) bellyCheckDone = false;
                if (isFoot) footCheckDone = false;
                if (isEtc) etcCheckDone = false;
                if (!etcCheckDone){
                    if(isKiosk) skinDefault4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                    else skinDefault4.setImageResource(R.drawable.common_check_skin_4_off);
                }
                if (!bellyCheckDone) {
                    if(isKiosk) skinDefault2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                    else skinDefault2.setImageResource(R.drawable.common_check_skin_2_off);
                }
                if (!footCheckDone){
                    if(isKiosk) skinDefault3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                    else skinDefault3.setImageResource(R.drawable.common_check_skin_3_off);
                }

                if (!earCheckDone){
                    if(isKiosk) skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                    else skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                }
                skin1Now.setVisibility(View.INVISIBLE);
                skin2Now.setVisibility(View.INVISIBLE);
                skin3Now.setVisibility(View.INVISIBLE);
                skin4Now.setVisibility(View.INVISIBLE);

                if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earCheckDone && isSkinSelect1()) {
                    skin1Now.setVisibility(View.VISIBLE);
                    if(isKiosk) {
                        skinDefault1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                        setFocusMessage(getResources().getString(R.string.focus_skin1_blue));
                    }
                    else {
                        skinDefault1.setImageResource(R.drawable.common_check_skin_1_on);
                        setFocusMessage(getResources().getString(R.string.focus_skin1));
                    }
                } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyCheckDone && isSkinSelect2()) {
                    skin2Now.setVisibility(View.VISIBLE);
                    if(isKiosk){
                        skinDefault2.setImageResource(R.drawable.common_check_skin_2_on_blue);
                        setFocusMessage(getResources().getString(R.string.focus_skin2_blue));}
                    else {
                        skinDefault2.setImageResource(R.drawable.common_check_skin_2_on);
                        setFocusMessage(getResources().getString(R.string.focus_skin2));
                    }

                } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footCheckDone && isSkinSelect3()) {
                    skin3Now.setVisibility(View.VISIBLE);
                    if(isKiosk){
                        skinDefault3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                        setFocusMessage(getResources().getString(R.string.focus_skin3_blue));}
                    else {
                        skinDefault3.setImageResource(R.drawable.common_check_skin_3_on);
                        setFocusMessage(getResources().getString(R.string.focus_skin3));
                    }

                } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcCheckDone && isSkinSelect4()) {
                    skin4Now.setVisibility(View.VISIBLE);
                    if(isKiosk){
                        skinDefault4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                        setFocusMessage(getResources().getString(R.string.focus_skin4_blue));
                    }else{
                        skinDefault4.setImageResource(R.drawable.common_check_skin_4_on);
                        setFocusMessage(getResources().getString(R.string.focus_skin4));
                    }
                }

                sendButton.setEnabled(true);
                sendButton.setVisibility(View.GONE);
                pickSkinView.setVisibility(View.VISIBLE);
                pickCompleteView.setVisibility(View.GONE);
            });
            // These run outside the posted block, right after it is queued.
            if (hasAllPermissions()) {
                focusMessage.setVisibility(View.VISIBLE);
            }
            focusView.setVisibility(View.VISIBLE);
            // Collapsing is posted, and the sheet callback hides the dim layer once the collapsed
            // state is reached.
            handler.post(new Runnable() { // 비동기 처리
                public void run() {
                    errorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        });
    }

    /**
     * A result of 0 selects all four areas: it marks the selection confirmed, sets both the
     * working copy and the persisted flags to true, draws every row as checked and redraws the
     * menus. Any other result changes nothing and leaves the popup open.
     */
    public final class SkinSelectDialogListener implements AlertDialogHelper.ResultCallback { // 피부 부위 선택 알림창 콜백 - 전체 부위 선택
        @Override
        public final void onResult(int result) {
            if(result == 0) {
                skinSelectLayout.setVisibility(View.GONE);

                setSkinSelected(true);
                currSkinSelect1 = true;
                currSkinSelect2 = true;
                currSkinSelect3 = true;
                currSkinSelect4 = true;

                setSkinSelect1(true);
                setSkinSelect2(true);
                setSkinSelect3(true);
                setSkinSelect4(true);

                skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);

                if(isKiosk) {
                    skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                    skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                } else {
                    skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                    skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                    skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                    skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }

                refreshSkinMenu();
            }
        }
    }

    /**
     * Pinch zoom. Each scale step multiplies the camera's current zoom ratio by the frame's scale
     * factor; for example, 2.0 with a factor of 1.1 requests 2.2.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            oldRatio *= detector.getScaleFactor();
            // oldRatio is clamped to 0.1..5.0, so 4.8 times 1.2 (5.76) is stored as 5.0.
            oldRatio = Math.max(0.1f, Math.min(oldRatio, 5.0f));
            float currentZoomRatio = 0.0f;
            if(camera.getCameraInfo().getZoomState().getValue() != null) {
                currentZoomRatio = camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
            }
            float delta = detector.getScaleFactor();
            camera.getCameraControl().setZoomRatio(currentZoomRatio * delta);
            return true;
        }
    }
}
