package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplitPdfTest {

    @Test
    public void splitsGivenPagesFromTheRest() throws Exception {
        makePdf("doc.pdf", 5, null);
        final Activity split = fromMain(R.id.split_pdf);
        pick(split, "doc.pdf");
        ((EditText) split.findViewById(R.id.pagenumber)).setText("2,4");
        click(split.findViewById(R.id.done));
        waitUntil(split::isFinishing);

        assertEquals(Arrays.asList("Page 2", "Page 4"), pageTexts(output(R.string.split_pdf, "doc-1.pdf"), null));
        assertEquals(Arrays.asList("Page 1", "Page 3", "Page 5"), pageTexts(output(R.string.split_pdf, "doc-2.pdf"), null));
    }
}
