// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain platform Activity, nothing of AppCompat added.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
