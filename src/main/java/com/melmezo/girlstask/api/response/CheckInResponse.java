/*
 * Carries a check-in's id, checked-in flag, and last-submit and check-in time strings.
 */
package com.melmezo.girlstask.api.response;

public class CheckInResponse {

    public int checkinId;

    public boolean isCheckedIn;

    public String lastSubmit;

    public String checkInTime;


}
