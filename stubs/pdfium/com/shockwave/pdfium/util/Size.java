/*
 * Stand-in for the pdfium renderer (com.github.mhiew:pdfium-android), whose native libraries cannot
 * load on this JVM: a page size in whole pixels, as the PDF view reads it.
 */
package com.shockwave.pdfium.util;

/**
 * Lacks pdfium-android's equals and hashCode, so two sizes of equal width and height are still
 * unequal objects here.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
