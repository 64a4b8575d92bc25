package com.syritor.model;

/**
 * Preview of a web link found in a message: the page's title, description and image, and the link
 * itself. Any part the page does not give stays null.
 */
public class LinkPreview {

    private final String link;
    private final String title;
    private final String description;
    /**
     * Address of the preview image, as Glide loads it.
     */
    private final String imageFile;

    public LinkPreview(String link, String title, String description, String imageFile) {
        this.link = link;
        this.title = title;
        this.description = description;
        this.imageFile = imageFile;
    }

    public String getDescription() {
        return description;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
