package telratra.bjg.pdfutilityimagetopdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of every screen. Sizes are given for a 1080 x 1920 screen and scaled to the
 * width and height that each screen stores here from its display metrics.
 */
public class Help {

    public static int width, height;

    public static int w(int v) {
        return v * width / 1080;
    }

    public static int h(int v) {
        return v * height / 1920;
    }

    /**
     * Called after setContentView, so it only sets window flags.
     */
    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * With sameRatio, heights are scaled by the width as well, so the view keeps its shape.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w(w);
        params.height = sameRatio ? w(h) : h(h);
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int l, int t, int r, int b, boolean sameRatio) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(w(l), sameRatio ? w(t) : h(t), w(r), sameRatio ? w(b) : h(b));
        view.setLayoutParams(params);
    }

    public static void next(Context context, Class<?> ac) {
        context.startActivity(new Intent(context, ac));
    }

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void ToastL(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * The app's folder on external storage, ending in "/", so that a tool's folder name can be
     * appended to it.
     */
    public static String getFolderPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/";
    }

    /**
     * True when the text holds a character other than white space.
     */
    public static boolean hasChar(String text) {
        return text.trim().length() > 0;
    }

    /**
     * The time as text that can stand in a file name: no "/" and no ":".
     */
    public static String getDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date(millis));
    }
}
