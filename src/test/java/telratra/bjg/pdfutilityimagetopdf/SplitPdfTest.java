/*
 * Tests the split tool: listed pages or a range go to a first output and the rest to a second, bad
 * input is refused with a toast, and a second run keeps the earlier output under another name.
 * Each run picks doc.pdf, types into pagenumber, taps done and waits until the screen finishes.
 * The outputs doc-1.pdf and doc-2.pdf in the split folder are read back with pageTexts. toastFor
 * types the pages, taps done and waits for a new toast.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplitPdfTest {

    @Test
    public void splitsGivenPagesFromTheRest() throws Exception {
        makePdf("doc.pdf", 5, null);
        final Activity split = fromMain(R.id.split_pdf);
        pick(split, "doc.pdf");
        ((EditText) split.findViewById(R.id.pagenumber)).setText("2, 4");
        click(split.findViewById(R.id.done));
        // The progress dialog is read right after the tap, while the split is still running, and
        // its cancel (negative) button must be visible.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, progress.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        waitUntil(split::isFinishing);

        // From five pages, "2, 4" gives doc-1.pdf pages 2 and 4 and doc-2.pdf pages 1, 3 and 5.
        assertEquals(Arrays.asList("Page 2", "Page 4"), pageTexts(output(R.string.split_pdf, "doc-1.pdf"), null));
        assertEquals(Arrays.asList("Page 1", "Page 3", "Page 5"), pageTexts(output(R.string.split_pdf, "doc-2.pdf"), null));
    }

    @Test
    public void splitsARangeFromTheRest() throws Exception {
        makePdf("doc.pdf", 5, null);
        final Activity split = fromMain(R.id.split_pdf);
        pick(split, "doc.pdf");
        // layrange switches to range mode, where "2-3" means pages 2 through 3.
        click(split.findViewById(R.id.layrange));
        ((EditText) split.findViewById(R.id.pagenumber)).setText("2-3");
        click(split.findViewById(R.id.done));
        waitUntil(split::isFinishing);

        assertEquals(Arrays.asList("Page 2", "Page 3"), pageTexts(output(R.string.split_pdf, "doc-1.pdf"), null));
        assertEquals(Arrays.asList("Page 1", "Page 4", "Page 5"), pageTexts(output(R.string.split_pdf, "doc-2.pdf"), null));
    }

    @Test
    public void refusesMissingFileBadTextAndOnePageFiles() throws Exception {
        makePdf("doc.pdf", 5, null);
        makePdf("one.pdf", 1, null);
        Activity split = fromMain(R.id.split_pdf);
        // With no file picked, done is refused whatever the pages text is.
        assertEquals("Select File First", toastFor(split, "2"));

        pick(split, "doc.pdf");
        // An empty text, letters, a page past the end (9 of 5) and a slash separator each get
        // their own toast; "2/4" counts as a bad format, not as two pages.
        assertEquals("Please Enter Page Numbers", toastFor(split, ""));
        assertEquals("Enter valid string format", toastFor(split, "ab"));
        assertEquals("PDF does not contain Page No.", toastFor(split, "9"));
        assertEquals("Enter valid string format", toastFor(split, "2/4"));

        pick(split, "one.pdf");
        // one.pdf has a single page, so even a valid "1" is refused, and the screen stays open
        // after every refusal.
        assertEquals("PDF File must contain more than 1 pages.", toastFor(split, "1"));
        assertFalse(split.isFinishing());
    }

    @Test
    public void keepsAnEarlierOutputByAddingTheDateTime() throws Exception {
        makePdf("doc.pdf", 3, null);
        // Two identical runs aim at the same doc-1.pdf name.
        for (int run = 0; run < 2; run++) {
            final Activity split = fromMain(R.id.split_pdf);
            pick(split, "doc.pdf");
            ((EditText) split.findViewById(R.id.pagenumber)).setText("2");
            click(split.findViewById(R.id.done));
            waitUntil(split::isFinishing);
        }

        File[] firsts = output(R.string.split_pdf, "").listFiles((dir, name) -> name.startsWith("doc-1"));
        assertEquals(2, firsts.length);
        for (File first : firsts) {
            String name = first.getName();
            // One file keeps the plain name, and the other is doc-1 plus a space and a suffix
            // without ':' or '/'; both hold page 2.
            assertTrue(name, name.equals("doc-1.pdf") || name.matches("doc-1 [^:/]+\\.pdf"));
            assertEquals(Arrays.asList("Page 2"), pageTexts(first, null));
        }
    }

    /** Types the pages, taps done and returns the toast it (or its task) shows. */
    private static String toastFor(Activity split, String pages) throws InterruptedException {
        ((EditText) split.findViewById(R.id.pagenumber)).setText(pages);
        // Counting toasts before the tap lets the wait end on a toast from this tap even when its
        // text matches an earlier one.
        final int before = ShadowToast.shownToastCount();
        click(split.findViewById(R.id.done));
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
