/*
 * Stand-in for android.graphics.pdf.PdfDocument under Robolectric, whose native side is absent: a
 * Robolectric shadow (registered in src/test/resources/robolectric.properties) that draws each
 * page on a bitmap, two pixels to the point, and writes the document as a PDF whose pages are
 * those images. The constructor and close stay the real ones: with no native document they do
 * nothing.
 */
package com.belsarix.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final int SCALE = 2;

    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap drawing;

    /**
     * Neither an open document nor a finished previous page is checked, though the platform throws
     * IllegalStateException for both; a second start without finishing discards the earlier
     * drawing.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws ReflectiveOperationException {
        drawing = Bitmap.createBitmap(pageInfo.getPageWidth() * SCALE, pageInfo.getPageHeight() * SCALE,
                Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(drawing);
        canvas.scale(SCALE, SCALE);
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(
                Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(canvas, pageInfo);
    }

    /**
     * The page argument is ignored and the last started drawing is kept, whereas the platform
     * throws if the page is null or is not the current one.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(drawing);
    }

    /**
     * Objects: 1 the catalog, 2 the page tree, then for each page its page, its content (the
     * image over the whole page) and its image (RGB, Flate-compressed).
     */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Every page is written as an image at twice its point size, so unlike the platform's
        // output the file holds no text or vector paths.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (Bitmap bitmap : pages) {
            int first = offsets.size() + 1;
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            String points = width / SCALE + " " + height / SCALE;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + points
                    + "] /Resources << /XObject << /Im0 " + (first + 2) + " 0 R >> >> /Contents "
                    + (first + 1) + " 0 R >>", null);
            object(pdf, offsets, "", ("q " + width / SCALE + " 0 0 " + height / SCALE + " 0 0 cm /Im0 Do Q")
                    .getBytes(StandardCharsets.US_ASCII));
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
                byte[] row = new byte[width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int pixel = pixels[y * width + x];
                        row[3 * x] = (byte) (pixel >> 16);
                        row[3 * x + 1] = (byte) (pixel >> 8);
                        row[3 * x + 2] = (byte) pixel;
                    }
                    deflater.write(row);
                }
            }
            object(pdf, offsets, "/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", image.toByteArray());
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        pdf.writeTo(out);
    }

    /** A dictionary, or with data a stream whose dictionary holds these entries and its length. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data)
            throws IOException {
        offsets.add(pdf.size());
        String head = offsets.size() + " 0 obj\n" + (data == null ? dictionary
                : "<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
        pdf.write(head.getBytes(StandardCharsets.US_ASCII));
        if (data != null) {
            pdf.write(data);
            pdf.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
        }
        pdf.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
    }
}
