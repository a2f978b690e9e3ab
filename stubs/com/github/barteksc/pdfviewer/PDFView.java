// Stand-in for AndroidPdfViewer's PDFView: a view that draws no pages but opens the document with iText 5 to report its page count or error.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(null, uri);
    }

    public class Configurator {
        private final File file;
        private final Uri uri;
        private String password;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file, Uri uri) {
            this.file = file;
            this.uri = uri;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /**
         * The spacing is ignored here, while the library puts that many dp between pages.
         */
        public Configurator spacing(int spacing) {
            return this;
        }

        /** Opens the document at once, on the calling thread, and reports through the listeners. */
        public void load() {
            byte[] pass = password == null ? null : password.getBytes();
            int pages;
            try {
                PdfReader reader;
                if (file != null) {
                    reader = new PdfReader(file.getAbsolutePath(), pass);
                } else {
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        if (in == null) {
                            throw new FileNotFoundException("Cannot open " + uri);
                        }
                        reader = new PdfReader(in, pass);
                    }
                }
                pages = reader.getNumberOfPages();
                reader.close();
            } catch (BadPasswordException e) {
                error(new IOException("Password required or incorrect password.", e));
                return;
            } catch (Exception e) {
                error(e.getMessage() != null ? e : new IOException(e.toString(), e));
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pages);
            }
            // This single call, with page 0, is the only one made here; the library also calls it
            // as the shown page changes.
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(0, pages);
            }
        }

        private void error(Throwable t) {
            if (onErrorListener != null) {
                onErrorListener.onError(t);
            }
        }
    }
}
