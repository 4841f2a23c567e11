/*
 * Holds one profile info row: a label, its value and an icon int, set only in the constructor and
 * read through getters.
 */
package com.pelrelio.familychatkid.model;

public class InfoItem {
    // one row of the profile info list
    private String label;
    private String value;
    private int icon;

    public InfoItem(String label, String value, int icon) {
        this.label = label;
        this.value = value;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getIcon() {
        return icon;
    }
}
