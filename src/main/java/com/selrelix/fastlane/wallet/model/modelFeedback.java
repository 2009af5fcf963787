/*
 * Groups eight string lists about feedback questions and answers (IDs, text, types, options, and
 * the rating, selective and descriptive answers) into one Serializable object. Each list is
 * created empty with the object, so its getter returns a list rather than null until a setter
 * swaps in another value, which may itself be null.
 */
package com.selrelix.fastlane.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;

public class modelFeedback implements Serializable {

    ArrayList<String> QuestionID = new ArrayList<>();
    ArrayList<String> Question = new ArrayList<>();
    ArrayList<String> QuestionType_ID = new ArrayList<>();
    ArrayList<String> QuestionType = new ArrayList<>();
    ArrayList<String> SelectiveOption = new ArrayList<>();
    ArrayList<String> RatingAns = new ArrayList<>();
    ArrayList<String> SelecvtiveAns = new ArrayList<>();
    ArrayList<String> DescriptiveAns = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so a caller adding to it changes this object.
     */
    public ArrayList<String> getQuestionID() {
        return QuestionID;
    }

    /**
     * Stores the caller's list by reference, so later changes through either reference are seen by
     * both, and serialization writes whatever the list then holds.
     */
    public void setQuestionID(ArrayList<String> questionID) {
        QuestionID = questionID;
    }

    public ArrayList<String> getQuestion() {
        return Question;
    }

    public void setQuestion(ArrayList<String> question) {
        Question = question;
    }

    public ArrayList<String> getQuestionType_ID() {
        return QuestionType_ID;
    }

    public void setQuestionType_ID(ArrayList<String> questionType_ID) {
        QuestionType_ID = questionType_ID;
    }

    public ArrayList<String> getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(ArrayList<String> questionType) {
        QuestionType = questionType;
    }

    public ArrayList<String> getSelectiveOption() {
        return SelectiveOption;
    }

    public void setSelectiveOption(ArrayList<String> selectiveOption) {
        SelectiveOption = selectiveOption;
    }

    public ArrayList<String> getRatingAns() {
        return RatingAns;
    }

    public void setRatingAns(ArrayList<String> ratingAns) {
        RatingAns = ratingAns;
    }

    public ArrayList<String> getSelecvtiveAns() {
        return SelecvtiveAns;
    }

    public void setSelecvtiveAns(ArrayList<String> selecvtiveAns) {
        SelecvtiveAns = selecvtiveAns;
    }

    public ArrayList<String> getDescriptiveAns() {
        return DescriptiveAns;
    }

    public void setDescriptiveAns(ArrayList<String> descriptiveAns) {
        DescriptiveAns = descriptiveAns;
    }
}
