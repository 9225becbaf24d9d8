/*
 * Builds a survey from a Gson JsonObject. initWithJsonData copies id, name, description and
 * s_type, then creates one QuestionInfoStruct for each entry in the questions array.
 * initQuestionInfo clears every question's button id, selections and comment. It must run after
 * initWithJsonData, because arrQuestions starts out null.
 */
package com.melmezo.girlstask.api.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SurveyInfoStruct {

    public String strName;
    public String strType;
    public String strDesc;
    public int iSurveyID;
    public ArrayList<QuestionInfoStruct> arrQuestions;

    public void initWithJsonData(JsonObject json) {
        iSurveyID = json.get("id").getAsInt();
        strName = json.get("name").getAsString();
        strDesc = json.get("description").getAsString();
        strType = json.get("s_type").getAsString();

        // Reusing the list means a repeated call replaces the questions instead of appending to
        // them.
        if (arrQuestions == null)
            arrQuestions = new ArrayList<QuestionInfoStruct>();
        else
            arrQuestions.clear();

        JsonArray arrTmp = json.getAsJsonArray("questions");
        JsonObject jsonQuestion;

        for (int i = 0; i < arrTmp.size(); ++i) {
            jsonQuestion = arrTmp.get(i).getAsJsonObject();

            QuestionInfoStruct qinfo = new QuestionInfoStruct(jsonQuestion);
            arrQuestions.add(qinfo);
        }
    }

    /**
     * True only for an s_type of "tracing", ignoring case; a null type gives false.
     */
    public boolean isSurveyType() {
        return strType  != null && strType.equalsIgnoreCase("tracing");
    }

    public void initQuestionInfo() {
        for (QuestionInfoStruct qinfo : arrQuestions) {
            qinfo.iSelButtonID = -1;
            qinfo.initSelectionInfo();
            qinfo.strComment = "";
        }
    }
}
