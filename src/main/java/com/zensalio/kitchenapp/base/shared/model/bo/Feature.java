package com.zensalio.kitchenapp.base.shared.model.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table of product features. The schema creates it; nothing reads or writes it yet.
 */
@DatabaseTable(tableName = "feature")
public class Feature {

    @DatabaseField(generatedId = true)
    private int id;

    public Feature() {
    }
}
