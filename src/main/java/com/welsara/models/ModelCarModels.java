package com.welsara.models;

/**
 * A car model of one manufacturer in the master data.
 */
public class ModelCarModels {

    private String car_model = "";
    private String model_id = "";

    public ModelCarModels() {
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }
}
