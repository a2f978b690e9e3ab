/*
 * Robolectric tests of the merge tool. A row drag is simulated with raw touch events, the visible
 * row order is read back, and the merged file's page texts are checked. One test drags the last of
 * three files to the top, names the output and expects every page in the new order. The other
 * walks through the refusals: fewer than two files, a blank name, and a name that already exists.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergePdfTest {

    /** The merge list's rows (the DragListView's row container holds them). */
    private static List<View> rows(View list) {
        // Reaching the container by climbing three parents from the first row's text view depends
        // on the row layout's nesting; a different depth would return the wrong group.
        View row = list.findViewById(R.id.listtext);
        ViewGroup container = (ViewGroup) ((View) row.getParent().getParent()).getParent();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(container.getChildAt(i));
        }
        return rows;
    }

    private static List<String> shownPaths(View list) {
        List<String> paths = new ArrayList<>();
        for (View row : rows(list)) {
            paths.add(((TextView) row.findViewById(R.id.listtext)).getText().toString());
        }
        return paths;
    }

    /** y of the middle of a row's grab view, in the list's coordinates. */
    private static float middleOf(View list, View row) {
        View grab = row.findViewById(R.id.mainLay);
        int[] at = new int[2], origin = new int[2];
        grab.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Window positions are subtracted to get a y inside the list. Example: grab at 400, list
        // at 100 and height 60 give 400 - 100 + 30 = 330.
        return at[1] - origin[1] + grab.getHeight() / 2f;
    }

    /** Presses a row's grab view, moves and releases over another row. */
    private static void drag(View list, int from, int to) {
        List<View> rows = rows(list);
        float x = list.getWidth() / 2f, y0 = middleOf(list, rows.get(from)), y1 = middleOf(list, rows.get(to));
        // Rows of zero height mean no layout has happened, and the computed touch points would
        // mean nothing.
        assertTrue("rows not laid out", rows.get(from).getHeight() > 0);
        long down = SystemClock.uptimeMillis();
        // Each step pairs an action with a time index. The index picks the y value (start,
        // midpoint or target) and spaces the events 50 ms apart.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}};
        for (int[] step : steps) {
            float y = step[1] == 0 ? y0 : step[1] == 1 ? (y0 + y1) / 2 : y1;
            // All three events share one down time, as events of one gesture must.
            MotionEvent event = MotionEvent.obtain(down, down + 50L * step[1], step[0], x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets work posted by the drag run before the rows are read.
        idle();
    }

    private static Dialog nameDialog(Activity merge, String name) {
        click(merge.findViewById(R.id.done));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        click(dialog.findViewById(R.id.done));
        return dialog;
    }

    @Test
    public void mergesEveryPageInTheDraggedOrder() throws Exception {
        File one = makePdf("one.pdf", 1, null), two = makePdf("two.pdf", 2, null), three = makePdf("three.pdf", 3, null);
        final Activity merge = fromMain(R.id.merge_pdf);
        pick(merge, "one.pdf", "two.pdf", "three.pdf");
        View list = merge.findViewById(R.id.list);
        assertEquals(Arrays.asList(one.getPath(), two.getPath(), three.getPath()), shownPaths(list));

        // Moving the third row to the top gives three, one, two, as the next assertion expects.
        drag(list, 2, 0);
        assertEquals(Arrays.asList(three.getPath(), one.getPath(), two.getPath()), shownPaths(list));

        nameDialog(merge, "joined");
        waitUntil(merge::isFinishing);

        // three.pdf gives pages 1 to 3, then one.pdf gives page 1, then two.pdf gives pages 1 and
        // 2.
        assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Page 1", "Page 1", "Page 2"),
                pageTexts(output(R.string.merge_pdf, "joined.pdf"), null));
        Intent next = shadowOf(merge).getNextStartedActivity();
        assertEquals(TELRATRA_MyCreationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesFewerThanTwoFilesAndBadOrExistingNames() throws Exception {
        makePdf("one.pdf", 1, null);
        makePdf("two.pdf", 1, null);
        // An empty old.pdf is placed in the merge output folder beforehand to trigger the name
        // clash; its length is checked at the end.
        File existing = output(R.string.merge_pdf, "old.pdf");
        existing.getParentFile().mkdirs();
        assertTrue(existing.createNewFile());
        Activity merge = fromMain(R.id.merge_pdf);

        pick(merge, "one.pdf");
        click(merge.findViewById(R.id.done));
        assertTrue(ShadowToast.showedToast("At least 2 file require"));

        // A second pick adds to the list, so two files are present and done now opens the name
        // dialog.
        pick(merge, "two.pdf");
        // A name made only of spaces must be rejected as Invalid.
        Dialog dialog = nameDialog(merge, "   ");
        EditText name = dialog.findViewById(R.id.edit_name);
        assertEquals("Invalid", String.valueOf(name.getError()));

        name.setText("old");
        click(dialog.findViewById(R.id.done));
        // An existing name is refused in the dialog itself. The dialog stays open, the screen
        // keeps running and the existing file is left empty.
        assertEquals("Already Exist", String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());
        assertFalse(merge.isFinishing());
        assertEquals(0, existing.length());
    }
}
