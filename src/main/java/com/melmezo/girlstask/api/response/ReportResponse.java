/*
 * Carries a last-submit string and an integer total for a report.
 */
package com.melmezo.girlstask.api.response;

public class ReportResponse {

    public String lastSubmit;

    public int total;
}
