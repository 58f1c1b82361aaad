/*
 * Holds one picked image's file path, as the picker creates it.
 */
package com.tormelin.auto.background.cut.editor.gallery.model;

public class GalleryImageEntry {
    public final String path;

    public GalleryImageEntry(String path) {
        this.path = path;
    }
}
