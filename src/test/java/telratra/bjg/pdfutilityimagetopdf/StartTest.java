package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Security;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The launcher's SplashScreen fetches the ad-id list, keeps it, and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MockWebServer server;

    /** Back to the class's own defaults, before and after each test: statics outlive a test. */
    @Before
    public void resetStatics() {
        // The lock screen puts SpongyCastle first among the JVM's providers, where OkHttp's TLS
        // set-up fails; a new app process never has it there when SplashScreen runs.
        Security.removeProvider("SC");
        SplashScreen.ads_loading_flg = "1";
        SplashScreen.pubid = "11";
        SplashScreen.banner_mergepdf = "11";
        SplashScreen.appopen_splash = "11";
    }

    @After
    public void stopServer() throws Exception {
        resetStatics();
        if (server != null) {
            server.shutdown();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    }

    /** Starts SplashScreen as the launcher does and runs the looper until it starts a screen. */
    private static Intent launch() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashScreen started no screen", next);
        return next;
    }

    @Test
    public void servedIdsLandInStaticsAndPreferencesThenMainOpens() throws Exception {
        server = new MockWebServer();
        // "appopen$" has no value: it is passed over and the rest still lands.
        server.enqueue(new MockResponse().setBody("ads_loading_flg$0#pubid$pub-123#appopen$#banner_mergepdf$ca-app-pub-x"));
        server.start(8731);

        Intent next = launch();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ids.txt", request == null ? null : request.getPath());
        assertEquals(TELRATRA_MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", SplashScreen.ads_loading_flg);
        assertEquals("pub-123", SplashScreen.pubid);
        assertEquals("ca-app-pub-x", SplashScreen.banner_mergepdf);
        assertEquals("0", prefs().getString("ads_loading_flg", null));
        assertEquals("pub-123", prefs().getString("pubid", null));
        assertEquals("ca-app-pub-x", prefs().getString("banner_mergepdf", null));
        assertEquals("11", prefs().getString("appopen", null));
    }

    @Test
    public void cachedIdsStayWhenOfflineOrOnAFailedFetch() throws Exception {
        prefs().edit().putString("ads_loading_flg", "0").putString("pubid", "pub-cached")
                .putString("banner_mergepdf", "ca-cached").commit();

        // Offline: nothing listens at R.string.urllink.
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress("127.0.0.1", 8731), 200);
            throw new AssertionError("something listens on port 8731; the offline path cannot be tested");
        } catch (java.io.IOException expected) {
            // nothing listening
        }
        assertEquals(TELRATRA_MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("0", SplashScreen.ads_loading_flg);
        assertEquals("pub-cached", SplashScreen.pubid);
        assertEquals("ca-cached", SplashScreen.banner_mergepdf);

        // Failed fetch: the server answers 500.
        resetStatics();
        server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("pubid$pub-bad"));
        server.start(8731);
        assertEquals(TELRATRA_MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, server.getRequestCount());
        assertEquals("pub-cached", SplashScreen.pubid);
        assertEquals("ca-cached", SplashScreen.banner_mergepdf);
        assertEquals("pub-cached", prefs().getString("pubid", null));
        assertFalse(prefs().contains("appopen"));
    }
}
