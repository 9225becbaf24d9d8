/*
 * Carries a check-out time, a completion flag and a last-submit string as public fields.
 */
package com.melmezo.girlstask.api.response;

public class CheckOutResponse {

    public String checkOutTime;
    public boolean completeFlag;
    public String lastSubmit;
}
