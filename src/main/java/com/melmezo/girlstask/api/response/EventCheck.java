/*
 * Bundles an event's completion flag, check-in and check-out times, target, quantity and
 * brief-opened flag.
 */
package com.melmezo.girlstask.api.response;

public class EventCheck{
    public boolean completeFlag;
    public String checkinTime;
    public String checkoutTime;
    public String target;
    public String quantity;
    public boolean briefOpened;
}
