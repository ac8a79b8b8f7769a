package F16;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Writes the log of a signing run as a PDF table.
 */
public class CreatePDF {

    static final String LOG_FILE_NAME = "signer_log.pdf";
    static final String SEPARATOR = "*/*";
    static final String[] HEADERS = {"File", "Certificate serial", "Sign status", "Mail address", "Mail status"};

    /**
     * Each non-empty log line becomes one row, its cells split on SEPARATOR. The PDF is written at
     * path, or inside it under LOG_FILE_NAME when path is an existing folder. Returns the literal
     * "Success" or "failure" (callers compare with ==).
     */
    public String generatePDF(String path, String log) {
        File file = new File(path);
        // When path is an existing folder, the PDF goes inside it as signer_log.pdf. Otherwise
        // path itself is the file, and an existing file there is overwritten.
        if (file.isDirectory()) {
            file = new File(file, LOG_FILE_NAME);
        }
        try {
            PdfPTable table = new PdfPTable(HEADERS.length);
            table.setWidthPercentage(100);
            Font headerFont = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
            for (String header : HEADERS) {
                table.addCell(new Phrase(header, headerFont));
            }
            // The first row is the header row, so it repeats on every page when the table runs
            // over more than one page.
            table.setHeaderRows(1);

            for (String line : log.split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split(Pattern.quote(SEPARATOR), -1);
                // Short rows are padded with blanks and extra cells are dropped, so every row has
                // exactly five cells and the columns stay aligned.
                for (int i = 0; i < HEADERS.length; i++) {
                    table.addCell(i < cells.length ? cells[i].trim() : "");
                }
            }

            // Rotated A4 gives landscape pages, with room for the five columns.
            Document document = new Document(PageSize.A4.rotate());
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            document.add(table);
            document.close();
            System.out.println("Log file written to " + file.getAbsolutePath());
            return "Success";
        } catch (Exception e) {
            System.out.println("Failed to write log file " + file.getAbsolutePath());
            e.printStackTrace();
            return "failure";
        }
    }
}
