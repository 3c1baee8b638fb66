package com.welsara.models;

/**
 * One photo of the gallery: its server id and the full URL of the image.
 */
public class PhotoModel {

    private String id = "";
    private String image_url = "";

    public PhotoModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
