/*
 * Consumes a token-refresh response: on the activity's UI thread it parses the access token,
 * refresh token and expiration time from JSON, stores them on the activity, then starts the image
 * upload; errors are only printed.
 */
package app.check;

import com.cyvizo.pet.activity.check.EyeCameraActivity;

import app.net.HttpHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRetryCallback implements HttpHelper.ResultListener {

    public final EyeCameraActivity activity;

    public TokenRetryCallback(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        activity.runOnUiThread(() -> {
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                String accessToken = jsonRootObject.getString("accessToken");
                String refreshToken = jsonRootObject.getString("refreshToken");
                long expirationTime = jsonRootObject.getLong("accessTokenExpirationTime");

                activity.setAccessToken(accessToken);
                activity.saveTimestamp(expirationTime);
                activity.setAccessRefreshToken(refreshToken);
                // The upload starts only after all three values are stored.
                activity.uploadImages();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public final void onFailure(IOException e) {
        e.printStackTrace();
    }

    @Override
    public final void onUnsuccessful() {

    }
}
