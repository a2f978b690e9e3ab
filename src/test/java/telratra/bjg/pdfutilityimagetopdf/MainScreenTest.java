/*
 * Robolectric tests of the main screen's buttons and of the Exit screen's round trip. Before each
 * test, ads are switched on with no held interstitial, a primary storage volume is registered, the
 * screen is opened and the queue of started activities is emptied. After that, startedClass reads
 * the one intent that a click started. The @After method puts the static ad settings back, because
 * statics keep their values into later tests.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tools, share, rate, privacy, and the Exit screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private TELRATRA_MainActivity main;

    @Before
    public void openMain() {
        // Ads on: each tool tap goes through the on-demand ad load, answered with no fill.
        SplashScreen.home_intertial = "ca-app-pub-home";
        SplashScreen.ads_loading_flg = "1";
        // Clearing any held interstitial means each tool tap goes through the on-demand load
        // rather than a preloaded ad.
        HelperResizer.interstitialAd = null;
        // The operation field is static and would otherwise carry a value from an earlier test.
        TELRATRA_MainActivity.operation = null;
        // A device lists its primary storage volume; Robolectric's Environment starts with none.
        ShadowEnvironment.addExternalDir("primary");
        main = open(TELRATRA_MainActivity.class, new Intent());
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and only intents from the test's own clicks are left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the storage-access request made in onCreate
        }
    }

    @After
    public void adsBackToDefaults() {
        SplashScreen.home_intertial = "11";
        SplashScreen.ads_loading_flg = "1";
    }

    private String startedClass() {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null means the click started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Whether the screen asked for the all-files-access settings page when it was created. */
    private static boolean askedForAllFilesAccess(Activity screen) {
        // Every queued intent is consumed while searching, so the screen's queue is empty
        // afterwards whatever the result.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(next.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void allFilesAccessIsAskedForOnlyWhileMissing() {
        // With the default app-op mode, a newly opened main screen does not ask for the settings
        // page.
        assertFalse(askedForAllFilesAccess(open(TELRATRA_MainActivity.class, new Intent())));

        // MODE_ERRORED marks manage-external-storage as denied for this app, so the next main
        // screen opened must start the settings request.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertTrue(askedForAllFilesAccess(open(TELRATRA_MainActivity.class, new Intent())));
    }

    @Test
    public void aToolOpensOnlyWithStoragePermission() {
        // Without the storage grant, a tool button shows the toast and must start nothing.
        click(main.findViewById(R.id.merge_pdf));
        assertEquals("No Permission", ShadowToast.getTextOfLatestToast());
        assertNull(startedClass());

        grantStorage();
        click(main.findViewById(R.id.merge_pdf));
        assertEquals(TELRATRA_MergePdfActivity.class.getName(), startedClass());
    }

    @Test
    public void eachToolButtonOpensItsScreenAndSetsItsOperation() {
        grantStorage();
        // Each row holds the button id, the screen it must start, and the operation value it must
        // leave behind. The value is null for tools that share no screen.
        Object[][] tools = {
                {R.id.merge_pdf, TELRATRA_MergePdfActivity.class, null},
                {R.id.split_pdf, TELRATRA_SplitPdfActivity.class, null},
                {R.id.delete_pdf, TELRATRA_DeleteExtractPdfActivity.class, "delete"},
                {R.id.extract_pdf, TELRATRA_DeleteExtractPdfActivity.class, "extract"},
                {R.id.lock_pdf, TELRATRA_LockPdfActivity.class, "lock"},
                {R.id.unlock_pdf, TELRATRA_LockPdfActivity.class, "unlock"},
                {R.id.rotate_page, TELRATRA_RotatePdfActivity.class, null},
                {R.id.add_watermark, TELRATRA_WatermarkActivity.class, null},
                {R.id.my_creation, TELRATRA_MyCreationActivity.class, null},
        };
        for (Object[] tool : tools) {
            // Resetting before each click keeps the previous row's value from passing this row's
            // check.
            TELRATRA_MainActivity.operation = null;
            click(main.findViewById((Integer) tool[0]));
            String name = ((Class<?>) tool[1]).getSimpleName();
            // The simple name is the assertion message, so a failure names the row it came from.
            assertEquals(name, ((Class<?>) tool[1]).getName(), startedClass());
            assertEquals(name, tool[2], TELRATRA_MainActivity.operation);
        }
    }

    @Test
    public void shareOffersTheStoreLinkInAChooser() {
        click(main.findViewById(R.id.iv_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must be the store page link built from this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketElseTheHttpsStorePage() {
        String id = main.getPackageName();
        click(main.findViewById(R.id.iv_rate));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + id), market.getData());

        // No store app: market: has no handler, only a browser for https.
        Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        // A browser is registered only for the https intent, so that intent resolves but the
        // market: one does not.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(https, browser);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // with no handler. The market: start therefore fails, and the screen must fall back to
        // https.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main.findViewById(R.id.iv_rate));
        Intent fallback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(https.getData(), fallback.getData());
    }

    @Test
    public void privacyShowsThePolicyAsset() throws Exception {
        click(main.findViewById(R.id.iv_privacy));
        Activity privacy = follow(main);
        assertTrue(privacy instanceof TELRATRA_PrivacyActivity);
        WebView web = privacy.findViewById(R.id.web);
        assertEquals("file:///android_asset/telratra_privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Back on the main screen: Exit opens and the main screen finishes. */
    private static Exit backToExit(Activity mainScreen) throws Exception {
        mainScreen.onBackPressed();
        assertTrue(mainScreen.isFinishing());
        return (Exit) follow(mainScreen);
    }

    @Test
    public void yesOnExitClosesTheApp() throws Exception {
        Exit exit = backToExit(main);
        click(exit.findViewById(R.id.yes));
        assertTrue(exit.isFinishing());
        // Yes starts no new screen; since the main screen already finished, nothing of the app is
        // left.
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void noOrBackOnExitReturnsToMain() throws Exception {
        Exit byNo = backToExit(main);
        click(byNo.findViewById(R.id.no));
        assertTrue(byNo.isFinishing());
        Activity again = follow(byNo);
        assertTrue(again instanceof TELRATRA_MainActivity);

        // The main screen started from Exit must behave like the first: its back finishes it and
        // opens Exit again.
        Exit byBack = backToExit(again);
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
        assertTrue(follow(byBack) instanceof TELRATRA_MainActivity);
    }
}
