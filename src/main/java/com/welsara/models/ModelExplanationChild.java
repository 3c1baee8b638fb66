package com.welsara.models;

/**
 * One explanation entry: a description (HTML or plain text with line breaks) and an optional
 * image URL ("" when there is none).
 */
public class ModelExplanationChild {

    private String description = "";
    private String image = "";

    public ModelExplanationChild() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
