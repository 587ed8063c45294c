/*
 * Stand-in for the pdfium renderer (com.github.mhiew:pdfium-android), whose native libraries cannot
 * load on this JVM. It has only the members the PDF view (com.github.barteksc.pdfviewer) calls. It
 * opens the real file with PDFBox and reads its page count and page sizes from it; pages are drawn
 * plain white, and no outline, links or document information are read.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    /** Page sizes are given in pixels at the screen's density, as pdfium does. */
    private final int currentDpi;

    public PdfiumCore(Context ctx) {
        currentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the whole file behind fd; the descriptor stays open until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        PdfDocument document = newDocument(in.readAllBytes(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    /** A wrong or missing password for an encrypted file throws an IOException. */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        // A wrong password fails with PDFBox's InvalidPasswordException, not pdfium-android's
        // PdfPasswordException, so code testing for the latter does not see it.
        try (PDDocument pdf = Loader.loadPDF(data, password == null ? "" : password)) {
            document.pageSizes = new float[pdf.getNumberOfPages()][];
            for (int i = 0; i < document.pageSizes.length; i++) {
                PDPage page = pdf.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                document.pageSizes[i] = turned
                        ? new float[] {box.getHeight(), box.getWidth()}
                        : new float[] {box.getWidth(), box.getHeight()};
            }
        }
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    /** Pages need no opening here; the index stands for the page. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = doc.pageSizes[index];
        return new Size((int) (points[0] * currentDpi / 72), (int) (points[1] * currentDpi / 72));
    }

    /**
     * Draws the part of the page that falls in the bitmap: the page covers drawSizeX x drawSizeY
     * pixels from (startX, startY) of the bitmap, and is plain white.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // renderAnnot is ignored here; pdfium-android draws the page's annotations when it is
        // true.
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * Maps a rectangle in page points (origin bottom left) into the area the page is drawn in
     * (origin top left), for an unrotated page.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        float[] points = doc.pageSizes[pageIndex];
        float sx = sizeX / points[0];
        float sy = sizeY / points[1];
        // rotate is ignored here, while pdfium-android passes it to its native page-to-device
        // mapping.
        return new RectF(startX + coords.left * sx, startY + (points[1] - coords.top) * sy,
                startX + coords.right * sx, startY + (points[1] - coords.bottom) * sy);
    }
}
