/*
 * Robolectric tests that drive the delete-pages and extract-pages tool through its UI. They use
 * TestSupport helpers to write a 4-page PDF, open the tool from the main screen, pick the file,
 * type page numbers and read back the output's page texts. A third test builds the tool directly,
 * recreates it while the picker is open and checks that the pick still arrives.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeleteExtractPdfTest {

    @Test
    public void deletesGivenPages() throws Exception {
        // Removing pages 1 and 3 from four leaves 2 and 4. The output name is "Del_" plus the
        // source name, inside the folder named by R.string.delete_pdf.
        run(R.id.delete_pdf, "Delete PDF", "1,3");
        assertEquals(Arrays.asList("Page 2", "Page 4"), pageTexts(output(R.string.delete_pdf, "Del_doc.pdf"), null));
    }

    @Test
    public void extractsGivenPagesWithSpacesTrimmed() throws Exception {
        // The leading and inner spaces must be trimmed so that the text still selects pages 1 and
        // 3.
        run(R.id.extract_pdf, "Extract PDF", " 1, 3");
        assertEquals(Arrays.asList("Page 1", "Page 3"), pageTexts(output(R.string.extract_pdf, "Ext_doc.pdf"), null));
    }

    @Test
    public void aPickReachesTheScreenRecreatedWhileThePickerWasOpen() throws Exception {
        File doc = makePdf("doc.pdf", 4, null);
        // The screen is built without the main screen, so the mode that the extract button would
        // set on the static field is set here by hand.
        TELRATRA_MainActivity.operation = "extract";
        ActivityController<TELRATRA_DeleteExtractPdfActivity> screen =
                Robolectric.buildActivity(TELRATRA_DeleteExtractPdfActivity.class).setup();
        TELRATRA_PdfListActivity picker = openPicker(screen.get());
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        click(picker.findViewById(R.id.done));

        // The system reclaimed the tool behind the picker and creates it again for the result.
        TELRATRA_DeleteExtractPdfActivity tool = screen.recreate().get();
        // The result carries null data, so the picked path can only come from state that outlives
        // the recreated instance; the assertion below checks that it is shown.
        tool.onActivityResult(tool.ResultCode, Activity.RESULT_OK, null);

        assertEquals(doc.getAbsolutePath(), ((TextView) tool.findViewById(R.id.pdf_path_txt)).getText().toString());
    }

    /** Opens the tool from the main screen, checks its title, picks a 4-page doc.pdf and runs it. */
    private static void run(int button, String title, String pages) throws Exception {
        makePdf("doc.pdf", 4, null);
        final Activity tool = fromMain(button);
        assertEquals(title, ((TextView) tool.findViewById(R.id.title)).getText().toString());
        pick(tool, "doc.pdf");
        ((EditText) tool.findViewById(R.id.pagenumber)).setText(pages);
        click(tool.findViewById(R.id.done));
        // The test waits until the tool finishes, then reads the output file.
        waitUntil(tool::isFinishing);
    }
}
