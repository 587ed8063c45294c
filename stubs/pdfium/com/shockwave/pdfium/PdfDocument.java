/*
 * Stand-in for the pdfium renderer (com.github.mhiew:pdfium-android), whose native libraries cannot
 * load on this JVM: one opened PDF, as PdfiumCore read it from the real file.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

/**
 * Unlike pdfium-android's class, it holds no native pointers, and Meta and Bookmark lack the real
 * title, author and outline getters.
 */
public class PdfDocument {
    /** Width and height of each page in points (1/72 inch), after the page's rotation. */
    float[][] pageSizes;
    /** The descriptor the document was opened from, closed with the document; null for bytes. */
    ParcelFileDescriptor parcelFileDescriptor;

    /** Document information; the PDF view only passes it on. */
    public static class Meta {
    }

    /** An outline entry; the PDF view only passes it on. */
    public static class Bookmark {
    }

    /** A link on a page: its area in page points, and where it leads. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
