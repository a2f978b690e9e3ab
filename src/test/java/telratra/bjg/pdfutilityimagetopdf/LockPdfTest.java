/*
 * Robolectric tests of the lock and unlock tool through its UI. Lock must write an AES-128
 * encrypted copy that opens only with the typed password. Unlock must refuse a wrong password and
 * then write a copy with no encryption. A third test walks one lock screen through each refusal in
 * turn.
 */
package telratra.bjg.pdfutilityimagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.bjg.pdfutilityimagetopdf.TestSupport.*;

import android.app.Activity;
import android.widget.EditText;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockPdfTest {

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void locksWithAes128AndThePassword() throws Exception {
        makePdf("doc.pdf", 2, null);
        final Activity lock = fromMain(R.id.lock_pdf);
        pick(lock, "doc.pdf");
        type(lock, R.id.pass, "secret");
        type(lock, R.id.rpass, "secret");
        click(lock.findViewById(R.id.done));
        waitUntil(lock::isFinishing);

        String locked = output(R.string.lock_pdf, "Lock_doc.pdf").getAbsolutePath();
        // Opening without a password fails, which shows a user password was set, not only an owner
        // password.
        assertThrows(BadPasswordException.class, () -> new PdfReader(locked));
        PdfReader reader = new PdfReader(locked, "secret".getBytes());
        assertTrue(reader.isEncrypted());
        // 7 is iText's package-private PdfWriter.ENCRYPTION_MASK (the mode without the flag bits).
        assertEquals(PdfWriter.ENCRYPTION_AES_128, reader.getCryptoMode() & 7);
        reader.close();
        // The copy must keep both pages' text when read with the password.
        assertEquals(Arrays.asList("Page 1", "Page 2"), pageTexts(new File(locked), "secret"));
    }

    @Test
    public void unlocksOnlyWithTheRightPassword() throws Exception {
        // The source itself is created locked with "secret", so unlock has something to remove.
        makePdf("doc.pdf", 2, "secret");
        final Activity unlock = fromMain(R.id.unlock_pdf);
        pick(unlock, "doc.pdf");
        File unlocked = output(R.string.unlock_pdf, "Unlock_doc.pdf");

        type(unlock, R.id.pass, "wrong");
        click(unlock.findViewById(R.id.done));
        // The toast is awaited here, unlike the refusals in the next test, which are asserted
        // straight after the click.
        waitUntil(() -> ShadowToast.showedToast("Password might be wrong"));
        assertFalse(unlocked.exists());
        // A wrong password must leave no output file and keep the screen open, so the user can try
        // again on the same screen.
        assertFalse(unlock.isFinishing());

        type(unlock, R.id.pass, "secret");
        click(unlock.findViewById(R.id.done));
        waitUntil(unlock::isFinishing);
        // The file opens with no password at all and reports no encryption.
        assertFalse(new PdfReader(unlocked.getAbsolutePath()).isEncrypted());
        assertEquals(Arrays.asList("Page 1", "Page 2"), pageTexts(unlocked, null));
    }

    @Test
    public void lockRefusesMissingFileEmptyOrMismatchedPasswordsAndLockedFiles() throws Exception {
        makePdf("locked.pdf", 1, "secret");
        Activity lock = fromMain(R.id.lock_pdf);

        type(lock, R.id.pass, "abc");
        type(lock, R.id.rpass, "abc");
        click(lock.findViewById(R.id.done));
        // Matching passwords are still refused while no file is picked.
        assertTrue(ShadowToast.showedToast("Select File First"));

        type(lock, R.id.pass, "");
        click(lock.findViewById(R.id.done));
        assertEquals("Invalid", String.valueOf(((EditText) lock.findViewById(R.id.pass)).getError()));

        type(lock, R.id.pass, "abc");
        type(lock, R.id.rpass, "abd");
        click(lock.findViewById(R.id.done));
        assertTrue(ShadowToast.showedToast("Password Not Match"));
        // After a mismatch, the repeat-password row must show the item_bg drawable.
        assertEquals(R.drawable.item_bg,
                shadowOf(lock.findViewById(R.id.lay_re_pass).getBackground()).getCreatedFromResId());

        // A file that already has a password is refused as soon as it is picked, with no tap on
        // done.
        pick(lock, "locked.pdf");
        assertTrue(ShadowToast.showedToast("Already Locked"));
        assertFalse(lock.isFinishing());
    }
}
