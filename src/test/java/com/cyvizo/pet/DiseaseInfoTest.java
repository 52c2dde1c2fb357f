/*
 * Drives the disease-information screen and the TTRequest client against the SdkServer that
 * CheckTestBase starts before each test. The @Before and @After methods here move the static
 * TTRequest.host to that server's URL and back again, so every request in a test reaches the local
 * server and later test classes find the host they started with. open builds the screen through
 * its full lifecycle from the disease extras. request wraps one makeRequest call and waits until
 * either callback has stored a string. The tests then read the screen's rows, images,
 * pull-to-refresh state and finishing flag, or the two callback values.
 */
package com.cyvizo.pet;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvizo.pet.activity.check.DiagnosisSingleQuestionActivity;
import com.cyvizo.pet.network.TTRequest;
import com.cyvizo.pet.vet.pulltorefresh.FPullToRefreshView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiseaseInfoTest extends CheckTestBase {
    /**
     * Read once, when the class loads and before any test has changed it, so resetHost can restore
     * it; because TTRequest.host is static, the local server's URL would otherwise carry over into
     * later tests.
     */
    private static final String DEFAULT_HOST = TTRequest.host;

    @Before
    public void pointAtStandIn() {
        // JUnit runs a superclass @Before before a subclass one, so CheckTestBase.startHost has
        // already started the server and url() is ready here.
        TTRequest.host = server.url();
    }

    @After
    public void resetHost() {
        TTRequest.host = DEFAULT_HOST;
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so loading begun in
     * those callbacks is already under way when this returns; results that arrive later are waited
     * for with await.
     */
    private DiagnosisSingleQuestionActivity open(String diagName) {
        Intent intent = new Intent(app, DiagnosisSingleQuestionActivity.class).putExtra("diagName", diagName)
                .putExtra("diagNameKr", "결막염").putExtra("part", "EYE").putExtra("petType", "DOG");
        return Robolectric.buildActivity(DiagnosisSingleQuestionActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void screenShowsTheDiseaseFromTheServerAndRefreshEnds() throws Exception {
        DiagnosisSingleQuestionActivity a = open("conjunctivitis");
        // The wait ends as soon as the three rows for this disease are laid out, and await fails
        // the test after its 400 rounds.
        await(() -> a.container.getChildCount() == 3);
        assertEquals("결막염", a.titleText.getText().toString());
        // A row with one paragraph hides row_contents2 and middle_view, a two-paragraph row shows
        // both, and last_view shows on the second row but is INVISIBLE on the last, which still
        // keeps its space.
        View one = a.container.getChildAt(0), two = a.container.getChildAt(1), last = a.container.getChildAt(2);
        assertEquals("결막염 is an inflammation of the tissue lining the eye of your dog.", text(one, R.id.row_contents1));
        assertEquals(View.GONE, one.findViewById(R.id.row_contents2).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.middle_view).getVisibility());
        assertEquals("Signs", text(two, R.id.row_title));
        assertEquals("Red, swollen eye.", text(two, R.id.row_contents1));
        assertEquals("Watery or thick discharge and squinting.", text(two, R.id.row_contents2));
        assertEquals(View.VISIBLE, two.findViewById(R.id.row_contents2).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.last_view).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.last_view).getVisibility());
        await(() -> a.leftImage.getDrawable() != null && a.rightImage.getDrawable() != null);
        // Each image path must be asked for exactly once, even though both image views are filled.
        assertEquals(1, server.count("/careDisease/images/conjunctivitis-1.png"));
        assertEquals(1, server.count("/careDisease/images/conjunctivitis-2.png"));

        FPullToRefreshView pull = a.findViewById(R.id.view_pull);
        long t = SystemClock.uptimeMillis();
        // The pull starts at y=10 and moves in 30-pixel steps from 40 to 610 (20 moves), a
        // 600-pixel drag; the next assertion checks that this is enough to leave the view
        // refreshing after ACTION_UP.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 610; y += 30) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the pull's start has ended any earlier refresh
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric does not draw, so the spinner's View.onAnimationEnd, which starts the refresh, is called here
        View circle = pull.getChildAt(0) instanceof ScrollView ? pull.getChildAt(1) : pull.getChildAt(0);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(circle);
        // The refresh must end on its own once started; then the close button has to finish the
        // screen.
        await(() -> !pull.isRefreshing());
        a.topClose.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anAnswerOfTheServerInMaintenanceClosesTheScreen() {
        // With the server in maintenance, the screen must make exactly one disease-info request,
        // finish, and add no rows.
        server.maintenance = true;
        DiagnosisSingleQuestionActivity a = open("conjunctivitis");
        await(a::isFinishing);
        assertEquals(1, server.count("/careDisease/diseaseInfo/conjunctivitis"));
        assertEquals(0, a.container.getChildCount());
    }

    /**
     * Index 0 holds the success body and index 1 the failure message, so a test can check that
     * only one was set; the unchecked cast is needed because Java cannot create an
     * AtomicReference<String>[] directly.
     */
    private static AtomicReference<String>[] request(int id) {
        @SuppressWarnings("unchecked")
        AtomicReference<String>[] answer = new AtomicReference[]{new AtomicReference<String>(), new AtomicReference<String>()};
        new TTRequest().makeRequest(id, new TTRequest.CallbackListener() {
            public void onSuccess(String response) { answer[0].set(response); }
            public void onFailure(String error) { answer[1].set(error); }
        });
        // await idles the main looper between checks, so a callback posted there is delivered as
        // well.
        await(() -> answer[0].get() != null || answer[1].get() != null);
        return answer;
    }

    @Test
    public void ttRequestGivesTheStoredDiagnosis() throws Exception {
        int id = 1000;
        // The answer for id 1000 is stored as a JSON string, and the success body must equal that
        // string exactly.
        server.diagnoses.put(id, new JSONObject().put("status", "OK").put("code", 200).put("id", id).toString());
        AtomicReference<String>[] answer = request(id);
        assertNull(answer[1].get());
        assertEquals(server.diagnoses.get(id), answer[0].get());
        assertEquals("OK", new JSONObject(answer[0].get()).getString("status"));
    }

    @Test
    public void ttRequestFailsWithTheServersMessageForAnUnknownId() {
        // No diagnosis is stored for 4242, so the failure message is the "Request Failed: " prefix
        // followed by the server's reason, Not Found.
        AtomicReference<String>[] answer = request(4242);
        assertNull(answer[0].get());
        assertEquals("Request Failed: Not Found", answer[1].get());
    }

    @Test
    public void ttRequestFailsWithTheConnectionError() {
        // With the server stopped, the connection is refused; the error text must name the
        // loopback address, and it is also passed as the assertion's message so it is printed on
        // failure.
        server.stop();
        AtomicReference<String>[] answer = request(1000);
        assertNull(answer[0].get());
        assertNotNull(answer[1].get());
        assertTrue(answer[1].get(), answer[1].get().contains("127.0.0.1"));
    }
}
