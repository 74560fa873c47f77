/*
 * Holds one category, question, answer and bookmark record, serialized with Gson under the keys in
 * its annotations. The bookmark flag has no @SerializedName, so its key is its own field name. It
 * starts at 0 unless a constructor or setter changes it.
 */
package com.valvorix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncData {
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("question_id")
    @Expose
    private Integer questionId;
    @SerializedName("answer_id")
    @Expose
    private Integer answerId;

    @Expose
    private int is_bookmarked = 0;

    public SyncData() {
    }

    /**
     * The parameter order differs from the field order: the third argument is is_bookmarked and
     * the fourth is answerId, so SyncData(3, 41, 1, 7) means category 3, question 41, bookmark 1,
     * answer 7.
     */
    public SyncData(Integer categoryId, Integer questionId, int is_bookmarked, Integer answerId) {
        this.categoryId = categoryId;
        this.questionId = questionId;
        this.is_bookmarked = is_bookmarked;
        this.answerId = answerId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public int getIs_bookmarked() {
        return is_bookmarked;
    }

    public void setIs_bookmarked(int is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }
}
