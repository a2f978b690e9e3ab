/*
 * Checks the My Creation screen under Robolectric by filling the merge and split output folders,
 * reading the per-tool counts, following a tap into the creation list, opening one file in the
 * viewer and deleting one by long press. The helpers read a label's text, gather the list's shown
 * names in sorted order, and move a freshly made PDF into a folder. The order of steps matters:
 * files are placed before the activity is set up, because the counts are checked right after
 * setup, and only the final pause and resume lets the screen show the new count.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My Creation counts each output folder, lists one, opens a file and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * Casts to TextView, so the id must name a TextView in the current layout or the test ends
     * with a ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The file names the list's rows show. */
    private static List<String> rows(ListView list) {
        // Each row is inflated fresh with a null convertView and read from listtext, so the names
        // are what the rows show, not the adapter's raw items.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listtext)).getText().toString());
        }
        // Sorting with null uses natural String order, so the checks don't depend on the adapter's
        // order: rows b.pdf and a.pdf come back as [a.pdf, b.pdf].
        names.sort(null);
        return names;
    }

    /** A PDF made in storage and moved into an output folder, as a tool leaves it. */
    private static void pdfIn(File folder, String name) throws Exception {
        // renameTo returns false instead of throwing when the move fails, so the assert turns a
        // failed move into a test failure.
        assertTrue(makePdf(name, 2, null).renameTo(new File(folder, name)));
    }

    @Test
    public void rowsCountFilesListThemOpenOneAndFollowADeletion() throws Exception {
        File merged = output(R.string.merge_pdf, "");
        File split = output(R.string.split_pdf, "");
        // mkdirs returns false for a folder that already exists, so this also requires that each
        // test starts without these folders.
        assertTrue(merged.mkdirs() && split.mkdirs());
        pdfIn(merged, "a.pdf");
        pdfIn(merged, "b.pdf");
        pdfIn(split, "c-1.pdf");

        ActivityController<TELRATRA_MyCreationActivity> controller =
                Robolectric.buildActivity(TELRATRA_MyCreationActivity.class).setup();
        TELRATRA_MyCreationActivity creation = controller.get();
        // Labels read "Tool (count)": two merge files give "Merge PDF (2)", one split file gives
        // "(1)", and the delete folder, never created here, counts 0.
        assertEquals("Merge PDF (2)", text(creation, R.id.merge_files));
        assertEquals("Split PDF (1)", text(creation, R.id.split_files));
        assertEquals("Delete PDF (0)", text(creation, R.id.delete_files));

        click(creation.findViewById(R.id.lay_merge_files));
        Intent listIntent = shadowOf(creation).getNextStartedActivity();
        assertEquals(TELRATRA_CreationListActivity.class.getName(), listIntent.getComponent().getClassName());
        // Both sides go through getAbsolutePath, so the extra compares by location even if it is
        // written differently.
        assertEquals(merged.getAbsolutePath(), new File(listIntent.getStringExtra("path")).getAbsolutePath());

        TELRATRA_CreationListActivity listScreen = open(TELRATRA_CreationListActivity.class, listIntent);
        ListView list = listScreen.findViewById(R.id.list);
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), rows(list));

        // A tap opens the file in the viewer (past the screen's 1000 ms tap debounce).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Which file sits at position 0 is not fixed, so the test learns the tapped file from the
        // viewer intent instead of assuming a.pdf.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(TELRATRA_ShowPdfActivity.class.getName(), view.getComponent().getClassName());
        File tapped = new File(view.getStringExtra("path"));
        assertTrue(tapped.getParentFile().equals(merged) && tapped.isFile());

        // A long press asks, and yes deletes the file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The long-press handler is called directly with a null view, and the confirmation is
        // taken as the latest AlertDialog shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that anything the delete posts has run before the checks.
        idle();
        assertFalse(tapped.exists());
        List<String> left = new ArrayList<>(Arrays.asList("a.pdf", "b.pdf"));
        // The expected rows are both names minus the tapped one: tapping a.pdf leaves [b.pdf].
        left.remove(tapped.getName());
        assertEquals(left, rows(list));

        // Back in My Creation the count follows.
        controller.pause().resume();
        // Only the merge count drops, from 2 to 1; the split folder was untouched.
        assertEquals("Merge PDF (1)", text(creation, R.id.merge_files));
        assertEquals("Split PDF (1)", text(creation, R.id.split_files));
    }
}
