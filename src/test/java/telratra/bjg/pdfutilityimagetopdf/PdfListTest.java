/*
 * Exercises the PDF picker: it lists every PDF under storage in its own order, filters by a search
 * box, lets taps toggle selection up to the calling tool's limit, and returns the choice on done.
 * Each test fills storage with makePdf, opens the picker from a tool screen reached from the main
 * screen, and reads the picker's state from its rows, its pdfpaths field and the selnum label. tap
 * finds a title's index in pdfpaths and clicks that list position, so it relies on the rows
 * showing pdfpaths in the same order.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfListTest {

    /** The titles the picker's rows show, top to bottom. */
    private static List<String> shownTitles(TELRATRA_PdfListActivity picker) {
        ListView list = picker.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.listtext);
            // Left unsorted, because the order the rows show is what the tests check.
            titles.add(text.getText().toString());
        }
        return titles;
    }

    private static void tap(TELRATRA_PdfListActivity picker, String title) {
        // The index found in pdfpaths is used as the list position, so this assumes the list shows
        // pdfpaths in the same order.
        for (int i = 0; i < picker.pdfpaths.size(); i++) {
            if (picker.pdfpaths.get(i).getTitle().equals(title)) {
                ((ListView) picker.findViewById(R.id.list)).performItemClick(null, i, i);
                return;
            }
        }
        // A title that is not listed fails the test instead of silently tapping nothing.
        throw new AssertionError(title + " not listed");
    }

    private static String selected(TELRATRA_PdfListActivity picker) {
        return ((TextView) picker.findViewById(R.id.selnum)).getText().toString();
    }

    @Test
    public void listsEveryPdfUnderStorageInNameAssOrder() throws Exception {
        // makePdf takes paths relative to storage, so docs/deep must exist before ab.pdf is
        // written there.
        new File(storage(), "docs/deep").mkdirs();
        for (String name : new String[]{"b.pdf", "B.pdf", "a.pdf", "1.pdf", "docs/deep/ab.pdf"}) {
            makePdf(name, 1, null);
        }
        // Upper.PDF is missing from the expected titles, so a ".PDF" extension is not matched;
        // notes.txt checks that non-PDF files are left out.
        makePdf("Upper.PDF", 1, null);
        try (FileWriter notes = new FileWriter(new File(storage(), "docs/notes.txt"))) {
            notes.write("not a pdf");
        }

        TELRATRA_PdfListActivity picker = openPicker(fromMain(R.id.merge_pdf));

        // NameASS: digits < uppercase < lowercase; '.' is outside ASSORDER (-1), so "a.pdf" < "ab.pdf".
        assertEquals(Arrays.asList("1.pdf", "B.pdf", "a.pdf", "ab.pdf", "b.pdf"), shownTitles(picker));
        // Index 3 is ab.pdf, whose stored path is the full one under docs/deep: nested folders are
        // searched, and pdfpaths follows the rows' order.
        assertEquals(new File(storage(), "docs/deep/ab.pdf").getAbsolutePath(), picker.pdfpaths.get(3).getPath());
    }

    @Test
    public void searchFiltersByTitleIgnoringCase() throws Exception {
        makePdf("Report.pdf", 1, null);
        makePdf("old-report.pdf", 1, null);
        makePdf("other.pdf", 1, null);
        TELRATRA_PdfListActivity picker = openPicker(fromMain(R.id.merge_pdf));
        EditText search = picker.findViewById(R.id.search);

        // The filter applies as the text changes, with no extra step: "REPORT" matches Report.pdf
        // and old-report.pdf but not other.pdf.
        search.setText("REPORT");
        assertEquals(Arrays.asList("Report.pdf", "old-report.pdf"), shownTitles(picker));

        search.setText("");
        // Clearing the box restores every file in its first order.
        assertEquals(Arrays.asList("Report.pdf", "old-report.pdf", "other.pdf"), shownTitles(picker));
    }

    @Test
    public void tapsToggleSelectionUpToMaxnum() throws Exception {
        makePdf("a.pdf", 1, null);
        makePdf("b.pdf", 1, null);
        TELRATRA_PdfListActivity picker = openPicker(fromMain(R.id.split_pdf));
        // The split tool allows one file, shown as "/1" next to the count.
        assertEquals("/1", ((TextView) picker.findViewById(R.id.maxnum)).getText().toString());

        tap(picker, "a.pdf");
        assertEquals("1", selected(picker));

        tap(picker, "b.pdf");
        // With one file already chosen, a second tap is refused with a toast and the count stays
        // at 1.
        assertTrue(ShadowToast.showedToast("Reach Max Limit"));
        assertEquals("1", selected(picker));

        // Tapping the chosen row again unselects it, which frees room for b.pdf.
        tap(picker, "a.pdf");
        assertEquals("0", selected(picker));
        tap(picker, "b.pdf");
        assertEquals("1", selected(picker));
    }

    @Test
    public void doneHandsTheSelectionToTheCallingScreen() throws Exception {
        makePdf("a.pdf", 1, null);
        File b = makePdf("b.pdf", 1, null);
        Activity split = fromMain(R.id.split_pdf);
        TELRATRA_PdfListActivity picker = openPicker(split);

        tap(picker, "b.pdf");
        click(picker.findViewById(R.id.done));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The pick is read back from the split screen's static mysplitpath field.
        assertEquals(b.getAbsolutePath(), TELRATRA_SplitPdfActivity.mysplitpath.getPath());
    }

    @Test
    public void doneWithNothingPickedGoesBackWithoutAFile() throws Exception {
        makePdf("a.pdf", 1, null);
        TELRATRA_PdfListActivity picker = openPicker(fromMain(R.id.split_pdf));

        click(picker.findViewById(R.id.done));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The test also needs mysplitpath to be null when it starts, since nothing here clears it.
        assertNull(TELRATRA_SplitPdfActivity.mysplitpath);
    }
}
