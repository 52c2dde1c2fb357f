/*
 * Screen that shows details of one diagnosed condition. onCreate reads four intent extras, binds
 * views and posts fetchDiseaseInfo, which requests the info through OkHttp with a
 * DiagnosisCallback. parseDiseaseInfo turns the JSON reply into a title, a left and right image,
 * and one inflated row per info entry appended to container. It sets text and shows toasts, so it
 * must run on the main thread.
 */
package com.cyvizo.pet.activity.check;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.check.DiagnosisCallback;
import app.check.PullRefreshListener;

import com.cyvizo.pet.R;
import com.cyvizo.pet.network.TTRequest;
import com.cyvizo.pet.vet.pulltorefresh.FPullToRefreshView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisSingleQuestionActivity extends GuideBaseActivity {
    public String diagName, diagNameKr,part,petType;
    public RelativeLayout topClose;
    public TextView titleText;
    public ImageView leftImage,rightImage;
    public LinearLayout container;
    public Handler handler = new Handler();
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain top_close, title_text, left_image, right_image, pp and
        // view_pull, because bindViews and the pull view lookup use one set of IDs.
        if(isDeviceWidthSet())setContentView(R.layout.activity_diagnois_question_new);
        else setContentView(R.layout.activity_diagnois_question_new_s);
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent-status flag cleared, which is why the flags are changed first.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
        // These are read before the fetch is posted because fetchDiseaseInfo builds its URL from
        // them; a missing extra becomes the text "null" in that URL.
        diagName = getIntent().getStringExtra("diagName");
        diagNameKr = getIntent().getStringExtra("diagNameKr");
        part = getIntent().getStringExtra("part");
        petType = getIntent().getStringExtra("petType");
        bindViews();

        FPullToRefreshView view = findViewById(R.id.view_pull);
        view.setOnRefreshCallback(new PullRefreshListener());

        // Posted to the main looper, so the request starts only after onCreate has returned.
        handler.post(this::fetchDiseaseInfo);
    }

    public final void bindViews(){
        topClose = findViewById(R.id.top_close);
        titleText = findViewById(R.id.title_text);
        leftImage = findViewById(R.id.left_image);
        rightImage = findViewById(R.id.right_image);
        container = findViewById(R.id.pp);

        topClose.setOnClickListener(v -> finish());
    }

public final void parseDiseaseInfo(String s) {
    try {
        JSONObject jsonObject = new JSONObject(s);
        // getString and getInt throw JSONException when a key is missing, so a reply without code
        // goes to the catch and shows the error toast even if status is OK.
        String status = jsonObject.getString("status");
        int code = jsonObject.getInt("code");


        if (status.equals("OK")) {
            JSONObject result = jsonObject.getJSONObject("result");
            String diseaseTitle = result.getString("diseaseTitle");
            titleText.setText(diseaseTitle);

            JSONArray diseaseInfo = result.getJSONArray("diseaseInfo");
            JSONArray diseaseImages = result.getJSONArray("diseaseImages");

            // 첫 이미지는 왼쪽, 나머지는 오른쪽 이미지뷰에 표시
            for (int i = 0; i < diseaseImages.length(); i++) {
                String diseaseImage = diseaseImages.getString(i);
                // With three images, index 0 goes to leftImage while indexes 1 and 2 both target
                // rightImage. Picasso cancels the earlier request for the same view, so the last
                // one is shown. The NO_CACHE policies make every visit reload the images.
                if (i == 0) {
                    Picasso.get()
                            .load(diseaseImage)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .fit()
                            .centerCrop()
                            .into(leftImage);
                } else {
                    Picasso.get()
                            .load(diseaseImage)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .fit()
                            .centerCrop()
                            .into(rightImage);
                }
            }


                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < diseaseInfo.length(); i++) {
                    JSONObject info = diseaseInfo.getJSONObject(i);


                    // xml 파일 순회하면서 순차적 배열
                    View view = null;// 여기서는 addView 안쓰고, 본문용에 addView를 해줌
                    // Inflating with no parent means the row root's own layout attributes are not
                    // applied when the row is added to container.
                    if(isDeviceWidthSet()) view = inflater.inflate(R.layout.row_diseaseinfo, null);
                    else view = inflater.inflate(R.layout.row_diseaseinfo_s, null);
                    TextView rowTitle = view.findViewById(R.id.row_title);
                    TextView rowContents1 = view.findViewById(R.id.row_contents1);
                    View middleView = view.findViewById(R.id.middle_view);
                    TextView rowContents2 = view.findViewById(R.id.row_contents2);
                    View lastView = view.findViewById(R.id.last_view);
                    // xml 파일 본문용, 해당 title, contents 1 ~ 2 순차적 대응
                    String title = info.getString("title");
                    JSONArray contents = info.getJSONArray("contents");
                    setHtmlText(rowTitle, title);
                    // Only lengths 1 and 2 are handled; with 0 or more than 2 contents, neither
                    // branch runs and the row keeps its layout's default text and visibility.
                    if (contents.length() == 1) {
                        String contentText = contents.getString(0);
                        setHtmlText(rowContents1, contentText);
                        middleView.setVisibility(View.GONE);
                        rowContents2.setVisibility(View.GONE);

                    } else if (contents.length() == 2) {
                        String contentText1 = contents.getString(0);
                        String contentText2 = contents.getString(1);
                        setHtmlText(rowContents1, contentText1);
                        setHtmlText(rowContents2, contentText2);
                        middleView.setVisibility(View.VISIBLE);
                        rowContents2.setVisibility(View.VISIBLE);
                    }
                    // Hides lastView only on the final row, and INVISIBLE keeps the space that
                    // lastView takes up.
                    if (i == diseaseInfo.length() - 1) {
                        lastView.setVisibility(View.INVISIBLE);
                    }

                    container.addView(view);
                }
            }else if (status.equals("ERROR")) {
                Toast.makeText(this, getResources().getText(R.string.disease_info_error), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getText(R.string.disease_info_error), Toast.LENGTH_SHORT).show();
        }
    }

private void fetchDiseaseInfo() {

    String url = "";
    OkHttpClient.Builder client;
    Request request;


    try {
        // Values are concatenated as they are: diagName forms a path segment and the other three
        // form query parameters.
        url = TTRequest.host + "/careDisease/diseaseInfo/" + diagName + "?diagName=" + diagNameKr + "&petType=" + petType + "&part=" + part;
        request = new Request.Builder()
                .addHeader("TT-OS", "android")
                .addHeader("TT-Version", "1")
                .url(url)
                .build();

        client = new OkHttpClient.Builder();
        client.addNetworkInterceptor(new AuthInterceptor());

        // enqueue returns at once, and the reply arrives later on an OkHttp worker thread through
        // DiagnosisCallback.
        client.build().newCall(request).enqueue(new DiagnosisCallback(this));
    } catch (Exception processingException) {
    }
}
/**
 * These lifecycle overrides only delegate to the superclass.
 */
@Override
public final void onStart() {
    super.onStart();
}

@Override
public final void onResume() {
    super.onResume();

}

@Override
public final void onPause() {
    super.onPause();
}



}
