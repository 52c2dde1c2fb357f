/*
 * Handles the eye-model configuration reply for the eye camera screen. On the UI thread it copies
 * the per-species thresholds onto the activity. For each known model it compares the server
 * version with the version kept in shared preferences and checks whether the local file exists,
 * queuing stale models into the activity's parallel pendingPaths and pendingFileNames lists. With
 * nothing queued it starts classifier setup and enables the controls; otherwise it shows the
 * download screen and starts the first download. In both cases, and also after a JSON error, it
 * then requests an access token, whose reply TokenCallback handles.
 */
package app.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.net.DownloadFileTask;
import app.net.HttpHelper;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.EyeCameraActivity;

import app.util.PrefsEditor;
import app.util.TokenHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EyeModelCallback implements HttpHelper.ResultListener {

    public final EyeCameraActivity activity;

    public EyeModelCallback(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        // Parsing is moved to the UI thread because it writes activity fields and changes views.
        activity.runOnUiThread(() -> parseEyeConfig(response));
    }

    private void parseEyeConfig(String response) {
        try {
            JSONObject jsonRootObject = new JSONObject(response);
            JSONObject eyeSettings = jsonRootObject.getJSONObject("eye");
            JSONObject animalConfig;

            // Any pet type other than "DOG" takes the cat branch. Both branches read the same
            // keys, and the reads whose values are discarded still act as required-key checks:
            // getDouble throws JSONException when a key is missing or not numeric, which skips the
            // rest of the parse and goes straight to the token request.
            if (activity.petType.equals("DOG")) {
                // 개 설정 파싱
                animalConfig = eyeSettings.getJSONObject("dog");
                activity.areaThreshold = animalConfig.getDouble("DIAG_PHOTO_RATIO_A_H");
                animalConfig.getDouble("DIAG_PHOTO_RATIO_A_L");
                animalConfig.getDouble("BLUR_BLUR");
                animalConfig.getDouble("BLUR_CLOSE_EYE");
                animalConfig.getDouble("BLUR_DARK");
                animalConfig.getDouble("BLUR_FUR");
                activity.blurOkThreshold = animalConfig.getDouble("BLUR_OK");
                activity.dogThreshold = animalConfig.getDouble("CLASSIFICATION_DOG");
                activity.catThreshold = animalConfig.getDouble("CLASSIFICATION_CAT");
                activity.humanThreshold = animalConfig.getDouble("CLASSIFICATION_HUMAN");
                animalConfig.getDouble("CLASSIFICATION_ETC");
                activity.leftEyeThreshold = animalConfig.getDouble("DETECT_EYEL");
                activity.rightEyeThreshold = animalConfig.getDouble("DETECT_EYER");
            } else {
                // 고양이 설정 파싱
                animalConfig = eyeSettings.getJSONObject("cat");
                activity.areaThreshold = animalConfig.getDouble("DIAG_PHOTO_RATIO_A_H");
                animalConfig.getDouble("DIAG_PHOTO_RATIO_A_L");
                animalConfig.getDouble("BLUR_BLUR");
                animalConfig.getDouble("BLUR_CLOSE_EYE");
                animalConfig.getDouble("BLUR_DARK");
                animalConfig.getDouble("BLUR_FUR");
                activity.blurOkThreshold = animalConfig.getDouble("BLUR_OK");
                activity.dogThreshold = animalConfig.getDouble("CLASSIFICATION_DOG");
                activity.catThreshold = animalConfig.getDouble("CLASSIFICATION_CAT");
                activity.humanThreshold = animalConfig.getDouble("CLASSIFICATION_HUMAN");
                animalConfig.getDouble("CLASSIFICATION_ETC");
                activity.leftEyeThreshold = animalConfig.getDouble("DETECT_EYEL");
                activity.rightEyeThreshold = animalConfig.getDouble("DETECT_EYER");
            }

            // 모델 설정 파싱
            JSONArray models = jsonRootObject.getJSONArray("models");
            // Both lists are replaced on every reply and always appended in pairs, so index n of
            // pendingPaths and index n of pendingFileNames describe the same model.
            activity.pendingPaths = new ArrayList<>();
            activity.pendingFileNames = new ArrayList<>();

            for(int i = 0; i < models.length(); ++i) {
                JSONObject model = models.getJSONObject(i);
                String name = model.getString("name");
                int version = model.getInt("version");
                // One specific client id gets the path2 URL; every other client id uses path1.
                String path = activity.apiCredentials.clientId.equals("partnerinsure") ?
                        model.getString("path2") :
                        model.getString("path1");
                String file_name;

                // Each of the four known model names maps to a fixed file in the files directory
                // and to its own preference key; any other name is ignored.
                if (name.equals("blur_cat")) {
                    file_name = "EnBC.tflite";
                    File file = new File(activity.getFilesDir(), file_name);
                    int modelVersion = activity.activity.getSharedPreferences(
                            "CyvizoHos",
                            Context.MODE_PRIVATE
                    ).getInt("ModelBC", 0);

                    // A download is queued when the stored version differs or the file is absent;
                    // for example, stored 0 (never saved) and server version 3 queues one. The old
                    // file is deleted, and the new version is recorded before any download runs.
                    if (modelVersion != version || !file.exists()) {
                        file.delete();
                        new PrefsEditor(activity.activity).put("ModelBC", version);
                        activity.pendingPaths.add(path);
                        activity.pendingFileNames.add(file_name);
                    }
                } else if (name.equals("blur_dog")) {
                    file_name = "EnBD.tflite";
                    File file = new File(activity.getFilesDir(), file_name);
                    SharedPreferences prefs = activity.activity.getSharedPreferences(
                            "CyvizoHos",
                            Context.MODE_PRIVATE
                    );
                    int modelVersion = prefs.getInt("ModelBD", 0);

                    if (modelVersion != version || !file.exists()) {
                        file.delete();
                        new PrefsEditor(activity.activity).put("ModelBD", version);
                        activity.pendingPaths.add(path);
                        activity.pendingFileNames.add(file_name);
                    }
                } else if (name.equals("classification")) {
                    file_name = "EnCL.tflite";
                    File file = new File(activity.getFilesDir(), file_name);
                    SharedPreferences prefs = activity.activity.getSharedPreferences(
                            "CyvizoHos",
                            Context.MODE_PRIVATE
                    );
                    int modelVersion = prefs.getInt("ModelCL", 0);

                    if (modelVersion != version || !file.exists()) {
                        file.delete();
                        new PrefsEditor(activity.activity).put("ModelCL", version);
                        activity.pendingPaths.add(path);
                        activity.pendingFileNames.add(file_name);
                    }
                } else if (name.equals("detect")) {
                    file_name = "EnDE.tflite";
                    File file = new File(activity.getFilesDir(), file_name);
                    SharedPreferences prefs = activity.activity.getSharedPreferences(
                            "CyvizoHos",
                            Context.MODE_PRIVATE
                    );
                    int modelVersion = prefs.getInt("ModelDE", 0);

                    if (modelVersion != version || !file.exists()) {
                        file.delete();
                        new PrefsEditor(activity.activity).put("ModelDE", version);
                        activity.pendingPaths.add(path);
                        activity.pendingFileNames.add(file_name);
                    }
                }
            }

            // Every model is current, so no download screen is shown.
            if (activity.pendingPaths.size() == 0) {
                // 모델이 모두 최신이면 다운로드 없이 바로 초기화
                activity.postToInference(()->{
                    if(!activity.readyToStart) {
                        activity.readyToStart = true;
                        EyeCameraActivity.initClassifiers(activity);
                    }
                });

                // The edit hint is shown for 3 seconds. The null check runs inside the delayed
                // task because the field may have been cleared by then.
                activity.bubbleEditIcon.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(()->{
                    if(activity.bubbleEditIcon != null)
                        activity.bubbleEditIcon.setVisibility(View.INVISIBLE);
                }, 3000);

                activity.setClickListeners();
            } else {
                // The download screen replaces the eye selection popup. With customTheme set, the
                // animation matches the pet type, and a non-"DOG" type gets the cat animation.
                activity.runOnUiThread(() -> {
                    if (activity.customTheme) {
                        if (activity.petType.equals("DOG")) {
                            activity.dogLoadingAnimation.setVisibility(View.VISIBLE);
                            activity.catLoadingAnimation.setVisibility(View.GONE);
                            activity.dogLoadingAnimation.setAnimation("chacpet_loading_dog.json");
                            activity.dogLoadingAnimation.playAnimation();
                        } else {
                            activity.dogLoadingAnimation.setVisibility(View.GONE);
                            activity.catLoadingAnimation.setVisibility(View.VISIBLE);
                            activity.catLoadingAnimation.setAnimation("chacpet_loading_cat.json");
                            activity.catLoadingAnimation.playAnimation();
                        }
                    }
                    activity.loadingView.setBackgroundColor(Color.parseColor("#ffffff"));
                    activity.eyeSelectPopup.setVisibility(View.GONE);
                    activity.loadingView.setVisibility(View.VISIBLE);
                    activity.loadingTitleView.setText(activity.getResources().getString(R.string.eye_download1));
                    activity.loadingMessageView.setText(activity.getResources().getString(R.string.eye_download2));
                });

                // Integer division spreads 100 steps over the queued models; for example, 3 models
                // gives 33. The posted task takes all of these steps at once. Each step sets the
                // bar to progressStep*100 before incrementing, so from progressStep 0 the label
                // reads 33 while the bar stops at 3200.
                int stepCount = 100 / activity.pendingPaths.size();
                activity.handler.post(() -> {
                    for (int step = 0; step < stepCount; step++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            activity.loadingProgressBar.setProgress(activity.progressStep * 100, true);
                        } else {
                            activity.loadingProgressBar.setProgress(activity.progressStep * 100);
                        }

                        activity.progressStep++;
                        activity.loadingPercentView.setText(String.valueOf(activity.progressStep));
                    }
                });
                // Only the first queued entry is started here; the remaining entries stay in the
                // lists in order.
                new DownloadFileTask(
                        activity,
                        activity.downloadListener
                ).execute(
                        activity.pendingPaths.get(0),
                        activity.pendingFileNames.get(0)
                );
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the token request below still runs.
            e.printStackTrace();
        }

        // 액세스 토큰 발급
        String requestUrl = activity.apiCredentials.host + "/sdk/v1/token";
        String clientToken = TokenHelper.getClientToken();
        FormBody formBody = new FormBody.Builder()
                .add("clientKeyId", new String(activity.apiCredentials.clientKeyId))
                .add("clientKeySecret", new String(activity.apiCredentials.clientKeySecret))
                .add("clientToken", clientToken)
                .build();
        activity.apiClient.post2(requestUrl, formBody, new TokenCallback(activity));
    }

    @Override
    public final void onFailure(IOException e) {
        // A transport failure goes through onUnsuccessful, so both failure kinds show the same
        // server-error toast.
        e.printStackTrace();
        onUnsuccessful();
    }

    @Override
    public final void onUnsuccessful() {
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show());
    }
}
