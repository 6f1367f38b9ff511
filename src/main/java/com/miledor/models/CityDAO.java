/*
 * Holds two strings, an id and a title, through plain accessors with no checks. Both stay null
 * until set.
 */
package com.miledor.models;

/**
 * One entry of the year spinner.
 */
public class CityDAO {

    private String city_id, city_title;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_title() {
        return city_title;
    }

    public void setCity_title(String city_title) {
        this.city_title = city_title;
    }
}
