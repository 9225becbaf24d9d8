/*
 * Pairs a question id with an answer held as an Object, so that String and Integer values both
 * fit.
 */
package com.melmezo.girlstask.model.local;

public class Answer {

    public int question;
    public Object answer;
}
