package com.welsara.models;

import java.util.ArrayList;

/**
 * A titled group of explanations; its children are the entries shown when the group is expanded.
 */
public class ModelExplanationGroup {

    private String title = "";
    private ArrayList<ModelExplanationChild> items = new ArrayList<>();

    public ModelExplanationGroup() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ModelExplanationChild> getItems() {
        return items;
    }

    public void setItems(ArrayList<ModelExplanationChild> items) {
        this.items = items;
    }
}
