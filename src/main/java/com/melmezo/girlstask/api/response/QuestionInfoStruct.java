/*
 * Parses one survey question from a Gson JsonObject and turns the stored selection back into an
 * answer value. The constructor runs initQuestionInfo, which maps the q_type string to a type
 * constant and splits '#'-separated choices into arrText. The public selection fields
 * iSelButtonID, arrSelected and strComment are then read by getSelectedQuestion, which interprets
 * them according to iQuestionType. initSelectionInfo resets arrSelected to one false flag per
 * choice.
 */
package com.melmezo.girlstask.api.response;

import com.google.gson.JsonObject;
import com.melmezo.girlstask.R;

import java.util.ArrayList;

public class QuestionInfoStruct {

    public int iQuestionID;
    public int iQuestionType;
    public String strQuestion;
    /**
     * Choice labels in source order, with blank entries dropped.
     */
    public ArrayList<String> arrText = new ArrayList<String>();

    // used in freeword/comment
    public String strComment = "";
    /**
     * Resource id of the chosen emoji or yes/no button; -1 means nothing is chosen.
     */
    public int iSelButtonID = -1;
    /**
     * Per-choice flags parallel to arrText; parsing fills them only for multiple questions.
     */
    public ArrayList<Boolean> arrSelected = new ArrayList<Boolean>();

    public final static int QUESTION_TYPE_FREEWORD = 1;
    public final static int QUESTION_TYPE_SELECT = 2;
    public final static int QUESTION_TYPE_MULTIPLE = 3;
    public final static int QUESTION_TYPE_INTERVAL = 4;
    public final static int QUESTION_TYPE_COMMENT = 5;
    public final static int QUESTION_TYPE_BINARY = 6;

    public QuestionInfoStruct (JsonObject jsonObject){
        initQuestionInfo(jsonObject);
    }

    public void initQuestionInfo(JsonObject json)
    {
        // A missing key or a wrong JSON type throws here and is caught below, so fields set before
        // the failure keep their values and the rest keep their defaults.
        try {
            iQuestionID = json.get("id").getAsInt();
            strQuestion = json.get("question").getAsString();

            String strTmp = json.get("q_type").getAsString();

            // Any q_type not matched here falls through to QUESTION_TYPE_COMMENT.
            if (strTmp.equals("freeword"))
                iQuestionType = QUESTION_TYPE_FREEWORD;
            else if (strTmp.equals("select"))
                iQuestionType = QUESTION_TYPE_SELECT;
            else if (strTmp.equals("interval"))
                iQuestionType = QUESTION_TYPE_INTERVAL;
            else if (strTmp.equals("multiple"))
                iQuestionType = QUESTION_TYPE_MULTIPLE;
            else if (strTmp.equals("binary"))
                iQuestionType = QUESTION_TYPE_BINARY;
            else
                iQuestionType = QUESTION_TYPE_COMMENT;

            // A JSON null q_choices leaves arrText empty, while an absent key makes get return
            // null and the call throws into the catch.
            if (!json.get("q_choices").isJsonNull()) {
                String strChoice = json.get("q_choices").getAsString();

                // Example: "Yes# No ##Maybe" splits into "Yes", " No ", "" and "Maybe"; after
                // trimming, the empty piece is skipped, leaving three choices.
                String[] arr = strChoice.split("#");

                for (int i = 0; i < arr.length; ++i) {
                    strTmp = arr[i].trim();

                    if (strTmp != null && strTmp.length() > 0) {
                        // Keeps arrSelected the same length as arrText, but only for multiple
                        // questions.
                        if (iQuestionType == QUESTION_TYPE_MULTIPLE)
                            arrSelected.add(false);

                        arrText.add(strTmp);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a String label where one exists, or else an Integer fallback for interval and binary
     * questions, which is why the return type is Object.
     */
    public Object getSelectedQuestion() {
        int index = 0;

        if (iQuestionType == QUESTION_TYPE_INTERVAL) {
            if (iSelButtonID < 0)
                return "";

            // Any other non-negative id keeps index 0.
            if (iSelButtonID == R.id.btnEm2)
                index = 1;
            else if (iSelButtonID == R.id.btnEm3)
                index = 2;
            else if (iSelButtonID == R.id.btnEm4)
                index = 3;
            else if (iSelButtonID == R.id.btnEm5)
                index = 4;

            // Example: btnEm3 with five labels returns arrText.get(2), and with no labels it
            // returns the Integer 3, a 1-based emoji number.
            if (arrText != null && arrText.size() > index)
                return arrText.get(index);
            else
                return index + 1; // return index of the Emoji
        }
        else if (iQuestionType == QUESTION_TYPE_MULTIPLE) {
            // Joins the flagged labels with '#': flags true, false, true over A, B, C give "A#C".
            // This needs arrSelected to be at least as long as arrText.
            String strSelected = "";
            for (int i= 0; i < arrText.size(); ++i) {

                if (arrSelected.get(i)) {
                    if (strSelected.length() > 0)
                        strSelected += "#";

                    strSelected += arrText.get(i);
                }
            }

            return strSelected;
        }
        else if (iQuestionType == QUESTION_TYPE_BINARY) {
            if (iSelButtonID < 0) {
                return "";
            }
            else {
                // Any id other than btnNo counts as the first option, index 0.
                if (iSelButtonID == R.id.btnNo)
                    index = 1;

                // Without labels the fallback is 0-based (0 or 1), unlike the 1-based interval
                // fallback.
                if (arrText.size() > index)
                    return arrText.get(index);
                else
                    return index; // return index of yes/no 0 or 1
            }
        }
        else if (iQuestionType == QUESTION_TYPE_SELECT) {
            // Returns only the first flagged label. It relies on arrSelected having been filled,
            // for example by initSelectionInfo, because parsing does not fill it for this type.
            for (int i= 0; i < arrText.size(); ++i) {

                if (arrSelected.get(i))
                    return arrText.get(i);
            }

            return "";
        }
        else if (iQuestionType == QUESTION_TYPE_FREEWORD) {
            String[] arr;

            // Keeps only the first space-separated word, so "red car" gives "red". An empty
            // comment gives "", because split returns one empty element.
            arr = strComment.split(" ");

            if (arr.length < 1)
                return "";
            else
                return arr[0];
        }
        else
            return strComment;
    }

    /**
     * Rebuilds arrSelected as one false per choice, so it matches arrText for every question type.
     */
    public void initSelectionInfo() {
        arrSelected.clear();

        for (int i = 0; i < arrText.size(); ++i)
            arrSelected.add(false);
    }

    /**
     * Indexes at or past the end of arrSelected read as unselected instead of throwing.
     */
    public boolean isSelected(int index) {
        if (index < arrSelected.size())
            return arrSelected.get(index);
        else
            return false;
    }
}
