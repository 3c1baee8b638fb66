package com.welsara.models;

/**
 * A car manufacturer of the master data; models holds the JSON array text of its models.
 */
public class ModelCarManufacturer {

    private String manufacturer_id = "";
    private String car_manufacturer_name = "";
    private String models = "";

    public ModelCarManufacturer() {
    }

    public void setManufacturer_id(String manufacturer_id) {
        this.manufacturer_id = manufacturer_id;
    }

    public void setCar_manufacturer_name(String car_manufacturer_name) {
        this.car_manufacturer_name = car_manufacturer_name;
    }

    public String getModels() {
        return models;
    }

    public void setModels(String models) {
        this.models = models;
    }
}
