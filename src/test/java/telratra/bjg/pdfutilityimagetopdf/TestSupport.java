package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: screens opened by the app's own intents, files chosen in the
 * app's own picker, PDFs made and read back with iText.
 */
class TestSupport {

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** A PDF whose page i holds the text "Page i"; protected with AES-128 when password is set. */
    static File makePdf(String name, int pages, String password) throws Exception {
        File file = new File(storage(), name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
        }
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return file;
    }

    /** The text of each page, trimmed; password may be null. */
    static List<String> pageTexts(File file, String password) throws Exception {
        PdfReader reader = new PdfReader(file.getAbsolutePath(), password == null ? null : password.getBytes());
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            texts.add(PdfTextExtractor.getTextFromPage(reader, i).trim());
        }
        reader.close();
        return texts;
    }

    /** An output file of a tool: Help.getFolderPath + the tool's folder string + name. */
    static File output(int folder, String name) {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        return new File(Help.getFolderPath(any) + any.getString(folder) + "/" + name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' shared 1000 ms tap debounce pass, then taps. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("tap not handled", view.performClick());
        idle();
    }

    /** Runs the main looper while background work (AsyncTask, fetches) goes on, until done. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen that the given screen started last. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(from.getClass().getSimpleName() + " started no screen", next != null);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(cls, next);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a tool from the main screen's button, with storage permission granted. */
    static Activity fromMain(int button) throws ClassNotFoundException {
        grantStorage();
        // A device lists its primary storage volume; Robolectric's Environment starts with none.
        ShadowEnvironment.addExternalDir("primary");
        TELRATRA_MainActivity main = open(TELRATRA_MainActivity.class, new Intent());
        shadowOf(main).getNextStartedActivity();
        click(main.findViewById(button));
        return follow(main);
    }

    /** Opens the tool's picker with its add button. */
    static TELRATRA_PdfListActivity openPicker(Activity tool) throws InterruptedException {
        click(tool.findViewById(R.id.add));
        ShadowActivity.IntentForResult request = shadowOf(tool).peekNextStartedActivityForResult();
        final TELRATRA_PdfListActivity picker = open(TELRATRA_PdfListActivity.class, request.intent);
        final ListView list = picker.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        return picker;
    }

    /** Picks the named files in the tool's picker, taps done and hands the result back. */
    static void pick(Activity tool, String... names) throws InterruptedException {
        TELRATRA_PdfListActivity picker = openPicker(tool);
        ListView list = picker.findViewById(R.id.list);
        for (String name : names) {
            int position = -1;
            for (int i = 0; i < picker.pdfpaths.size(); i++) {
                if (picker.pdfpaths.get(i).getTitle().equals(name)) {
                    position = i;
                }
            }
            assertTrue(name + " not listed", position >= 0);
            list.performItemClick(null, position, position);
        }
        click(picker.findViewById(R.id.done));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ShadowActivity.IntentForResult request = shadowOf(tool).getNextStartedActivityForResult();
        shadowOf(tool).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }
}
