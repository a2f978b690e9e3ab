/*
 * Checks the PDF viewer. It can be opened with a file path in the "path" extra or with a view
 * intent carrying a file or content uri, and it shows a "1/N" page indicator that hides after
 * about two seconds. A protected file brings up a password dialog first. withPath and viewing
 * build the two kinds of intent, pageNumber reads the indicator, and the indicator's timing is
 * checked by moving the main looper's clock forward.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The viewer opens a path or a uri, asks for a protected file's password, shows "1/N". */
@RunWith(RobolectricTestRunner.class)
public class ShowPdfTest {

    private static Intent withPath(File file) {
        // Only the "path" extra is set, with no action or data.
        return new Intent().putExtra("path", file.getAbsolutePath());
    }

    private static Intent viewing(Uri uri) {
        // ACTION_VIEW with the PDF mime type, as another app would send.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
    }

    private static TextView pageNumber(TELRATRA_ShowPdfActivity viewer) {
        return viewer.findViewById(R.id.page_number);
    }

    @Test
    public void aPathShowsThePageIndicatorForTwoSeconds() throws Exception {
        TELRATRA_ShowPdfActivity viewer = open(TELRATRA_ShowPdfActivity.class, withPath(makePdf("three.pdf", 3, null)));
        TextView indicator = pageNumber(viewer);
        // Right after opening, a three-page file reads 1/3 and the indicator is visible.
        assertEquals("1/3", indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // The indicator hides between 1900 and 2100 ms after opening: it is still shown at 1900 ms
        // and gone after 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void aFileOrContentUriFromAnotherAppLoads() throws Exception {
        File pdf = makePdf("shared.pdf", 3, null);
        Uri content = Uri.parse("content://com.example.files/shared.pdf");
        // Robolectric's content resolver has no provider for this uri, so registering a stream is
        // what lets the viewer read the PDF's bytes through it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content, new FileInputStream(pdf));

        // Both a file: uri and the content: uri must load without the viewer finishing.
        for (Uri uri : new Uri[]{Uri.fromFile(pdf), content}) {
            TELRATRA_ShowPdfActivity viewer = open(TELRATRA_ShowPdfActivity.class, viewing(uri));
            assertFalse(uri.toString(), viewer.isFinishing());
            assertEquals(uri.toString(), "1/3", pageNumber(viewer).getText().toString());
            assertEquals(View.VISIBLE, pageNumber(viewer).getVisibility());
        }
    }

    @Test
    public void aProtectedFileAsksForItsPasswordFirst() throws Exception {
        File locked = makePdf("locked.pdf", 4, "secret");
        // The path extra and the file uri must both go through the password dialog.
        for (Intent intent : new Intent[]{withPath(locked), viewing(Uri.fromFile(locked))}) {
            TELRATRA_ShowPdfActivity viewer = open(TELRATRA_ShowPdfActivity.class, intent);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(viewer.isFinishing());
            EditText pass = dialog.findViewById(R.id.edit_pass);

            // Two wrong tries, a wrong word and blank spaces; clearing the error first makes each
            // check see an error set by this try.
            for (String wrong : new String[]{"guess", "  "}) {
                pass.setError(null);
                pass.setText(wrong);
                click(dialog.findViewById(R.id.done));
                assertEquals("Invalid Password", String.valueOf(pass.getError()));
                assertTrue(dialog.isShowing());
            }

            pass.setText("secret");
            click(dialog.findViewById(R.id.done));
            assertFalse(dialog.isShowing());
            // Once unlocked, the four-page file reads 1/4.
            assertEquals("1/4", pageNumber(viewer).getText().toString());
            assertEquals(View.VISIBLE, pageNumber(viewer).getVisibility());
        }
    }
}
