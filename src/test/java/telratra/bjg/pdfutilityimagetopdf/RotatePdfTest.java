/*
 * Tests the rotate tool: with its defaults every page turns 90 degrees, chosen pages with the 180
 * option turn only those pages, and a run that fails on a bad input leaves an earlier RT_ output
 * in place. Each run picks doc.pdf through the tool screen, taps done and waits for the screen to
 * finish or an error toast. rotations then reads the /Rotate entry of every page of RT_doc.pdf
 * with iText.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotatePdfTest {

    @Test
    public void rotatesAllPagesByTheDefault90() throws Exception {
        makePdf("doc.pdf", 3, null);
        final Activity rotate = fromMain(R.id.rotate_page);
        pick(rotate, "doc.pdf");
        // No option is touched, so the run uses the screen's defaults: all pages at 90 degrees.
        click(rotate.findViewById(R.id.done));
        waitUntil(rotate::isFinishing);

        assertEquals(Arrays.asList(90, 90, 90), rotations());
    }

    @Test
    public void rotatesOnlyGivenPagesByTheChosenDegrees() throws Exception {
        makePdf("doc.pdf", 3, null);
        final Activity rotate = fromMain(R.id.rotate_page);
        pick(rotate, "doc.pdf");
        click(rotate.findViewById(R.id.lay_specific_pages));
        ((EditText) rotate.findViewById(R.id.pagenumber)).setText("1, 3");
        click(rotate.findViewById(R.id.lay_r180));
        click(rotate.findViewById(R.id.done));
        waitUntil(rotate::isFinishing);

        // Page 2 was not listed, has no /Rotate entry, and reads as 0.
        assertEquals(Arrays.asList(180, 0, 180), rotations());
    }

    @Test
    public void aFailedRunKeepsTheEarlierOutput() throws Exception {
        // doc.pdf is no PDF, so the run fails when it opens it.
        File doc = new File(storage(), "doc.pdf");
        Files.write(doc.toPath(), "not a pdf".getBytes());
        // An RT_doc.pdf is put where the tool writes its output, so the test can see whether a
        // failed run removes it.
        File earlier = output(R.string.rotate_page, "RT_doc.pdf");
        earlier.getParentFile().mkdirs();
        Files.copy(doc.toPath(), earlier.toPath());
        final Activity rotate = fromMain(R.id.rotate_page);
        pick(rotate, "doc.pdf");
        click(rotate.findViewById(R.id.done));
        // A failed run does not finish the screen, so the wait is on the error toast instead.
        waitUntil(() -> "Error When Creating".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(earlier.exists());
    }

    /** The /Rotate of each page of RT_doc.pdf, 0 where there is none. */
    private static List<Integer> rotations() throws Exception {
        PdfReader reader = new PdfReader(output(R.string.rotate_page, "RT_doc.pdf").getAbsolutePath());
        List<Integer> rotations = new ArrayList<>();
        // iText numbers pages from 1, which sets the loop bounds.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            PdfNumber rotate = reader.getPageN(i).getAsNumber(PdfName.ROTATE);
            rotations.add(rotate == null ? 0 : rotate.intValue());
        }
        // Closed before returning so that the file is released.
        reader.close();
        return rotations;
    }
}
