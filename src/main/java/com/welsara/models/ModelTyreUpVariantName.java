package com.welsara.models;

/**
 * A header row of the tyre up-sizing list: the label of a group of tyres.
 */
public class ModelTyreUpVariantName {

    private String variantName = "";

    public ModelTyreUpVariantName() {
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }
}
