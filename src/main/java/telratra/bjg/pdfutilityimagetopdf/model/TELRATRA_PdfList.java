package telratra.bjg.pdfutilityimagetopdf.model;

/**
 * A PDF file found on storage: its name and its absolute path.
 */
public class TELRATRA_PdfList {
    private String title;
    private String path;

    public TELRATRA_PdfList(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
