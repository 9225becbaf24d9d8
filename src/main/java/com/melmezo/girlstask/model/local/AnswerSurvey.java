/*
 * Wraps a list of Answer entries in a single object.
 */
package com.melmezo.girlstask.model.local;

import java.util.ArrayList;

public class AnswerSurvey {

    public ArrayList<Answer> answers;
}
