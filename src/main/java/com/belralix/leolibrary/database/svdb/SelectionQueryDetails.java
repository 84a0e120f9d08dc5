/*
 * Supplies the title, description and, for list steps, the item array shown at each vehicle
 * selection step: method, year, make, model, VIN entry, auto start and auto retry.
 */
package com.belralix.leolibrary.database.svdb;

/**
 * Provides the descriptions and titles corresponding to the vehicle selection query.
 */
public interface SelectionQueryDetails {

    String getMethodSelTitle();
    String[] getMethodSelItems();
    String getMethodSelDesc();

    String getYearTitle();
    String[] getYearItems();
    String getYearDesc();

    String getMakeTitle();
    String[] getMakeItems();
    String getMakeDesc();

    String getModelTitle();
    String[] getModelsItems();
    String getModelDesc();

    /**
     * The VIN entry and auto steps expose only a title and description, with no item list.
     */
    String getVinEntryTitle();
    String getVinEntryDesc();

    String getAutoStartTitle();
    String getAutoStartDesc();

    String getAutoRetryTitle();
    String getAutoRetryDesc();
}
