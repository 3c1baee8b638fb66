/*
 * Holds one assignable employee's id, name, email and state as strings, each filled through its
 * own setter; only the id can be read back through a getter here.
 */
package com.welsara.models;

/**
 * An employee a claim can be assigned to, as listed in the stored employees data.
 */
public class ModelAssignYinEngineer {

    /**
     * Every field starts as "", so a value that was never set reads as empty text, not null; a
     * setter given null stores null.
     */
    private String emp_id = "";
    private String emp_name = "";
    private String emp_email = "";
    private String state_id = "";
    private String state_name = "";

    public ModelAssignYinEngineer() {
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public void setEmp_email(String emp_email) {
        this.emp_email = emp_email;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }
}
