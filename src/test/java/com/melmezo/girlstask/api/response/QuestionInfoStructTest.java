/*
 * Plain JUnit tests of QuestionInfoStruct: how the "#"-separated q_choices string becomes choices,
 * and how getSelectedQuestion builds the answer for each q_type from arrSelected, iSelButtonID or
 * strComment.
 */
package com.melmezo.girlstask.api.response;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.melmezo.girlstask.R;

import java.util.Arrays;

import org.junit.Test;

/**
 * The answer rules that FeedbackActivity's survey rests on.
 */
public class QuestionInfoStructTest {

    /**
     * Builds the JSON fields the struct reads, then calls initSelectionInfo so arrText and
     * arrSelected are filled before a test reads them.
     */
    private static QuestionInfoStruct question(String type, String choices) {
        JsonObject json = new JsonObject();
        json.addProperty("id", 9);
        json.addProperty("question", "Q?");
        json.addProperty("q_type", type);
        json.addProperty("q_choices", choices);
        QuestionInfoStruct question = new QuestionInfoStruct(json);
        question.initSelectionInfo();
        return question;
    }

    @Test
    public void choicesDropBlanksAndUnknownTypesAreComments() {
        // "A# #B#C" splits on "#" and the blank " " entry is dropped.
        assertEquals(Arrays.asList("A", "B", "C"), question("multiple", "A# #B#C").arrText);
        QuestionInfoStruct other = question("rating", null);
        // "rating" is not a known type, so it is treated as a comment question and answered with
        // strComment as typed.
        assertEquals(QuestionInfoStruct.QUESTION_TYPE_COMMENT, other.iQuestionType);
        other.strComment = "as typed";
        assertEquals("as typed", other.getSelectedQuestion());
    }

    @Test
    public void choiceAnswersJoinOrTakeTheFirstPick() {
        QuestionInfoStruct multiple = question("multiple", "A#B#C");
        assertEquals("", multiple.getSelectedQuestion());
        multiple.arrSelected.set(0, true);
        multiple.arrSelected.set(2, true);
        // Multiple choice joins every pick in order with "#": picks 0 and 2 give "A#C".
        assertEquals("A#C", multiple.getSelectedQuestion());

        QuestionInfoStruct select = question("select", "A#B#C");
        assertEquals("", select.getSelectedQuestion());
        select.arrSelected.set(1, true);
        select.arrSelected.set(2, true);
        // Select takes only the first pick: with 1 and 2 set, the answer is "B".
        assertEquals("B", select.getSelectedQuestion());
    }

    @Test
    public void buttonAnswersFallBackToTheButtonsIndex() {
        QuestionInfoStruct interval = question("interval", "1#2#3#4#5");
        assertEquals("", interval.getSelectedQuestion());
        // Buttons btnEm1 to btnEm5 map to the five choices in order.
        interval.iSelButtonID = R.id.btnEm1;
        assertEquals("1", interval.getSelectedQuestion());
        interval.iSelButtonID = R.id.btnEm5;
        assertEquals("5", interval.getSelectedQuestion());
        QuestionInfoStruct short_ = question("interval", "low#high");
        short_.iSelButtonID = R.id.btnEm3;
        // With only two choices, btnEm3 has no choice of its own, so the answer is the button's
        // index 3.
        assertEquals(3, short_.getSelectedQuestion());

        QuestionInfoStruct binary = question("binary", "Yes#No");
        assertEquals("", binary.getSelectedQuestion());
        binary.iSelButtonID = R.id.btnNo;
        assertEquals("No", binary.getSelectedQuestion());
        binary.iSelButtonID = R.id.btnYes;
        assertEquals("Yes", binary.getSelectedQuestion());
        QuestionInfoStruct bare = question("binary", null);
        bare.iSelButtonID = R.id.btnNo;
        // With no choices, btnNo answers with its index 1.
        assertEquals(1, bare.getSelectedQuestion());
    }

    @Test
    public void freeWordKeepsTheFirstWord() {
        QuestionInfoStruct freeword = question("freeword", null);
        freeword.strComment = "good job";
        // Only the first word is kept: "good job" gives "good", and blanks alone give "".
        assertEquals("good", freeword.getSelectedQuestion());
        freeword.strComment = "   ";
        assertEquals("", freeword.getSelectedQuestion());
    }
}
