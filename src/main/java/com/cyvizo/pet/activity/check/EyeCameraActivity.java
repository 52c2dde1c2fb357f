/*
 * Runs the eye capture flow: it sends the config request, downloads model files one after another
 * through downloadListener, builds the classifiers on a background HandlerThread, and then lets
 * the user photograph the right eye, the left eye or both with CameraX. Each shot is checked on
 * the inference thread against animal, blur and eye detection thresholds, and only accepted shots
 * are kept as eyer.png or eyel.png in the files directory. Once every selected eye is done, the
 * send button uploads the kept images as a multipart form with progress reporting. The reply
 * either finishes the activity with the result, shows an error dialog, or opens a bottom sheet
 * listing the eyes to retake, while model work is serialized on inferenceHandler and UI changes
 * return via runOnUiThread.
 */
package com.cyvizo.pet.activity.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.check.EyeModelCallback;
import app.check.EyePageChangeListener;
import app.check.EyeProgressTimer;
import app.check.EyeResultPagerAdapter;
import app.check.ProgressTimer;
import app.check.TokenRetryCallback;
import app.common.AlertDialogHelper;
import app.ml.ClassifierBase;
import app.ml.DefaultTaskClassifier;
import app.ml.DetectionResult;
import app.ml.NnapiClassifier;
import app.ml.ObjectDetectorHelper;
import app.ml.TaskApiClassifier;
import app.net.DownloadFileTask;
import app.net.HttpHelper;
import app.net.ProgressRequestBody;
import data.ApiCredentials;
import ui.DownloadCallback;

