/*
 * Tests the Facebook login screen against the local server. continueWithFacebook sets
 * LoginManager's next answer, taps the Facebook button, then waits while the progress bar is
 * visible. A known token sends a connect form, signs in and opens the main screen as a new task,
 * while an unknown token opens Signup carrying the token. A cancel, an unreadable answer and no
 * answer each leave the screen in place with the bar hidden, the last two showing "Connecting
 * Error". The remaining tests cover the "more options" path into Signup, and an answer that
 * arrives after the screen was stopped and started again.
 */
package app.flare.flare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.callbacks.TrackingRepository;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.flare.signup.Signup;
import app.flare.flare.signup.SignupFragment;
import app.flare.flare.utils.ApiRequestParams;
import app.flare.server.FlareServer;

/**
 * The en-rEG qualifier puts the device region in Egypt, which the connect form sends as
 * countryCode "EG".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rEG")
public class LoginTest {

    private FlareServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user taps "Continue with Facebook" and Facebook answers with the token, the error, or neither (cancelled). */
    private void continueWithFacebook(String token, String error) throws Exception {
        // The tests treat a null token with a null error as a cancelled login.
        LoginManager.setNextResult(token, error);
        login.findViewById(R.id.bFBLogin).performClick();
        // 200 ms lets the tap's answer be handled before the loop below checks the bar.
        AppHarness.run(200);
        // The bar shows while the app server is asked.
        for (int i = 0; i < 100 && login.findViewById(R.id.pbLogin).getVisibility() == View.VISIBLE; i++) AppHarness.run(100);
    }

    /**
     * Searches depth-first for a TextView whose text equals the given text exactly, walking every
     * descendant of each ViewGroup.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void knownTokenConnectsCachesUserSignsInAndOpensMainAsNewTask() throws Exception {
        continueWithFacebook("EAAFlareTestTokenNour0001", null);

        // This is the first form the server received, holding the Facebook token and the region's
        // country code.
        Map<String, String> sent = server.connectForms().get(0);
        assertEquals("EAAFlareTestTokenNour0001", sent.get("facebook_token"));
        assertEquals("EG", sent.get("countryCode"));
        assertEquals("user-nour", TrackingRepository.Companion.getUser().getUserid());
        // Firebase's signed-in uid must equal the user id the server returned.
        assertEquals("signed in with the custom token", "user-nour", FirebaseAuth.getInstance().getUid());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, next.getFlags() & newTask);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.pbLogin).getVisibility());
    }

    @Test
    public void unknownTokenOpensSignupWithTheFacebookToken() throws Exception {
        continueWithFacebook("EAAFlareTestTokenNew9999", null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Signup.class.getName(), next.getComponent().getClassName());
        assertEquals("EAAFlareTestTokenNew9999", next.getStringExtra("facebookToken"));
    }

    @Test
    public void failedOrUnreadableAnswerShowsConnectingErrorAndCancelLeavesTheScreen() throws Exception {
        // A cancel starts no activity, hides the bar and sends nothing to the server.
        continueWithFacebook(null, null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.pbLogin).getVisibility());
        assertTrue(server.connectForms().isEmpty());

        // Port 0 on loopback takes a free port. Every path answers status 200 with an HTML body,
        // so the request succeeds but the body cannot be read as the expected answer.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        // From here on, login requests go to this server instead of the harness server.
        ApiRequestParams.INSTANCE.setServerUrl("http://127.0.0.1:" + broken.getAddress().getPort());
        continueWithFacebook("EAAFlareTestTokenNour0001", null);
        View root = login.getWindow().getDecorView();
        assertTrue("unreadable answer", shows(root, "Connecting Error"));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.pbLogin).getVisibility());

        // Once stopped, the URL still points at a closed port, so the next attempt gets no answer
        // at all. A new screen is built so the earlier error text cannot satisfy the check.
        broken.stop(0);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        continueWithFacebook("EAAFlareTestTokenNour0001", null);
        assertTrue("no answer", shows(login.getWindow().getDecorView(), "Connecting Error"));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.pbLogin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void moreOptionsOpensSignupWhichShowsItsFragment() {
        login.findViewById(R.id.tvMoreOptions).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Signup.class.getName(), next.getComponent().getClassName());

        // Signup is built from the very intent the login screen started, so its extras are the
        // ones the tap produced.
        Signup signup = Robolectric.buildActivity(Signup.class, next).setup().get();
        SignupFragment fragment = (SignupFragment) signup.getSupportFragmentManager().findFragmentById(R.id.flMainSignup);
        assertTrue(fragment.isVisible());
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void facebookAnswerAfterTheScreenStoppedAndStartedStillSignsIn() throws Exception {
        // The controller is kept so the test can drive the screen's lifecycle step by step.
        org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
        // The tap registers the login callback (the stand-in's own answer is a cancel); Facebook's screen then covers
        // the app, and its answer comes back through onActivityResult once the login screen has started again.
        continueWithFacebook(null, null);
        // The result is delivered between start and resume, the order in which Android returns a
        // result to an activity coming back to the front.
        screen.pause().stop().restart().start();
        // The token comes back in the result intent's "token" extra.
        login.onActivityResult(0xface, android.app.Activity.RESULT_OK, new Intent().putExtra("token", "EAAFlareTestTokenNour0001"));
        screen.resume();

        // This polls up to 100 times in 100 ms steps. peek leaves the intent in place for
        // getNextStartedActivity below.
        for (int i = 0; i < 100 && shadowOf(login).peekNextStartedActivity() == null; i++) AppHarness.run(100);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
