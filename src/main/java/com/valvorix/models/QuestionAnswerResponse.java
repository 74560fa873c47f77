/*
 * Models a JSON response for a multiple-choice question feature: an outer status and message, and
 * a data object holding the full question list with answers, per-category dashboard counts, a
 * deleted-ids string and the user's past answers. Gson maps each JSON key named in @SerializedName
 * onto private fields, and other code reaches them through getters and setters. Every nested type
 * is a non-static inner class, so each instance is tied to an enclosing instance. All of them
 * implement Serializable, so the whole tree can go through Java serialization together.
 */
package com.valvorix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionAnswerResponse implements Serializable {


    /**
     * A boxed Integer, so a response without a status key leaves null rather than 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Taken as-is from the JSON; stays null when the key is absent.
     */
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The nested payload; all lists below are reached through it.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Unboxing the result into an int throws NullPointerException when status is null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null when the JSON has no data key, so callers check it before reaching the lists.
     */
    public Data getData() {
        return data;
    }

    /**
     * Replaces the whole payload reference; the old Data and its lists are no longer reachable
     * from this response.
     */
    public void setData(Data data) {
        this.data = data;
    }


    /**
     * As a non-static inner class, building one in code needs an outer instance, as in
     * response.new Data(). Serializing it also writes the enclosing QuestionAnswerResponse through
     * its hidden reference.
     */
    public class Data implements Serializable {

        /**
         * Full question records, each with its own answer list; null until set or read from
         * master_data.
         */
        @SerializedName("master_data")
        @Expose
        private ArrayList<MCQData> masterData = null;
        /**
         * Per-category totals; null when mcq_dashboard is absent.
         */
        @SerializedName("mcq_dashboard")
        @Expose
        private ArrayList<McqDashboard> mcqDashboard = null;
        /**
         * Kept as one string exactly as received; nothing here splits it into separate ids.
         */
        @SerializedName("deleted_ids")
        @Expose
        private String deletedIds;
        /**
         * Answers the user already gave, each a flat row joining a question and the chosen answer.
         */
        @SerializedName("user_answers")
        @Expose
        private ArrayList<UserAnswer> userAnswers = null;

        /**
         * Returns the stored list itself, not a copy, so edits through the result change this
         * Data.
         */
        public ArrayList<MCQData> getMasterData() {
            return masterData;
        }

        /**
         * Replaces the list reference; passing null clears it.
         */
        public void setMasterData(ArrayList<MCQData> masterData) {
            this.masterData = masterData;
        }

        public ArrayList<McqDashboard> getMcqDashboard() {
            return mcqDashboard;
        }

        public void setMcqDashboard(ArrayList<McqDashboard> mcqDashboard) {
            this.mcqDashboard = mcqDashboard;
        }

        public String getDeletedIds() {
            return deletedIds;
        }

        public void setDeletedIds(String deletedIds) {
            this.deletedIds = deletedIds;
        }

        public ArrayList<UserAnswer> getUserAnswers() {
            return userAnswers;
        }

        public void setUserAnswers(ArrayList<UserAnswer> userAnswers) {
            this.userAnswers = userAnswers;
        }

        public class MCQData implements Serializable {


            /**
             * Boxed, so an absent id reads as null, not 0.
             */
            @SerializedName("question_id")
            @Expose
            private Integer questionId;
            /**
             * Image attached to the question itself; Answer keeps its own image_id and image_url.
             */
            @SerializedName("image_id")
            @Expose
            private Integer imageId;
            @SerializedName("image_url")
            @Expose
            private String imageUrl;
            /**
             * Same key name as McqDashboard's categoryId, so both carry the category id under
             * category_id.
             */
            @SerializedName("category_id")
            @Expose
            private Integer categoryId;
            /**
             * The category name travels with each question, so it is present without a separate
             * lookup.
             */
            @SerializedName("categoryname")
            @Expose
            private String categoryname;
            @SerializedName("question")
            @Expose
            private String question;
            /**
             * Free text taken as-is; nothing here formats or trims it.
             */
            @SerializedName("explanation")
            @Expose
            private String explanation;
            @SerializedName("reference")
            @Expose
            private String reference;
            /**
             * Paired with reference; both are plain strings with no URL checking here.
             */
            @SerializedName("referenceurl")
            @Expose
            private String referenceurl;
            /**
             * Kept as text here, while Answer reads its created_at and updated_at into long, so
             * the same key name holds different types at the two levels.
             */
            @SerializedName("created_at")
            @Expose
            private String createdAt;
            @SerializedName("updated_at")
            @Expose
            private String updatedAt;

            /**
             * Public and also reachable through getAnswers and setAnswers; both paths touch the
             * same field.
             */
            @SerializedName("answers")
            @Expose
            public ArrayList<Answer> answers = null;

            @Expose
            private int question_type = -1;

            /**
             * Int flag starting at 0; like question_type, its JSON key is its own field name.
             */
            @Expose
            private int is_synchronize = 0;

            /**
             * Starts at 0; SyncData carries a field of the same name next to the question and
             * category ids.
             */
            @Expose
            private int is_bookmarked = 0;

            /**
             * Leaves every boxed and string field null and the three flags at -1, 0 and 0.
             */
            public MCQData() {
            }

            /**
             * Arguments follow field order and end with question_type, is_synchronize and
             * is_bookmarked. For example, passing 2, 1, 0 as the last three gives question_type 2,
             * is_synchronize 1 and is_bookmarked 0.
             */
            public MCQData(Integer questionId, Integer imageId, String imageUrl, Integer categoryId, String categoryname, String question, String explanation, String reference, String referenceurl, String createdAt, String updatedAt, ArrayList<Answer> answers, int question_type, int is_synchronize, int is_bookmarked) {
                this.questionId = questionId;
                this.imageId = imageId;
                this.imageUrl = imageUrl;
                this.categoryId = categoryId;
                this.categoryname = categoryname;
                this.question = question;
                this.explanation = explanation;
                this.reference = reference;
                this.referenceurl = referenceurl;
                this.createdAt = createdAt;
                this.updatedAt = updatedAt;
                this.answers = answers;
                this.question_type = question_type;
                this.is_synchronize = is_synchronize;
                this.is_bookmarked = is_bookmarked;
            }

            public int getQuestion_type() {
                return question_type;
            }

            /**
             * Stores any int; no range is enforced, so -1 can be set back.
             */
            public void setQuestion_type(int question_type) {
                this.question_type = question_type;
            }

            public int getIs_synchronize() {
                return is_synchronize;
            }

            public void setIs_synchronize(int is_synchronize) {
                this.is_synchronize = is_synchronize;
            }

            /**
             * Returns the raw int; nothing here limits it to 0 or 1.
             */
            public int getIs_bookmarked() {
                return is_bookmarked;
            }

            public void setIs_bookmarked(int is_bookmarked) {
                this.is_bookmarked = is_bookmarked;
            }

            public Integer getQuestionId() {
                return questionId;
            }

            public void setQuestionId(Integer questionId) {
                this.questionId = questionId;
            }

            public Integer getImageId() {
                return imageId;
            }

            public void setImageId(Integer imageId) {
                this.imageId = imageId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public Integer getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(Integer categoryId) {
                this.categoryId = categoryId;
            }

            public String getCategoryname() {
                return categoryname;
            }

            public void setCategoryname(String categoryname) {
                this.categoryname = categoryname;
            }

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getExplanation() {
                return explanation;
            }

            public void setExplanation(String explanation) {
                this.explanation = explanation;
            }

            public String getReference() {
                return reference;
            }

            public void setReference(String reference) {
                this.reference = reference;
            }

            public String getReferenceurl() {
                return referenceurl;
            }

            public void setReferenceurl(String referenceurl) {
                this.referenceurl = referenceurl;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public void setUpdatedAt(String updatedAt) {
                this.updatedAt = updatedAt;
            }

            /**
             * Returns the same list as the public answers field, not a copy.
             */
            public ArrayList<Answer> getAnswers() {
                return answers;
            }

            public void setAnswers(ArrayList<Answer> answers) {
                this.answers = answers;
            }

            /**
             * One answer option. As an inner class of MCQData it needs an enclosing question, as
             * in mcq.new Answer(...), and it has no no-arg constructor.
             */
            public class Answer implements Serializable {
                @SerializedName("answer_id")
                @Expose
                private Integer answerId;
                @SerializedName("image_id")
                @Expose
                private Integer imageId;
                @SerializedName("image_url")
                @Expose
                private String imageUrl;

                @SerializedName("answeropt")
                @Expose
                private String answeropt;
                /**
                 * A boxed Integer taken as-is from is_correct; this class does not interpret its
                 * values.
                 */
                @SerializedName("is_correct")
                @Expose
                private Integer isCorrect;
                /**
                 * Stored as a long, unlike MCQData, which keeps the same key as text.
                 */
                @SerializedName("created_at")
                @Expose
                private long createdAt;
                @SerializedName("updated_at")
                @Expose
                private long updatedAt;

                /**
                 * Sets all seven JSON-backed fields; userSelection is not a parameter and stays 0
                 * until setUserSelection is called.
                 */
                public Answer(Integer answerId, Integer imageId, String imageUrl, String answeropt, Integer isCorrect, long createdAt, long updatedAt) {
                    this.answerId = answerId;
                    this.imageId = imageId;
                    this.imageUrl = imageUrl;
                    this.answeropt = answeropt;
                    this.isCorrect = isCorrect;
                    this.createdAt = createdAt;
                    this.updatedAt = updatedAt;
                }

                /**
                 * Returns null if answer_id was absent.
                 */
                public Integer getAnswerId() {
                    return answerId;
                }

                public void setAnswerId(Integer answerId) {
                    this.answerId = answerId;
                }

                public Integer getImageId() {
                    return imageId;
                }

                public void setImageId(Integer imageId) {
                    this.imageId = imageId;
                }

                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                }

                public String getAnsweropt() {
                    return answeropt;
                }

                public void setAnsweropt(String answeropt) {
                    this.answeropt = answeropt;
                }

                public Integer getIsCorrect() {
                    return isCorrect;
                }

                public void setIsCorrect(Integer isCorrect) {
                    this.isCorrect = isCorrect;
                }

                public long getCreatedAt() {
                    return createdAt;
                }

                public void setCreatedAt(long createdAt) {
                    this.createdAt = createdAt;
                }

                public long getUpdatedAt() {
                    return updatedAt;
                }

                @Expose
                private int userSelection;


                public void setUpdatedAt(long updatedAt) {
                    this.updatedAt = updatedAt;
                }

                public int getUserSelection() {
                    return userSelection;
                }

                /**
                 * Accepts any int; nothing here checks it against answerId or isCorrect.
                 */
                public void setUserSelection(int userSelection) {
                    this.userSelection = userSelection;
                }
            }
        }

        /**
         * Per-category counts of questions and attempts. Each count is stored on its own, and
         * nothing here ties total_attempted to the correct and incorrect numbers.
         */
        public class McqDashboard implements Serializable {


            /**
             * Shares the category_id key with MCQData, so dashboard rows and questions carry the
             * same id field.
             */
            @SerializedName("category_id")
            @Expose
            private Integer categoryId;
            @SerializedName("categoryname")
            @Expose
            private String categoryname;
            /**
             * Boxed, so each count may be null if its key is absent; unboxing such a value throws
             * NullPointerException.
             */
            @SerializedName("total_questions")
            @Expose
            private Integer totalQuestions;
            @SerializedName("total_attempted")
            @Expose
            private Integer totalAttempted;
            @SerializedName("incorrect_attempted")
            @Expose
            private Integer incorrectAttempted;
            @SerializedName("correct_attempted")
            @Expose
            private Integer correctAttempted;

            /**
             * Arguments in field order: categoryId, categoryname, totalQuestions, totalAttempted,
             * incorrectAttempted, correctAttempted. Incorrect comes before correct, e.g. (4, name,
             * 20, 12, 3, 9) sets 3 incorrect and 9 correct.
             */
            public McqDashboard(Integer categoryId, String categoryname, Integer totalQuestions, Integer totalAttempted, Integer incorrectAttempted, Integer correctAttempted) {
                this.categoryId = categoryId;
                this.categoryname = categoryname;
                this.totalQuestions = totalQuestions;
                this.totalAttempted = totalAttempted;
                this.incorrectAttempted = incorrectAttempted;
                this.correctAttempted = correctAttempted;
            }

            public Integer getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(Integer categoryId) {
                this.categoryId = categoryId;
            }

            public String getCategoryname() {
                return categoryname;
            }

            public void setCategoryname(String categoryname) {
                this.categoryname = categoryname;
            }

            public Integer getTotalQuestions() {
                return totalQuestions;
            }

            public void setTotalQuestions(Integer totalQuestions) {
                this.totalQuestions = totalQuestions;
            }

            public Integer getTotalAttempted() {
                return totalAttempted;
            }

            public void setTotalAttempted(Integer totalAttempted) {
                this.totalAttempted = totalAttempted;
            }

            public Integer getIncorrectAttempted() {
                return incorrectAttempted;
            }

            public void setIncorrectAttempted(Integer incorrectAttempted) {
                this.incorrectAttempted = incorrectAttempted;
            }

            public Integer getCorrectAttempted() {
                return correctAttempted;
            }

            public void setCorrectAttempted(Integer correctAttempted) {
                this.correctAttempted = correctAttempted;
            }

        }


        /**
         * A past answer flattened into one row: question id, text, category and references beside
         * the chosen answer's id, text and correctness. Separate image fields hold the question
         * image and the answer image.
         */
        public class UserAnswer implements Serializable{


            /**
             * Uses the same JSON key as MCQData's questionId.
             */
            @SerializedName("question_id")
            @Expose
            private Integer questionId;
            /**
             * Same key as Answer's answerId.
             */
            @SerializedName("answer_id")
            @Expose
            private Integer answerId;
            @SerializedName("category_id")
            @Expose
            private Integer categoryId;
            /**
             * Carried on each row, so the explanation is present without the matching MCQData.
             */
            @SerializedName("explanation")
            @Expose
            private String explanation;
            @SerializedName("categoryname")
            @Expose
            private String categoryname;
            @SerializedName("question")
            @Expose
            private String question;
            @SerializedName("reference")
            @Expose
            private String reference;
            @SerializedName("referenceurl")
            @Expose
            private String referenceurl;
            /**
             * Question image, kept apart from answer_image_id below; MCQData names this key
             * image_id instead.
             */
            @SerializedName("question_image_id")
            @Expose
            private Integer questionImageId;
            @SerializedName("question_image_url")
            @Expose
            private String questionImageUrl;
            /**
             * Image of the chosen answer option.
             */
            @SerializedName("answer_image_id")
            @Expose
            private Integer answerImageId;
            @SerializedName("answer_image_url")
            @Expose
            private String answerImageUrl;
            /**
             * Text of the chosen option, under the same key Answer uses.
             */
            @SerializedName("answeropt")
            @Expose
            private String answeropt;
            /**
             * Boxed and passed through unchanged from is_correct.
             */
            @SerializedName("is_correct")
            @Expose
            private Integer isCorrect;

            public Integer getQuestionId() {
                return questionId;
            }

            public void setQuestionId(Integer questionId) {
                this.questionId = questionId;
            }

            public Integer getAnswerId() {
                return answerId;
            }

            public void setAnswerId(Integer answerId) {
                this.answerId = answerId;
            }

            public Integer getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(Integer categoryId) {
                this.categoryId = categoryId;
            }

            public String getExplanation() {
                return explanation;
            }

            public void setExplanation(String explanation) {
                this.explanation = explanation;
            }

            public String getCategoryname() {
                return categoryname;
            }

            public void setCategoryname(String categoryname) {
                this.categoryname = categoryname;
            }

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getReference() {
                return reference;
            }

            public void setReference(String reference) {
                this.reference = reference;
            }

            public String getReferenceurl() {
                return referenceurl;
            }

            public void setReferenceurl(String referenceurl) {
                this.referenceurl = referenceurl;
            }

            public Integer getQuestionImageId() {
                return questionImageId;
            }

            public void setQuestionImageId(Integer questionImageId) {
                this.questionImageId = questionImageId;
            }

            public String getQuestionImageUrl() {
                return questionImageUrl;
            }

            public void setQuestionImageUrl(String questionImageUrl) {
                this.questionImageUrl = questionImageUrl;
            }

            public Integer getAnswerImageId() {
                return answerImageId;
            }

            public void setAnswerImageId(Integer answerImageId) {
                this.answerImageId = answerImageId;
            }

            public String getAnswerImageUrl() {
                return answerImageUrl;
            }

            public void setAnswerImageUrl(String answerImageUrl) {
                this.answerImageUrl = answerImageUrl;
            }

            public String getAnsweropt() {
                return answeropt;
            }

            public void setAnsweropt(String answeropt) {
                this.answeropt = answeropt;
            }

            public Integer getIsCorrect() {
                return isCorrect;
            }

            /**
             * Stores any value, including null.
             */
            public void setIsCorrect(Integer isCorrect) {
                this.isCorrect = isCorrect;
            }

        }
    }
}
