/*
 * Runs the watermark tool from start to finish under Robolectric. Each test makes a PDF in
 * storage, opens the tool from the main screen's button and picks the file through the app's
 * picker. The first test fills in the form, waits for the tool to finish and reads the written
 * file back with iText. The second taps done with no message and checks the error on the message
 * field. The choose helper sets each font field through its popup list.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatermarkPdfTest {

    @Test
    public void writesTheMessageOnGivenPagesInTheChosenFontAtHalfOpacity() throws Exception {
        makePdf("doc.pdf", 3, null);
        final Activity watermark = fromMain(R.id.add_watermark);
        pick(watermark, "doc.pdf");
        ((EditText) watermark.findViewById(R.id.watermark_message)).setText("CONFIDENTIAL");
        // Selecting the specific-pages option first lets the page list typed next ("2, 3") take
        // effect.
        click(watermark.findViewById(R.id.lay_specific_pages));
        ((EditText) watermark.findViewById(R.id.pagenumber)).setText("2, 3");
        choose(watermark, R.id.font_family, R.array.fontfamily_array, "COURIER");
        choose(watermark, R.id.font_size, R.array.fontsize_array, "40");
        choose(watermark, R.id.font_color, R.array.color_array, "RED");
        choose(watermark, R.id.font_style, R.array.fontstyle_array, "bold");
        click(watermark.findViewById(R.id.done));
        // The tool finishing is taken as the sign that the output is written; waitUntil keeps the
        // main looper running while the work goes on in the background.
        waitUntil(watermark::isFinishing);

        File out = output(R.string.add_watermark, "WT_doc.pdf");
        List<String> texts = pageTexts(out, null);
        // With pages "2, 3" of a 3-page file, only zero-based texts 1 and 2 should hold the
        // message, so the expected list is false, true, true.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(
                texts.get(0).contains("CONFIDENTIAL"), texts.get(1).contains("CONFIDENTIAL"), texts.get(2).contains("CONFIDENTIAL")));

        PdfReader reader = new PdfReader(out.getAbsolutePath());
        PdfDictionary resources = reader.getPageN(2).getAsDict(PdfName.RESOURCES);
        boolean courierBold = false, halfOpacity = false;
        PdfDictionary fonts = resources.getAsDict(PdfName.FONT);
        for (PdfName key : fonts.getKeys()) {
            // The resource keys of the fonts are not known in advance, so every font entry is
            // checked and any entry with BaseFont Courier-Bold counts.
            courierBold |= new PdfName("Courier-Bold").equals(fonts.getAsDict(key).getAsName(PdfName.BASEFONT));
        }
        PdfDictionary states = resources.getAsDict(PdfName.EXTGSTATE);
        for (PdfName key : states.getKeys()) {
            // In an ExtGState, lowercase /ca is the fill opacity and /CA is the stroke opacity, so
            // this reads the opacity used for text fill.
            PdfNumber ca = states.getAsDict(key).getAsNumber(PdfName.ca);
            halfOpacity |= ca != null && ca.floatValue() == 0.5f;
        }
        reader.close();
        assertTrue("no Courier-Bold font on page 2", courierBold);
        assertTrue("no /ca 0.5 state on page 2", halfOpacity);
    }

    @Test
    public void marksAnEmptyMessageInvalid() throws Exception {
        makePdf("doc.pdf", 2, null);
        Activity watermark = fromMain(R.id.add_watermark);
        pick(watermark, "doc.pdf");
        click(watermark.findViewById(R.id.done));

        EditText message = watermark.findViewById(R.id.watermark_message);
        // String.valueOf turns a missing error into "null", so the test fails on the comparison
        // instead of throwing.
        assertEquals("Invalid", String.valueOf(message.getError()));
    }

    /** Taps the font field and the entry in the popup list of its array. */
    private static void choose(Activity watermark, int field, int array, String entry) {
        click(watermark.findViewById(field));
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView list = popup.findViewById(R.id.list);
        // The popup is assumed to list the array's entries in order, so the entry's index in the
        // string array is also its position in the list.
        int position = Arrays.asList(watermark.getResources().getStringArray(array)).indexOf(entry);
        list.performItemClick(null, position, position);
        idle();
        assertEquals(entry, ((TextView) watermark.findViewById(field)).getText().toString());
    }
}
