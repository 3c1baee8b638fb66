/*
 * Plain holder of five string fields for one support ticket, each read and written through its own
 * getter and setter with no checks or conversion.
 */
package com.welsara.models;

/**
 * One support ticket of the user as the ticket list shows it. The setters fill it from the
 * server's support list.
 */
public class ModelSupport {

    /**
     * Fields default to "", so an unset field reads as blank text rather than null, unless a
     * setter was given null.
     */
    private String complaintTicket = "";
    private String status = "";
    /**
     * addedOn is kept as the text given; no date parsing or formatting happens here.
     */
    private String addedOn = "";
    private String carModelName = "";
    private String complaintNature = "";

    public ModelSupport() {
    }

    public String getComplaintTicket() {
        return complaintTicket;
    }

    public void setComplaintTicket(String complaintTicket) {
        this.complaintTicket = complaintTicket;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public String getComplaintNature() {
        return complaintNature;
    }

    public void setComplaintNature(String complaintNature) {
        this.complaintNature = complaintNature;
    }
}
