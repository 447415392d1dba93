/*
 * Groups a day label, a month-year label and the items listed under that date. ListAdaptor emits
 * one header per instance.
 */
package com.torrovo.new_model;

import java.util.ArrayList;

/**
 * One date of a new-style list: the day ("05"), the month and year ("Mar 24") and its items.
 */
public class NewNotificationModel {

    private String dateCategoryName;
    private String year_month;
    /**
     * Null until set. The setter keeps the list it is given, and ListAdaptor re-reads it on each
     * count.
     */
    private ArrayList<ListItem> listItems;

    public NewNotificationModel() {
    }

    public String getDateCategoryName() {
        return dateCategoryName;
    }

    public void setDateCategoryName(String dateCategoryName) {
        this.dateCategoryName = dateCategoryName;
    }

    public String getYear_month() {
        return year_month;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public ArrayList<ListItem> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<ListItem> listItems) {
        this.listItems = listItems;
    }
}
