/*
 * Stand-in for the pdfium renderer (com.github.mhiew:pdfium-android), whose native libraries cannot
 * load on this JVM: a page size scaled by the PDF view, in fractional pixels.
 */
package com.shockwave.pdfium.util;

/**
 * Lacks pdfium-android's equals and hashCode, so two SizeF of equal width and height are still
 * unequal objects here.
 */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
