/*
 * Asks whether to leave the app. Both buttons share one click guard: yes only finishes this
 * screen, and no goes through onBackPressed, which starts the main screen again before finishing.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the main screen's back, which finishes the main screen. Yes closes the app; no, or
 * back, returns to the main screen.
 */
public class Exit extends AppCompatActivity {
    ImageView yes, no;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. Both buttons share it, so a tap on
     * either one within a second of an accepted tap on the other is dropped.
     */
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_exit);
        Help.FS(this);

        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the last accepted tap at 5000 ms, a tap at 5600 gives 600 < 1000
                // and is ignored, while a tap at 6000 gives 1000 and is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Exit.this, TELRATRA_MainActivity.class));
        finish();
    }
}
