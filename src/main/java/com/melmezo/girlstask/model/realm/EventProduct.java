/*
 * Realm-stored product keyed by a unique id, with a name, brand and format; ProductDialog lists
 * every stored product and passes back the picked one's id and name.
 */
package com.melmezo.girlstask.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product of the event that a report counts.
 */
public class EventProduct extends RealmObject {
    /**
     * Realm allows only one stored product per id value.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String brand;
    private String format;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
