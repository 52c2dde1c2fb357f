/*
 * Handles the token response of an HttpHelper request for SkinCameraActivity. On success it parses
 * the JSON body on the UI thread and passes the access token, its expiration time and the refresh
 * token to the activity. A failure only prints the stack trace, and an unsuccessful result does
 * nothing.
 */
package app.check;

import com.cyvizo.pet.activity.check.SkinCameraActivity;

import app.net.HttpHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInitCallback implements HttpHelper.ResultListener {

    public final SkinCameraActivity activity;

    public SdkInitCallback(SkinCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        activity.runOnUiThread(() -> {
            try {
                // All three fields are read before any is stored, so a missing key or malformed
                // body throws here and leaves the activity's tokens untouched.
                JSONObject jsonRootObject = new JSONObject(response);
                String accessToken = jsonRootObject.getString("accessToken");
                String refreshToken = jsonRootObject.getString("refreshToken");
                long expirationTime = jsonRootObject.getLong("accessTokenExpirationTime");

                activity.setAccessToken(accessToken);
                activity.saveTimestamp(expirationTime);
                activity.setAccessRefreshToken(refreshToken);

            } catch (JSONException e) {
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
