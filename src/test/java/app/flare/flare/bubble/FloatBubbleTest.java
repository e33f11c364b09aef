/*
 * Tests the floating bubble in two parts. First, the main screen without overlay permission sends
 * the user to the system overlay setting and starts FloatService once that result comes back OK.
 * Second, FloatService is created on its own, and the single view it adds to the window manager is
 * driven by synthetic touches, a broadcast and a click on close. Each test starts the server in
 * setUp and stops it in tearDown.
 */
package app.flare.flare.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.bubble.module.FloatService;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.server.FlareServer;

/** The floating bubble: asked for from the main screen, drawn over other apps by FloatService. */
@RunWith(RobolectricTestRunner.class)
public class FloatBubbleTest {

    private FlareServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Down time and event time are both "now", and dispatchTouchEvent routes the event to the
     * view's touch handling. The event is recycled because MotionEvent.obtain takes it from a
     * shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void mainScreenAsksForOverlayAndStartsTheBubbleWhenAllowed() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // The first-start flag is written with commit, which is synchronous, before the activity
        // is built and reads the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.run(500);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // Hands RESULT_OK back for the very intent the activity sent, as returning from the
        // settings screen would, so the activity's result handling runs.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(activity).getNextStartedService();
        // Other services may be started as well, so the queue is drained until FloatService's
        // intent turns up; running out leaves null, which fails the assertNotNull.
        while (started != null && !FloatService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedService();
        }
        assertNotNull(started);
    }

    @Test
    public void bubbleDragsExpandsOnTapAddsIconsAndCloses() throws Exception {
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class).create();
        FloatService service = controller.get();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // create() alone is enough to add the bubble, which is taken as the first view the window
        // manager holds.
        View bubble = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        View head = bubble.findViewById(R.id.headApp);
        View body = bubble.findViewById(R.id.expanded_view);
        // The body's starting visibility is recorded, so the test does not depend on it: the drag
        // must leave it as is, and the tap must change it.
        int bodyShown = body.getVisibility();

        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_MOVE, 40, 30);
        touch(head, MotionEvent.ACTION_UP, 40, 30);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // The head moved 30 px right and 20 px down, so these two values pin both the window's
        // starting position and how the drag offsets it; a change to either moves them.
        assertEquals(80, at.x);
        assertEquals(120, at.y);
        assertEquals(bodyShown, body.getVisibility());

        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        // A 2 by 1 px movement between down and up counts as a tap, not a drag, so the body's
        // visibility must flip.
        touch(head, MotionEvent.ACTION_UP, 12, 11);
        assertTrue(body.getVisibility() != bodyShown);

        // The broadcast carries the id 4242, and the service must add a view with that id under
        // the header. AppHarness.run lets the receiver run before the lookup.
        app.sendBroadcast(new Intent("TheShitCode").putExtra("id", 4242));
        AppHarness.run(100);
        assertNotNull(((ViewGroup) bubble.findViewById(R.id.header)).findViewById(4242));

        bubble.findViewById(R.id.btnClose).performClick();
        // Close must end the service through stopSelf; only destroy() then takes the bubble out of
        // the window manager.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(bubble));
    }
}
