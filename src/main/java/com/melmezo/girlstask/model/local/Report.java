/*
 * Holds report fields: quantity, target, note and type strings, user, event and product ints, and
 * a brief-opened flag.
 */
package com.melmezo.girlstask.model.local;

public class Report {

    public String quantity;
    public String target;
    public String note;
    public String type;
    public int user;
    public int event;
    public boolean brief_opened;
    public int product;
}
