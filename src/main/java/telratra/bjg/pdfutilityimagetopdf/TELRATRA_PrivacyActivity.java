/*
 * Shows the app's bundled privacy policy page from assets in a full-screen WebView, with a loading
 * dialog that is visible from the moment each page starts loading until it finishes.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class TELRATRA_PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView view = findViewById(R.id.web);

        ProgressDialog p = new ProgressDialog(TELRATRA_PrivacyActivity.this);
        p.setMessage("Loading...");
        // Setting a WebViewClient keeps link navigation inside this WebView, and each page load,
        // followed links included, shows the dialog again.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                p.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                p.dismiss();
                super.onPageFinished(view, url);
            }

        });

        view.loadUrl("file:///android_asset/telratra_privacy_policy.html");
    }
}
