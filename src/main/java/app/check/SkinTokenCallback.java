/*
 * Handles the token response for SkinCameraActivity's upload. On success it parses the JSON body
 * on the UI thread, stores the access token, its expiration time and the refresh token on the
 * activity, and then calls submitImages.
 */
package app.check;

import com.cyvizo.pet.activity.check.SkinCameraActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpHelper;

public final class SkinTokenCallback implements HttpHelper.ResultListener {

    public final SkinCameraActivity activity;

    public SkinTokenCallback(SkinCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnsuccessful() {

    }

    /**
     * Only logs the error; like onUnsuccessful, it tells the activity nothing, so no upload
     * starts.
     */
    @Override
    public void onFailure(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(String message) {
        this.activity.runOnUiThread(() -> {
            try {
                JSONObject responseData = new JSONObject(message);
                // A missing key throws JSONException, which is logged and skips submitImages, so
                // images are sent only after all three values are stored.
                String accessToken = responseData.getString("accessToken");
                String refreshToken = responseData.getString("refreshToken");
                long accTokenExpirationTime = responseData.getLong("accessTokenExpirationTime");
                this.activity.setAccessToken(accessToken);
                this.activity.saveTimestamp(accTokenExpirationTime);
                this.activity.setAccessRefreshToken(refreshToken);

                this.activity.submitImages();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

}
