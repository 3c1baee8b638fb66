/*
 * Carries one tyre size row (size, load index, speed symbol and three prices), all as text exactly
 * as set, with one getter and one setter per field.
 */
package com.welsara.models;

/**
 * A tyre row of the tyre up-sizing list. A price that is "" is not shown to the current user type.
 */
public class ModelTyreUpVariantDetails {

    /**
     * Every field starts as "", so any value that was never set reads as empty text.
     */
    private String size = "";
    private String loadIndex = "";
    private String speedSymbol = "";
    /**
     * Prices are strings rather than numbers, so the "" marker can sit beside real values; a
     * reader doing arithmetic must parse them first.
     */
    private String maxPrice = "";
    private String ycnPrice = "";
    private String yokohamaPrice = "";

    public ModelTyreUpVariantDetails() {
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLoadIndex() {
        return loadIndex;
    }

    public void setLoadIndex(String loadIndex) {
        this.loadIndex = loadIndex;
    }

    public String getSpeedSymbol() {
        return speedSymbol;
    }

    public void setSpeedSymbol(String speedSymbol) {
        this.speedSymbol = speedSymbol;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getYcnPrice() {
        return ycnPrice;
    }

    public void setYcnPrice(String ycnPrice) {
        this.ycnPrice = ycnPrice;
    }

    public String getYokohamaPrice() {
        return yokohamaPrice;
    }

    public void setYokohamaPrice(String yokohamaPrice) {
        this.yokohamaPrice = yokohamaPrice;
    }
}
