package com.tormelin.auto.background.cut.editor.gallery.model;

/** An image that the gallery picker lists. */
public class GalleryImageEntry {
    public final String path;

    public GalleryImageEntry(String path) {
        this.path = path;
    }
}
