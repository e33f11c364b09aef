/*
 * Robolectric tests of the work around the main screen: first-run onboarding, push messages and
 * token storage, the link web page, place search by country, the new-device broadcast and receiver
 * cleanup. Each test gets its own FlareServer from AppHarness in setUp, and tearDown stops it.
 * Most tests write the "first-start" preference first so that MainActivity does not hand over to
 * onboarding. Asynchronous work is given time with AppHarness.run, and database values come back
 * through read. Two Geocoder shadows, chosen per test with @Config, either set the country of a
 * fix by its latitude or make every lookup fail.
 */
package app.flare.flare.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.server.FlareServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AroundMainTest {

    /**
     * Assigned in setUp and stopped in tearDown, so no server outlives its test.
     */
    private FlareServer server;
    /**
     * The Robolectric application, used for preferences, system services, broadcasts and the
     * shadows that inspect them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void skipOnboarding() {
        // commit() rather than apply() so the value is stored before the next activity is built;
        // without it MainActivity starts OnboardingActivity and finishes, as the first test
        // expects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
    }

    @Test
    public void firstRunShowsThreeSlidesWithoutSkipAndDoneOpensMainWhichNextTimeStartsStraight() throws Exception {
        // No test step has written first-start here, so the main screen must start onboarding and
        // finish itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(first.isFinishing());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intro).setup().get();
        AppHarness.run(300);
        // The pager must hold three slides. The two Next taps walk slides 0 to 2, and the skip
        // button must be hidden on each of the first two.
        assertEquals(3, ((ViewPager) onboarding.findViewById(R.id.view_pager)).getAdapter().getCount());
        for (int slide = 0; slide < 2; slide++) {
            assertNotEquals(View.VISIBLE, onboarding.findViewById(R.id.skip).getVisibility());
            onboarding.findViewById(R.id.next).performClick();
            AppHarness.run(300);
        }
        // Done must start MainActivity and finish onboarding; that intent is then reused to build
        // the next main screen.
        onboarding.findViewById(R.id.done).performClick();
        Intent main = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppHarness.run(500);
        // Drains every intent the second main screen started, since it may start several; none may
        // target onboarding, which shows Done stored the flag.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, OnboardingActivity.class), started.getComponent());
        }
        assertFalse(again.isFinishing());
    }

    @Test
    public void pushMessageBecomesNotificationOpeningMainAndNewTokenIsStoredUnderTheUser() throws Exception {
        // Imitates an FCM receive intent; the title and body extras must become the notification's
        // title and text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Line 101 north").putExtra("gcm.notification.body", "Your bus is 2 stops away");
        Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Line 101 north", shadowOf(shown).getContentTitle());
        assertEquals("Your bus is 2 stops away", shadowOf(shown).getContentText());
        // The channel id on the notification must resolve through the manager, so the service has
        // to create its channel before it posts.
        assertNotNull("posted on a channel that exists", manager.getNotificationChannel(shown.getChannelId()));
        // The saved intent behind contentIntent must target MainActivity, so a tap on the
        // notification opens the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The new token is delivered before the anonymous sign-in below, so the check passes only
        // if the token is written under users/<uid> once that uid exists.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-0042");
        Robolectric.buildService(NotificationService.class, newToken).create().startCommand(0, 2);
        FirebaseAuth.getInstance().signInAnonymously();
        AppHarness.run(300);
        String user = "users/" + FirebaseAuth.getInstance().getUid();
        assertEquals("fcm-token-0042", read(user + "/fcmToken"));
        // The instance id stored next to the token must equal the one FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read(user + "/instanceId"));
    }

    @Test
    public void webPageOpensTheGivenLinkAndBackLeavesWithPushDown() {
        String url = "https://www.busapp.example/lines/noline";
        // LinkWebView takes its address from the "linkURL" extra; the WebView must load exactly
        // that and have JavaScript on.
        LinkWebView page = Robolectric.buildActivity(LinkWebView.class,
                new Intent(app, LinkWebView.class).putExtra("linkURL", url)).setup().get();
        WebView web = page.findViewById(R.id.wvLink);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Back must finish the page and queue the push_down_in and push_down_out animations as its
        // transition.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.push_down_in, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_down_out, shadowOf(page).getPendingTransitionExitAnimationResourceId());
    }

    /** The device's geocoder: the fixes these tests use lie in Egypt (north of 22°N) or in Sudan. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setCountryCode(latitude >= 22 ? "EG" : "SD");
            return Collections.singletonList(address);
        }
    }

    /** Types once the screen has set up its places for the country, and waits for the predictions. */
    private AutoCompleteTextView type(ActivitySearch search, String text) throws Exception {
        AutoCompleteTextView field = search.findViewById(R.id.actvSearch);
        // Polls up to 100 times, 100 ms each, for the adapter, which the screen sets only once it
        // has its places for the country. After focus and text it polls up to 30 times for a first
        // prediction, and returns even if none came, so callers can assert zero.
        for (int i = 0; i < 100 && field.getAdapter() == null; i++) AppHarness.run(100);
        field.requestFocus();
        field.setText(text);
        for (int i = 0; i < 30 && field.getAdapter().getCount() == 0; i++) AppHarness.run(100);
        return field;
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void placeSearchShowsPredictionsOfTheLastLocationsCountryAndReturnsThePickedPlace() throws Exception {
        skipOnboarding();
        // The main screen is opened and given a second first, so a last location exists for the
        // search screen to geocode.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.run(1000);

        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        AutoCompleteTextView field = type(search, "Tahrir");
        ListAdapter predictions = field.getAdapter();
        assertEquals(1, predictions.getCount());
        // A tap on the first row of the drop-down.
        field.getOnItemClickListener().onItemClick(null, null, 0, predictions.getItemId(0));
        AppHarness.run(300);
        assertTrue(search.isFinishing());
        // The picked place comes back as RESULT_OK with "placeName" and "placeLatlng" extras.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Tahrir Square", result.getCharSequenceExtra("placeName").toString());
        LatLng at = result.getParcelableExtra("placeLatlng");
        assertEquals(30.0444, at.latitude, 1e-6);
        assertEquals(31.2357, at.longitude, 1e-6);

        // Moved to Khartoum: Cairo's places are out of the country now.
        AppHarness.moveTo(15.5007, 32.5599, 0f);
        AppHarness.run(6000);
        ActivitySearch there = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        assertEquals(0, type(there, "Tahrir").getAdapter().getCount());
    }

    @Test
    public void newDeviceBroadcastReachesTheBeaconReceiver() throws Exception {
        skipOnboarding();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> logged = new ArrayList<>();
        // Collects each logged message. It is planted only around the broadcast and uprooted in
        // finally, so it never leaks into later tests.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        Timber.plant(tree);
        try {
            // The "NewDevice" broadcast carries an address extra, and the receiver MainActivity
            // registered must log it in exactly the asserted form.
            app.sendBroadcast(new Intent("NewDevice").putExtra("address", "C4:7C:8D:6A:12:3F"));
            AppHarness.run(200);
        } finally {
            Timber.uproot(tree);
        }
        // The collected messages are the failure text, so a mismatch shows what was actually
        // logged.
        assertTrue(logged.toString(), logged.contains("New device: address=C4:7C:8D:6A:12:3F"));
    }

    /**
     * Firebase hands values to a listener, so a one-slot array carries the value out of the
     * callback. The listener is added, given 100 ms and removed. The result is null if nothing
     * arrived in that time, if the node is empty or if the read was cancelled, since onCancelled
     * does nothing.
     */
    private static String read(String path) throws InterruptedException {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(listener);
        AppHarness.run(100);
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
        return (String) value[0];
    }

    /** The device's geocoder without a network connection. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Every lookup fails with an IOException, as a geocoder without a network does.
            throw new IOException("grpc failed");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void placeSearchWithoutNetworkDoesNotCrashTheApp() throws Exception {
        skipOnboarding();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.run(1000);
        // On a device an exception no thread catches ends the app; here the lookup's are kept.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (Arrays.toString(e.getStackTrace()).contains(GeocodeCountryTask.class.getName())) uncaught.add(e);
        });
        try {
            ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
            AppHarness.run(1000);
            assertFalse(search.isFinishing());
        } finally {
            // The previous handler comes back in finally even when the assertion above fails, so
            // later tests keep normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts any caught throwable into the failure message.
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void aClosedMainScreenNoLongerHearsConnectivityOrNewDevices() throws Exception {
        skipOnboarding();
        // After the full lifecycle no receiver may remain for the connectivity action or
        // "NewDevice", so MainActivity has to unregister both when it closes.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("NewDevice")).size());
    }
}
