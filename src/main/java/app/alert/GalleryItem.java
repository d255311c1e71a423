/*
 * Mutable grid entry: a photo path plus its current selection flag.
 */
package app.alert;

/**
 * One photo of the gallery grid.
 */
public class GalleryItem {
    public String path;
    public boolean isSelected;
}
