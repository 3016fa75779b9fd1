/*
 * Tests the launcher screen: grid contents and taps, the download counter, the three buttons, the
 * privacy screen, the exit screen, and a run with no server. Each test except the last starts the
 * grid server on port 80 and launches the activity the manifest names. The launch then waits until
 * the grid has an adapter. The @After hook stops the server so the next test can bind the port
 * again.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import apps.example.grid.AppGridServer;
import obmevio.looprang.effectphoto.AppTest;
import obmevio.looprang.effectphoto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdfirstTest extends AppTest {

    private static final String PACKAGE = "obmevio.looprang.effectphoto";
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, so the next test's start(80) can bind.
            server.stop(0);
        }
    }

    /**
     * Starts the screen that the manifest names as the launcher, and waits for its grid.
     */
    private Adfirst launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        final Adfirst activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Adfirst.class), launcher).setup().get();
        // waitFor keeps running the main looper, since the adapter is set only after the screen's
        // background fetch ends.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycle_view_exit)).getAdapter() != null);
        return activity;
    }

    private static String clicked(Adfirst activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their short class name, such as ".activity.LoopMainActivity";
        // intents that only open a page give their data string.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    /**
     * Asks the server's counter for this package, which also counts this call.
     */
    private static int count() throws Exception {
        // This request counts as well, which is why the checks below add one for each call made
        // here.
        return new JSONObject(API.callAPI(RuntimeEnvironment.getApplication(),
                "http://apps.example/grid/SaveAppCount.php", PACKAGE)).getInt("count");
    }

    private static void waitForBackgroundTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch opens only after every
        // AsyncTask queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    @Test
    public void gridFillsFromServerAndTapOpensStorePage() throws Exception {
        server = AppGridServer.start(80);
        Adfirst activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycle_view_exit);
        // The server lists four apps for the grid.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View second = grid.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        float x = second.getX() + 5, y = second.getY() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 5 px inside the second row, make a tap on that row;
        // it opens the store page for that row's app.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("http://play.google.com/store/apps/details?id=com.example.collagemaker",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadCounterIsSentOnFirstLaunchOnly() throws Exception {
        server = AppGridServer.start(80);
        int before = count();
        launch();
        waitForBackgroundTasks();
        // If before is 10, the first launch sends its count and this call adds one, giving 12; the
        // second launch sends nothing, so the next call reads 13.
        assertEquals(before + 2, count());
        launch();
        waitForBackgroundTasks();
        assertEquals(before + 3, count());
    }

    @Test
    public void buttonsOpenLoopMainMoreAppsAndRatePages() throws Exception {
        server = AppGridServer.start(80);
        Adfirst activity = launch();
        assertEquals(".activity.LoopMainActivity", clicked(activity, R.id.getStrtedButton));
        assertEquals(Const.MoreApp, clicked(activity, R.id.getMoreButton));
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, clicked(activity, R.id.getRateButton));
    }

    @Test
    public void privacyLineOpensPolicyScreenWhichLoadsPolicy() throws Exception {
        server = AppGridServer.start(80);
        Adfirst activity = launch();
        activity.findViewById(R.id.txt_start_privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdPrivacy_Policy_activity policy = Robolectric.buildActivity(AdPrivacy_Policy_activity.class, intent).setup().get();
        WebView webView = policy.findViewById(R.id.webview);
        // The intent from the privacy line is used to build the policy screen, whose WebView must
        // load Const.PRIVACY_POLICY2.
        assertEquals(Const.PRIVACY_POLICY2, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backOpensExitScreenWhoseAnswersDoWhatTheySay() throws Exception {
        server = AppGridServer.start(80);
        Adfirst activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        // The same exit intent builds two separate screens, so each answer is checked from a fresh
        // state.
        AdExitActivity yes = Robolectric.buildActivity(AdExitActivity.class, exit).setup().get();
        yes.findViewById(R.id.btnYes).performClick();
        assertTrue(yes.isFinishing());
        // Yes only finishes; no finishes and starts Adfirst again.
        assertEquals(null, shadowOf(yes).getNextStartedActivity());
        AdExitActivity no = Robolectric.buildActivity(AdExitActivity.class, exit).setup().get();
        no.findViewById(R.id.btnNo).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Adfirst.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownLeavesGridEmptyAndScreenWorking() throws Exception {
        // No server is started here, so the fetch fails; the grid still gets an adapter, with zero
        // items.
        Adfirst activity = launch();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycle_view_exit)).getAdapter().getItemCount());
        assertEquals(".activity.LoopMainActivity", clicked(activity, R.id.getStrtedButton));
    }
}
