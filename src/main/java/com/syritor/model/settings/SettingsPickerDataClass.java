/*
 * Holds one selectable row of a settings picker: a checked flag, display text and an optional SKU.
 * The defaults keep item and itemSKU non-null unless a constructor is given null.
 */
package com.syritor.model.settings;

public class SettingsPickerDataClass {

    public boolean isChecked = false;
    public String item = "";
    public String itemSKU = "";

    public SettingsPickerDataClass() {

    }

    public SettingsPickerDataClass(boolean isChecked, String item) {
        this.isChecked = isChecked;
        this.item = item;
    }

    public SettingsPickerDataClass(boolean isChecked, String item, String itemSKU) {
        this.isChecked = isChecked;
        this.item = item;
        this.itemSKU = itemSKU;
    }
}
