/*
 * Checks that the split and watermark tools accept a password-protected PDF. After the file is
 * picked, a password dialog must appear, reject a wrong password and accept the right one, and the
 * tool's output is then read back with the same password. unlock drives the dialog and must follow
 * pick directly, because it takes the latest dialog shown.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectedInputTest {

    @Test
    public void splitAsksForThePasswordAndSplitsTheFile() throws Exception {
        // Three pages locked with "secret": splitting out page 2 leaves pages 1 and 3 for the
        // second output.
        makePdf("locked.pdf", 3, "secret");
        final Activity split = fromMain(R.id.split_pdf);
        pick(split, "locked.pdf");
        unlock();
        ((EditText) split.findViewById(R.id.pagenumber)).setText("2");
        click(split.findViewById(R.id.done));
        // The split ends asynchronously, and the screen finishing marks that the outputs are
        // written.
        waitUntil(split::isFinishing);

        // Output names follow the input: locked-1.pdf holds the requested pages and locked-2.pdf
        // the rest.
        assertEquals(Arrays.asList("Page 2"), pageTexts(output(R.string.split_pdf, "locked-1.pdf"), "secret"));
        assertEquals(Arrays.asList("Page 1", "Page 3"), pageTexts(output(R.string.split_pdf, "locked-2.pdf"), "secret"));
    }

    @Test
    public void watermarkAsksForThePasswordAndMarksTheFile() throws Exception {
        makePdf("locked.pdf", 2, "secret");
        final Activity watermark = fromMain(R.id.add_watermark);
        pick(watermark, "locked.pdf");
        unlock();
        ((EditText) watermark.findViewById(R.id.watermark_message)).setText("MARK");
        click(watermark.findViewById(R.id.done));
        waitUntil(watermark::isFinishing);

        // The watermark output is named WT_ plus the input name.
        List<String> texts = pageTexts(output(R.string.add_watermark, "WT_locked.pdf"), "secret");
        assertEquals(2, texts.size());
        for (int i = 0; i < 2; i++) {
            // Each page must hold both its own "Page n" text and the mark, and the page's text is
            // the failure message.
            assertTrue(texts.get(i), texts.get(i).contains("Page " + (i + 1)) && texts.get(i).contains("MARK"));
        }
    }

    /** In the open password dialog: a wrong password is marked, the right one closes it. */
    private static void unlock() {
        // Takes the most recent dialog, so no other dialog may open between pick and this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no password dialog", dialog != null && dialog.isShowing());
        EditText pass = dialog.findViewById(R.id.edit_pass);
        pass.setText("wrong");
        click(dialog.findViewById(R.id.done));
        // A wrong password leaves the dialog open with an error on the field.
        assertEquals("Invalid Password", String.valueOf(pass.getError()));
        assertTrue(dialog.isShowing());

        pass.setText("secret");
        click(dialog.findViewById(R.id.done));
        assertFalse(dialog.isShowing());
    }
}
