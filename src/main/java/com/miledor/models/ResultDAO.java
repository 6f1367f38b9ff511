/*
 * Holds one record's id, pay month and pay year as strings with plain accessors. Values are kept
 * exactly as given, with no parsing or checks, and stay null until set.
 */
package com.miledor.models;

/**
 * One payslip of the checkepayslip list.
 */
public class ResultDAO {

    private String epayslip_id, employee_pay_month, employee_pay_year;

    public String getEpayslip_id() {
        return epayslip_id;
    }

    public void setEpayslip_id(String epayslip_id) {
        this.epayslip_id = epayslip_id;
    }

    public String getEmployee_pay_month() {
        return employee_pay_month;
    }

    public void setEmployee_pay_month(String employee_pay_month) {
        this.employee_pay_month = employee_pay_month;
    }

    public String getEmployee_pay_year() {
        return employee_pay_year;
    }

    public void setEmployee_pay_year(String employee_pay_year) {
        this.employee_pay_year = employee_pay_year;
    }
}