import com.cyvizo.pet.R;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EyeCameraActivity extends GuideBaseActivity {
    /**
     * petType is compared with "DOG" throughout; any other value takes the cat branch for models,
     * thresholds, labels and the upload URL.
     */
    public String petType, petId;
    public boolean customTheme;
    public ApiCredentials apiCredentials;
    /**
     * Key handed to every model loader in initClassifiers; it stays null if the config JSON fails
     * to parse.
     */
    public char[] tfliteKey;
    public HttpHelper apiClient;
    /**
     * Score and area cutoffs read by checkPhoto for the animal, human, blur and per-eye detection
     * checks.
     */
    public double areaThreshold, blurOkThreshold, dogThreshold, catThreshold, humanThreshold, leftEyeThreshold, rightEyeThreshold;
    /**
     * Parallel download queues: index 0 of each is the file in flight, and downloadListener
     * removes both heads together so they stay aligned.
     */
    public ArrayList<String> pendingPaths, pendingFileNames;
    /**
     * Set on the inference thread when classifier setup begins and cleared if it fails; the
     * capture button ignores taps while it is false.
     */
    public boolean readyToStart = false;
    public HandlerThread inferenceThread;
    public Handler inferenceHandler;
    public NnapiClassifier blurClassifier;
    public DefaultTaskClassifier classifier;
    public ObjectDetectorHelper detector;
    public final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    public PreviewView viewFinder;
    public Camera camera;
    public ImageCapture imageCapture;
    public TextView closeButton, focusMessage, loadingTitleView, loadingMessageView, loadingPercentView, errorConfirmButton;
    public ImageView captureButton, bubbleEditIcon, eyeRightImage, eyeLeftImage;
    public MaterialCardView sendButton;
    public LinearLayout guideButton, cameraEnableButton, parentDotsIndicatorView;
    public View eyeSelectPopup, loadingView, searchParentView, circleOuter, pppChildLayout, bottomErrorPopup;
    public LottieAnimationView dogLoadingAnimation, catLoadingAnimation;
    public ProgressBar loadingProgressBar;
    /**
     * progressStep is a 0 to 100 percentage for model downloads; captureCount only grows, giving
     * every shot a new cache file name.
     */
    public int progressStep = 0, timerCount = 0, circleOuterWidth = 0, captureCount = 0;
    /**
     * The done flags mean an accepted photo exists in the files directory; uploadClicked blocks
     * new captures while an upload is running.
     */
    public boolean eyeRightDone = false, eyeLeftDone = false, uploadClicked = false;
    public ViewPager viewPager;
    public BottomSheetBehavior<View> errorSheetBehavior;
    public List<JSONArray> detectionResults;
    /**
     * Rebuilt by showRetry with one slot per retry row.
     */
    public ImageView[] dotPrimaryViews, dotSecondaryViews, dotOnViews, dotOffViews;
    public ProgressTimer progressTimer;
    public final AlertDialogHelper.ResultCallback exitDialogCallback = result -> { // 촬영 중 나가기 알림창 콜백
        // Result 0 confirms leaving; any other result keeps the user on the screen.
        if (result == 0) finish();
    };
    public final AlertDialogHelper.ResultCallback errorDialogCallback = result -> {
    };

    // 모델 다운로드 완료 시 다음 모델 다운로드, 모두 완료되면 분류기 초기화
    public final DownloadCallback downloadListener = success -> {
        // On failure the queue is left untouched and no further download starts from here.
        if (!success) {
            Toast.makeText(this, getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The finished entry is dropped from both lists before progress is computed.
        pendingPaths.remove(0);
        pendingFileNames.remove(0);
        // Each file adds an equal share of what remains: with three files queued the steps are
        // 100/3 = 33, then 100/2 = 50 (83), then 100/1 = 100, capped by Math.min, so the last file
        // always lands on 100.
        progressStep = Math.min(100, progressStep + 100 / (pendingPaths.size() + 1));
        // The bar receives the percentage times 100, the same scale the upload progress uses.
        loadingProgressBar.setProgress(progressStep * 100);
        loadingPercentView.setText(String.valueOf(progressStep));
        if (!pendingPaths.isEmpty()) {
            // Downloads chain through this same listener until both lists are empty.
            new DownloadFileTask(this, this.downloadListener).execute(pendingPaths.get(0), pendingFileNames.get(0));
            return;
        }
        loadingView.setVisibility(View.GONE);
        eyeSelectPopup.setVisibility(View.VISIBLE);
        // Classifier setup runs on the inference thread; the readyToStart check there keeps a
        // second completion from building the models twice.
        postToInference(() -> {
            if (!readyToStart) {
                readyToStart = true;
                initClassifiers(this);
            }
        });
        bubbleEditIcon.setVisibility(View.VISIBLE);
        // Button handlers are attached only now, after every model file has arrived.
        setClickListeners();
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        customTheme = extras.getBoolean("isSamsungCustom", false);
        petType = extras.getString("petType"); // 펫 종류
        petId = extras.getString("petId"); // 펫 아이디
        // A missing petId is replaced by the literal "petId", so the upload form always has a
        // value.
        if (petId == null) petId = "petId";

        setContentView(R.layout.activity_eyecamera);

        try {
            // ttConf is a JSON string with region, host, client id and key fields; on a parse
            // error the credentials and tfliteKey stay null.
            JSONObject conf = new JSONObject(extras.getString("ttConf"));
            apiCredentials = new ApiCredentials(conf.getString("service_region"), conf.getString("service_host"), conf.getString("clientId"),
                    conf.getString("clientKeyId").toCharArray(), conf.getString("clientKeySecret").toCharArray());
            tfliteKey = conf.getString("clientKey").toCharArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The inference thread is running before any callback can post work to it.
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        inferenceHandler = new Handler(inferenceThread.getLooper());
        bindViews();
        // Both eyes start unselected; selectEyes sets them from the popup choice.
        setEyeRightSelected(false);
        setEyeLeftSelected(false);
        searchParentView.getViewTreeObserver().addOnGlobalLayoutListener(new InitialSizeListener(this));

        apiClient = new HttpHelper(); // 눈 설정(임계값, 모델 목록) 요청
        FormBody formBody = new FormBody.Builder().add("clientId", apiCredentials.clientId).build();
        // The config reply is handled by EyeModelCallback, which receives this activity.
        apiClient.post2(apiCredentials.host + "/sdk/v1/eye/config", formBody, new EyeModelCallback(this));
    }

    public final void bindViews() {
        viewFinder = findViewById(R.id.view_finder);
        closeButton = findViewById(R.id.close);
        guideButton = findViewById(R.id.guide_btn);
        cameraEnableButton = findViewById(R.id.camera_enable_btn);
        focusMessage = findViewById(R.id.focus_ment);
        captureButton = findViewById(R.id.capture_button);
        sendButton = findViewById(R.id.send_btn);
        bubbleEditIcon = findViewById(R.id.bubble_edit_icon);
        eyeRightImage = findViewById(R.id.eye_right_img);
        eyeLeftImage = findViewById(R.id.eye_left_img);
        eyeSelectPopup = findViewById(R.id.eye_select_popup);
        searchParentView = findViewById(R.id.search_parent_view);
        circleOuter = findViewById(R.id.circle_outer);
        pppChildLayout = findViewById(R.id.ppp_child_layout);
        loadingView = findViewById(R.id.loadingparentview);
        // An empty click listener makes the loading overlay absorb taps, so controls beneath it
        // cannot be pressed.
        loadingView.setOnClickListener(v -> {});
        dogLoadingAnimation = findViewById(R.id.check_loading);
        catLoadingAnimation = findViewById(R.id.check_loading_cat);
        loadingTitleView = findViewById(R.id.loading_title_ment);
        loadingMessageView = findViewById(R.id.loading_ment);
        loadingPercentView = findViewById(R.id.loading_percent);
        loadingProgressBar = findViewById(R.id.loading_progressbar);
        viewPager = findViewById(R.id.viewpager);
        parentDotsIndicatorView = findViewById(R.id.dots_indicator_parentview);
        bottomErrorPopup = findViewById(R.id.bottom_error_diagpopup);
        errorConfirmButton = findViewById(R.id.error_diag_confirm);
        errorSheetBehavior = BottomSheetBehavior.from(bottomErrorPopup);

        // Each choice sets both selection flags, closes the popup and refreshes the prompt.
        findViewById(R.id.select_eye_right).setOnClickListener(v -> selectEyes(true, false));
        findViewById(R.id.select_eye_left).setOnClickListener(v -> selectEyes(false, true));
        findViewById(R.id.select_eye_both).setOnClickListener(v -> selectEyes(true, true));
        cameraEnableButton.setOnClickListener(view -> ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)); // 권한 진입 버튼 클릭
        closeButton.setOnClickListener(view -> onBackPressed());
    }

    public final void postToInference(Runnable runnable) {
        // All inference tasks share one Looper, so they run one at a time in the order posted.
        inferenceHandler.post(runnable);
    }

    // 분류기 생성: 흐림(개/고양이), 동물 분류, 눈 검출
    public static void initClassifiers(EyeCameraActivity activity) {
        try {
            // The blur model file is chosen by pet type: the DOG file for dogs and the other file
            // for every other value.
            activity.blurClassifier = new NnapiClassifier(activity, activity.petType.equals("DOG") ? "EnBD.tflite" : "EnBC.tflite", activity.tfliteKey);
            activity.classifier = new DefaultTaskClassifier(activity, activity.tfliteKey);
            activity.detector = new ObjectDetectorHelper(activity, activity.tfliteKey);
        } catch (GeneralSecurityException | IllegalStateException e) { // 모델을 열 수 없으면 촬영하지 않음
            e.printStackTrace();
            // Reset so the capture button stays blocked after a failed setup.
            activity.readyToStart = false;
            // This code runs on the inference thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getText(R.string.eye_model_error), Toast.LENGTH_SHORT).show());
        }
    }

    // 모델 준비 완료 후 버튼 활성화
    public final void setClickListeners() {
        // Hides the edit hint bubble three seconds after the buttons become active.
        handler.postDelayed(() -> {
            if (bubbleEditIcon != null) bubbleEditIcon.setVisibility(View.INVISIBLE);
        }, 3000);

        sendButton.setOnClickListener(view -> { // 다음 버튼 클릭 시 업로드
            // The flag and the disabled button stop repeated sends and new captures until the
            // request ends.
            uploadClicked = true;
            sendButton.setEnabled(false);
            try {
                uploadImages();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });

        guideButton.setOnClickListener(view -> { // 가이드 버튼 클릭
            Intent intent;
            if (customTheme) {
                intent = new Intent(this, EyeGuideActivity.class);
                intent.putExtra("petType", petType);
            } else {
                intent = new Intent(this, ReactGuidInfoActivity.class);
                intent.putExtra("isSkin", false);
            }
            startActivityForResult(intent, 8001);
        });

        eyeRightImage.setOnClickListener(v -> openPinch(0));
        // The left thumbnail opens at pager position 1 only when a right photo also exists;
        // otherwise it is position 0.
        eyeLeftImage.setOnClickListener(v -> openPinch(eyeRightDone ? 1 : 0));

    }

    public final void selectEyes(boolean right, boolean left) {
        setEyeRightSelected(right);
        setEyeLeftSelected(left);
        eyeSelectPopup.setVisibility(View.GONE);
        // ViewSizeListener is attached to circleOuter's layout pass after the popup is hidden.
        circleOuter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewSizeListener(this));
        refreshEyeMenu();
    }

    public final void openPinch(int position) {
        // With no accepted photo there is nothing to review, so the tap is ignored.
        if (!eyeRightDone && !eyeLeftDone) return;
        Intent intent = new Intent(this, app.check.PinchActivity.class);
        // ImageCheck carries the [right, left] done flags, and onActivityResult reads the same key
        // back.
        intent.putExtra("ImageCheck", new boolean[]{eyeRightDone, eyeLeftDone});
        intent.putExtra("position", position);
        startActivityForResult(intent, 5005);
    }

    // 촬영할 눈 안내, 모든 눈 촬영 시 전송 버튼 노출
    public final void refreshEyeMenu() {
        // Each flag means an eye is selected but still lacks an accepted photo; the right eye is
        // prompted first.
        boolean right = isEyeRightSelected() && !eyeRightDone;
        boolean left = isEyeLeftSelected() && !eyeLeftDone;
        if (right) focusMessage.setText(R.string.focus_eye_right);
        else if (left) focusMessage.setText(R.string.focus_eye_left);
        else focusMessage.setText("");
        // The flow is finished when at least one eye is selected and none is pending: with only
        // the left selected and eyeLeftDone true, send shows and capture hides.
        boolean done = (isEyeRightSelected() || isEyeLeftSelected()) && !right && !left;
        sendButton.setVisibility(done ? View.VISIBLE : View.GONE);
        captureButton.setVisibility(done ? View.GONE : View.VISIBLE);
        showThumbnail(eyeRightImage, eyeRightDone, "eyer.png");
        showThumbnail(eyeLeftImage, eyeLeftDone, "eyel.png");
    }

    public final void showThumbnail(ImageView view, boolean done, String fileName) {
        // Both caches are skipped because a retake reuses the same file name, and a cached bitmap
        // would show the old photo.
        if (done) Picasso.get().load(new File(getFilesDir(), fileName)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).fit().centerCrop().into(view);
        else view.setImageDrawable(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With permissions, DeferredLayoutRunnable runs after 100 ms and the camera starts after
        // 10 ms; without them only the enable button shows.
        if (hasAllPermissions()) {
            cameraEnableButton.setVisibility(View.GONE);
            handler.postDelayed(new DeferredLayoutRunnable(this), 100);
            viewFinder.postDelayed(this::startCamera, 10); // 카메라 실행
        } else {
            cameraEnableButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        if (progressTimer != null) progressTimer.cancel();
        // quitSafely lets inference tasks already queued finish before the thread stops.
        inferenceThread.quitSafely();
        // The executor for capture callbacks stops taking new tasks; tasks already submitted still
        // run.
        cameraExecutor.shutdown();
        super.onDestroy();
    }

    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // Unbinding first lets repeated onResume calls rebind without stacking use cases.
                cameraProvider.unbindAll();
                bindPreviewAndCapture(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindPreviewAndCapture(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        // The display rotation is read once at bind time and applied to the saved images.
        imageCapture = new ImageCapture.Builder().setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();

        captureButton.setOnTouchListener((v, ev) -> { // 촬영 버튼
            // Only the finger-up event acts, and returning true consumes every event; taps are
            // ignored during upload or before the models are ready.
            if (ev.getAction() != MotionEvent.ACTION_UP || uploadClicked || !readyToStart) return true;
            // The eye is fixed at tap time: the right eye if it is selected and pending, otherwise
            // the left.
            boolean right = isEyeRightSelected() && !eyeRightDone;
            // Nothing is captured when every selected eye already has a photo.
            if (!right && !(isEyeLeftSelected() && !eyeLeftDone)) return true;
            File file = new File(getCacheDir(), "eye_capture" + (captureCount++) + ".png"); // 촬영마다 별도 파일
            ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(file).build();
            // The save callback runs on cameraExecutor, and the check is then handed to the
            // inference thread.
            imageCapture.takePicture(options, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onError(@NonNull ImageCaptureException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(EyeCameraActivity.this, getResources().getText(R.string.capture_error), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    postToInference(() -> checkPhoto(file, right));
                }
            });
            return true;
        });

        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
        // Binding to this activity's lifecycle starts and stops the camera along with it.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, new UseCase[]{preview, imageCapture});
    }

    // 추론 스레드: 동물 분류, 흐림, 눈 검출 검사를 통과한 사진만 eyer.png / eyel.png 로 보관
    public final void checkPhoto(File file, boolean right) {
        // Runs on the inference thread, and the one decoded bitmap feeds all three models.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        int refusal = 0;
        // Scores stay 0 when a label is absent, which makes the matching check fail.
        double animal = 0, human = 0, ok = 0;
        for (Object o : classifier.recognizeImage(bitmap)) {
            TaskApiClassifier.TaskResult result = (TaskApiClassifier.TaskResult) o;
            // The expected label is "dog" for DOG and "cat" otherwise; a separate "human" score is
            // tracked.
            if (result.label.equals(petType.equals("DOG") ? "dog" : "cat")) animal = result.score;
            else if (result.label.equals("human")) human = result.score;
        }
        for (Object o : blurClassifier.recognizeImage(bitmap, bitmap.getWidth(), bitmap.getHeight())) {
            ClassifierBase.Recognition recognition = (ClassifierBase.Recognition) o;
            if (recognition.label.equals("ok")) ok = recognition.score;
        }
        // Checks run in order and the first failure picks the message: a low animal score or a
        // human score at or above its cutoff, then blur, then eye detection.
        if (animal < (petType.equals("DOG") ? dogThreshold : catThreshold) || human >= humanThreshold) {
            refusal = R.string.eye_check_animal;
        } else if (ok < blurOkThreshold) {
            refusal = R.string.eye_check_blur;
        } else {
            // Detection starts as a refusal and is cleared if any one detection passes.
            refusal = R.string.eye_check_detect;
            for (DetectionResult detection : detector.detectObjects(bitmap)) {
                RectF box = detection.getBoundingBox();
                // Box area as a fraction of the photo: a 200x100 box in a 1000x800 image gives
                // 20000/800000 = 0.025, which is compared with areaThreshold.
                double area = box.width() * box.height() / (bitmap.getWidth() * bitmap.getHeight());
                // A box counts only when its label matches the eye being shot (EYER for right,
                // EYEL for left), its score meets that eye's cutoff and its area is large enough.
                if (detection.label.equals(right ? "EYER" : "EYEL") && detection.score >= (right ? rightEyeThreshold : leftEyeThreshold) && area >= areaThreshold) {
                    refusal = 0;
                }
            }
        }
        final int message = refusal;
        // An accepted photo is moved from the cache into the files directory under the fixed eye
        // name; a rejected photo is deleted.
        boolean kept = message == 0 && file.renameTo(new File(getFilesDir(), right ? "eyer.png" : "eyel.png"));
        if (!kept) file.delete();
        // Done flags and toasts change only on the UI thread.
        runOnUiThread(() -> {
            if (message != 0) {
                Toast.makeText(this, getResources().getText(message), Toast.LENGTH_SHORT).show();
                return;
            }
            if (right) eyeRightDone = true;
            else eyeLeftDone = true;
            refreshEyeMenu();
        });
    }

    public final void uploadImages() throws UnsupportedEncodingException { // 업로드
        // Expiry time in milliseconds; it defaults to 0 when absent, which forces a refresh.
        long tokenExpirationTime = getSharedPreferences("CyvizoHos", MODE_PRIVATE).getLong("AccessTokenExpirationTime", 0);
        // A refresh happens only once the token has been expired for more than a second: with
        // expiry 500 ms in the past the upload still goes ahead. Otherwise this call returns
        // without uploading, and TokenRetryCallback gets the refresh reply.
        if (tokenExpirationTime + 1000 < System.currentTimeMillis()) { // 토큰 만료 시 갱신
            FormBody formBody = new FormBody.Builder()
                    .add("accessToken", getAccessToken())
                    .add("refreshToken", getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("accessRefreshToken", "")).build();
            apiClient.post2(apiCredentials.host + "/sdk/v1/token/refresh", formBody, new TokenRetryCallback(this));
            return;
        }

        loadingTitleView.setText(R.string.loading_ment_eye_title);
        loadingMessageView.setText(R.string.loading_ment_eye_depth3);
        loadingView.setVisibility(View.VISIBLE);
        loadingProgressBar.setProgress(0);
        loadingPercentView.setText(String.valueOf(0));
        // timerCount is cleared here and set to 5000 once the whole body has been written.
        timerCount = 0;

        ProgressRequestBody.ProgressListener progressListener = (num, contentLength) -> {
            // Called from the network interceptor on an OkHttp thread, so UI updates are posted.
            if (num >= contentLength) {
                runOnUiThread(() -> {
                    timerCount = 5000;
                    progressTimer = new ProgressTimer(this);
                    progressTimer.start();
                });
            } else if (contentLength > 0) {
                // The upload fills the first half of the bar: 60% sent gives a bar value of 3000
                // and the text 30.
                final int pct = (int) Math.ceil(100D * num / contentLength);
                runOnUiThread(() -> { // 업로드 진행률은 전체의 절반으로 표시
                    loadingProgressBar.setProgress(pct * 100 / 2);
                    loadingPercentView.setText(String.valueOf(pct / 2));
                });
            }
        };

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("image/png");
        requestBody.addFormDataPart("fileType", "IMAGE");
        requestBody.addFormDataPart("vendorId", apiCredentials.clientId);
        requestBody.addFormDataPart("petId", petId);
        // Only selected eyes with accepted photos are attached, both under the part name "files".
        if (eyeRightDone && isEyeRightSelected())
            requestBody.addFormDataPart("files", "eyer.png", RequestBody.create(new File(getFilesDir(), "eyer.png"), mediaType));
        if (eyeLeftDone && isEyeLeftSelected())
            requestBody.addFormDataPart("files", "eyel.png", RequestBody.create(new File(getFilesDir(), "eyel.png"), mediaType));

        Interceptor uploadInterceptor = chain -> {
            Request originalRequest = chain.request();
            // Requests without a body pass through unchanged.
            if (originalRequest.body() == null) return chain.proceed(originalRequest);
            // As a network interceptor it wraps the body while it is being sent, so progress
            // follows the bytes written.
            return chain.proceed(originalRequest.newBuilder().method(originalRequest.method(), new ProgressRequestBody(originalRequest.body(), progressListener)).build());
        };
        // AuthInterceptor runs as an application interceptor, ahead of the progress wrapper.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).addNetworkInterceptor(uploadInterceptor).connectTimeout(2, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).build();
        // The endpoint is dog-eye for DOG and cat-eye for any other petType.
        String url = apiCredentials.host + "/sdk/v1/diagnosis/" + (petType.equals("DOG") ? "dog-eye" : "cat-eye");
        // Authorization is the access token prefixed with "sdk" and no space.
        Request request = new Request.Builder().addHeader("TT-OS", "ANDROID").addHeader("Authorization", "sdk" + getAccessToken()).addHeader("TT-Region", apiCredentials.region).addHeader("TT-Locale", Locale.getDefault().toLanguageTag()).url(url).post(requestBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    // A failed request stops the timer, hides the overlay and re-enables sending
                    // so the user can try again.
                    if (progressTimer != null) progressTimer.cancel();
                    Toast.makeText(EyeCameraActivity.this, getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    uploadClicked = false;
                    sendButton.setEnabled(true);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read on the OkHttp thread before the switch to the UI thread.
                String message = Objects.requireNonNull(response.body()).string();
                runOnUiThread(() -> {
                    if (progressTimer != null) progressTimer.cancel();
                    new EyeProgressTimer(EyeCameraActivity.this).start();
                    // The reply is shown 1100 ms after EyeProgressTimer starts.
                    handler.postDelayed(() -> showDiagnosis(message), 1100);
                });
            }
        });
    }

    public final void showDiagnosis(String message) {
        loadingView.setVisibility(View.GONE);
        // Send controls are restored before the reply is parsed, whatever its status.
        uploadClicked = false;
        sendButton.setEnabled(true);
        try {
            JSONObject res = new JSONObject(message);
            String status = res.getString("status");
            // Any status other than ERROR or RETRY is treated as success.
            if (status.equals("ERROR")) {
                AlertDialogHelper.showModeDialog(this, getString(R.string.diag_error1), getString(R.string.diag_error2), 0, errorDialogCallback);
            } else if (status.equals("RETRY")) { // 분석 재시도
                showRetry(res.getJSONArray("data"));
            } else { // Result 전달 및 완료
                // The raw reply goes back to the caller in the launching Intent under "result".
                Intent intent = getIntent();
                intent.putExtra("result", message);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) { // JSON 이 아닌 응답(오류 페이지 등)
            e.printStackTrace();
            Toast.makeText(this, getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
        }
    }

    // 재촬영이 필요한 눈을 하단 시트에 표시
    @SuppressLint("InflateParams")
    public final void showRetry(JSONArray data) throws JSONException {
        // Each element of data is itself an array whose element 0 is the eye code read by the
        // confirm button.
        detectionResults = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) detectionResults.add(data.getJSONArray(i));
        int cnt = detectionResults.size();
        // Fresh arrays sized to the row count; the dot arrays are filled below, while the marker
        // arrays start with null slots.
        dotPrimaryViews = new ImageView[cnt];
        dotSecondaryViews = new ImageView[cnt];
        dotOnViews = new ImageView[cnt];
        dotOffViews = new ImageView[cnt];
        parentDotsIndicatorView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < cnt; i++) { // 점 생성
            View rowView = inflater.inflate(isDeviceWidthSet() ? R.layout.dot_indicatorview : R.layout.dot_indicatorview_s, null);
            dotOnViews[i] = rowView.findViewById(R.id.depth1_on);
            dotOffViews[i] = rowView.findViewById(R.id.depth1_off);
            // Only the first dot starts active, matching the pager's initial page.
            dotOnViews[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            dotOffViews[i].setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            parentDotsIndicatorView.addView(rowView);
        }
        // The indicator is hidden when there is only one row.
        parentDotsIndicatorView.setVisibility(cnt <= 1 ? View.GONE : View.VISIBLE);
        viewPager.setAdapter(new EyeResultPagerAdapter(this, cnt, inflater));
        // Listeners are cleared first so a second RETRY does not leave two listeners on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new EyePageChangeListener(this));
        // With dragging off, the sheet closes only through the confirm button.
        errorSheetBehavior.setDraggable(false);
        errorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        errorConfirmButton.setOnClickListener(view -> { // 확인 버튼 클릭: 해당 눈 재촬영
            for (JSONArray row : detectionResults) {
                // Each listed eye is marked not done so refreshEyeMenu asks for it again; codes
                // other than EYER and EYEL are ignored.
                String part = row.optString(0);
                if (part.equals("EYER")) eyeRightDone = false;
                else if (part.equals("EYEL")) eyeLeftDone = false;
            }
            refreshEyeMenu();
            errorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only when this activity's request code comes back and every permission
        // is granted.
        if (requestCode == permissionRequestCode && hasAllPermissions()) {
            cameraEnableButton.setVisibility(View.GONE);
            startCamera();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5005 && resultCode == RESULT_OK && data != null) { // 사진 확인 화면에서 삭제된 눈 반영
            boolean[] imageCheck = data.getBooleanArrayExtra("ImageCheck");
            // Flags come back in the same [right, left] order openPinch sent them.
            eyeRightDone = imageCheck[0];
            eyeLeftDone = imageCheck[1];
            refreshEyeMenu();
        }
    }

    @Override
    public final void onBackPressed() {
        // A confirmation is shown only when an accepted photo would be lost; otherwise the screen
        // closes at once.
        if (eyeRightDone || eyeLeftDone) {
            AlertDialogHelper.showDialog(this,
                    getString(R.string.camera_process_title_ment),
                    getString(R.string.camera_process_ment),
                    getString(R.string.camera_exit),
                    getString(R.string.common_cancel), exitDialogCallback);
        } else finish();
    }
}
