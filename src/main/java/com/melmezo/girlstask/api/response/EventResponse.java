/*
 * Describes an event with its id, day count, title, description, video and PDF links, a total, and
 * a nested EventCheck and SurveyInfoStruct.
 */
package com.melmezo.girlstask.api.response;

public class EventResponse {
    public int id;

    public int objectiveDayCount;

    public String title;

    public String description;

    public EventCheck eventCheck;

    public int total;

    public String videoUrl;

    public String pdfUrl;

    public SurveyInfoStruct survey;
}
