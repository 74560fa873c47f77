package com.valvorix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valvorix.models.Category;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SubjectMaterialResponse;
import com.valvorix.models.SyncData;
import com.valvorix.models.Video;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Single shared instance, created lazily by getInstance; being static, it lives for the rest
     * of the process once set.
     */
    public static DBHelper dbHelper;
    private static String TAG = "DBHelper";

    /**
     * Opens or creates the database file VALVORIX_DB at schema version 3; SQLiteOpenHelper runs
     * onCreate for a new file and onUpgrade when the stored version is lower. The constructor is
     * public, so a helper built here directly does not share the singleton's connection.
     */
    public DBHelper(Context context) {
        super(context, "VALVORIX_DB", null, 3);
    }

    /**
     * synchronized so two threads arriving together cannot both see null and build two helpers.
     * The application context is stored rather than the caller's, so an Activity passed in is not
     * held by the static field.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context.getApplicationContext());
        }

        return dbHelper;
    }

    /**
     * Every table uses CREATE TABLE IF NOT EXISTS, so running this on an existing file only adds
     * the missing tables and never alters or empties the existing ones. No table declares a unique
     * key on Q_ID, ANSWER_ID, VIDEOS_ID or HASH, so any uniqueness depends on the callers.
     */
    public void onCreate(SQLiteDatabase db) {
        // One row per video, with its category's id, name and description repeated on every row;
        // getVideos rebuilds the categories from those repeated columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS VIDEOS_TABLE(CATEGORY_ID INTEGER, TYPE INTEGER, CATEGORY_NAME TEXT, CATEGORY_DESCRIPTION TEXT, VIDEOS_ID TEXT," +
                " SORT INTEGER, VIDEOS_NAME TEXT, DESCRIPTION TEXT, DURATION TEXT, HASHCODE TEXT, CREATED_DATE TEXT, IS_SEEN INTEGER," +
                " PUSH_DURATION TEXT, LAST_CALLED LONG )");
        // Holds whole subject-material responses serialized as JSON; LAST_CALLED is the
        // millisecond time of each insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS CONTENT_TABLE(SUBJECT_ID INTEGER, CONTENT TEXT, LAST_CALLED LONG )");
        // _ID is only the local row key; Q_ID is the id that every join and lookup in this class
        // uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS QUESTIONS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, IMAGE_ID INTEGER, IMAGE_URL TEXT, " +
                "CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, QUESTION TEXT, EXPLANATION TEXT, REFERENCE TEXT, REFERENCE_URL TEXT, CREATED_AT TEXT, UPDATED_AT TEXT," +
                " QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, QUESTION_IS_BOOKMARKED INTEGER, USER_SELECTION INTEGER INSERTED_AT " +
                "DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // ANSWER_ID and Q_ID tie each option to its question; IS_CORRECT here is what
        // getQuestionData and getQuestionCategoryCount use to judge a user's pick.
        db.execSQL("CREATE TABLE IF NOT EXISTS ANSWERS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER, " +
                "IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER, CREATED_AT TEXT, UPDATED_AT TEXT, " +
                "QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // created_at defaults to SQLite's CURRENT_TIMESTAMP text, which is UTC with the year
        // first, and getSyncData compares it as text against the last sync date.
        db.execSQL("CREATE TABLE IF NOT EXISTS USER_ANSWERS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER," +
                " IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER, " +
                "CORRECT_ID INTEGER, USER_SELECTION INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // Hours, access and amount arrive as floats from insertTransaction, but these columns are
        // TEXT, so SQLite stores the text form of each number.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TRANSACTION(_ID INTEGER PRIMARY KEY AUTOINCREMENT, APP_ID INTEGER, USER_ID INTEGER, SERVICE_TOKEN TEXT, NAME TEXT," +
                " CITY TEXT, STATE TEXT, TOTALHRS TEXT, MODE TEXT, ACCESS TEXT, AMOUNT TEXT, REFERENCE_ TEXT, COMMENTS TEXT, STATE_ID INTEGER, PHONE TEXT, COUPON_ID TEXT, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // IS_DOWNLOADING holds each row's download state; every lookup, update and delete below
        // selects rows by HASH and USER_ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS VIDEO_DOWNLOAD_TABLE("
                + "VIDEOS_ID" + " INTEGER, "
                + "USER_ID" + " INTEGER, "
                + "CATEGORY_ID" + " INTEGER, "
                + "CATEGORY_NAME" + " TEXT, "
                + "CATEGORY_DESCRIPTION" + " TEXT, "
                + "SORT" + " INTEGER, "
                + "VIDEO_NAME" + " TEXT, "
                + "DESCRIPTION" + " TEXT, "
                + "DURATIONSTR" + " TEXT, "
                + "CREATED_AT" + " TEXT, "
                + "HASH" + " TEXT, "
                + "PUSH_DURATION" + " DOUBLE, "
                + "DURATION" + " DOUBLE, "
                + "ISFREE" + " INTEGER, "
                + "IS_DOWNLOADING INTEGER " + ")");
    }

    /**
     * Re-running onCreate adds any table an older version lacked; existing tables keep their old
     * columns and rows, because nothing is dropped or altered.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Clears the content, video and question data. TABLE_TRANSACTION and VIDEO_DOWNLOAD_TABLE are
     * left untouched. The shared connection stays open for the other callers.
     */
    public void clearAllData() {
        // Only rows are removed. The three question tables use AUTOINCREMENT, so their counters in
        // sqlite_sequence remain and new _ID values continue above the old highest.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + "CONTENT_TABLE");
        db.execSQL("delete from " + "VIDEOS_TABLE");
        db.execSQL("delete from " + "QUESTIONS_TABLE");
        db.execSQL("delete from " + "ANSWERS_TABLE");
        db.execSQL("delete from " + "USER_ANSWERS_TABLE");
    }

    /**
     * Counts rows, not distinct Q_ID values, so a question inserted twice counts twice.
     */
    public long getQuestionCount() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE");
    }

    /**
     * Feeds the per-category total in getDashboardData; like getQuestionCount it counts rows,
     * duplicates included.
     */
    private long getTotalCategoryQuestion(int categoryid) {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE", "CATEGORY_ID = " + categoryid);
    }

    /**
     * Builds one dashboard entry per distinct CATEGORY_ID in QUESTIONS_TABLE and runs two more
     * queries per category for the totals, so a category with no questions never appears. The
     * attempt array from getQuestionCategoryCount is passed on in its order of total, incorrect,
     * correct.
     */
    public ArrayList<QuestionAnswerResponse.Data.McqDashboard> getDashboardData() {
        ArrayList<QuestionAnswerResponse.Data.McqDashboard> fullCatList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        // CATEGORY_NAME is not aggregated, so SQLite takes it from one row of each group; if rows
        // of one category carry different names, which one appears is not fixed.
        cur = db.rawQuery("SELECT CATEGORY_ID,CATEGORY_NAME from QUESTIONS_TABLE GROUP BY CATEGORY_ID", null);
        while (cur.moveToNext()) {
            int catid = cur.getInt(0);
            String catname = cur.getString(1);
            int totalquestion = (int) getTotalCategoryQuestion(catid);
            int[] totalAttemptedQuestion = getQuestionCategoryCount(catid);
            // Example: a category with 10 question rows, where the user answered 4 (3 right, 1
            // wrong), gives McqDashboard(id, name, 10, 4, 1, 3).
            QuestionAnswerResponse.Data.McqDashboard categoryData = new QuestionAnswerResponse().new Data().new McqDashboard(catid, catname, totalquestion, totalAttemptedQuestion[0], totalAttemptedQuestion[1], totalAttemptedQuestion[2]);
            fullCatList.add(categoryData);
        }
        cur.close();
        return fullCatList;
    }

    /**
     * Returns one category's questions filtered by status, each with its options loaded by a
     * separate query. Status 1 keeps questions with no row in USER_ANSWERS_TABLE; 2 keeps those
     * with a user answer whose ANSWER_ID matches an option with IS_CORRECT=1; 3 keeps those
     * matching IS_CORRECT=0.
     */
    public ArrayList<QuestionAnswerResponse.Data.MCQData> getQuestionData(int categoryId, int status) {
        Cursor cur1;
        Cursor cur = null;
        ArrayList<QuestionAnswerResponse.Data.MCQData> dataList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // cur is assigned only in these three branches, so callers must pass 1, 2 or 3.
        if (status == 1) {
            // NOT IN against a subquery is never true once the subquery returns a NULL, so a
            // single user answer row with a NULL Q_ID makes this list empty.
            cur = db.rawQuery("SELECT  * FROM QUESTIONS_TABLE where Q_ID " +
                    " NOT IN (SELECT Q_ID  from USER_ANSWERS_TABLE ) " +
                    "AND CATEGORY_ID=" + categoryId, null);
        }
        if (status == 2) {
            // The WHERE on ANSWERS_TABLE.IS_CORRECT discards the rows the LEFT JOIN would fill
            // with NULL, so it acts as an inner join, and correctness is taken from the option,
            // not from the IS_CORRECT stored with the pick. A question with several user answer
            // rows, some right and some wrong, can appear under both status 2 and status 3.
            cur = db.rawQuery("SELECT  * FROM QUESTIONS_TABLE where Q_ID " +
                    " IN (SELECT USER_ANSWERS_TABLE.Q_ID   from USER_ANSWERS_TABLE " +
                    "LEFT JOIN ANSWERS_TABLE ON " +
                    "ANSWERS_TABLE.ANSWER_ID=USER_ANSWERS_TABLE.ANSWER_ID " +
                    "where ANSWERS_TABLE.IS_CORRECT=1 ) AND CATEGORY_ID=" + categoryId, null);
        }
        if (status == 3) {
            cur = db.rawQuery("SELECT  * FROM QUESTIONS_TABLE where Q_ID " +
                    " IN (SELECT USER_ANSWERS_TABLE.Q_ID   from USER_ANSWERS_TABLE " +
                    "LEFT JOIN ANSWERS_TABLE ON " +
                    "ANSWERS_TABLE.ANSWER_ID=USER_ANSWERS_TABLE.ANSWER_ID where ANSWERS_TABLE.IS_CORRECT=0 )" +
                    " AND CATEGORY_ID=" + categoryId, null);
        }
        // Columns are looked up by name on each row, so the column order of SELECT * does not
        // matter.
        while (cur.moveToNext()) {
            QuestionAnswerResponse.Data.MCQData mcqData;
            ArrayList<QuestionAnswerResponse.Data.MCQData.Answer> answers = new ArrayList<>();
            int queid = cur.getInt(cur.getColumnIndex("Q_ID"));
            int ImageId = cur.getInt(cur.getColumnIndex("IMAGE_ID"));
            String ImageUrl = cur.getString(cur.getColumnIndex("IMAGE_URL"));
            int catId = cur.getInt(cur.getColumnIndex("CATEGORY_ID"));
            String catname = cur.getString(cur.getColumnIndex("CATEGORY_NAME"));
            String question = cur.getString(cur.getColumnIndex("QUESTION"));
            String explaination = cur.getString(cur.getColumnIndex("EXPLANATION"));
            String refer = cur.getString(cur.getColumnIndex("REFERENCE"));
            String refer_url = cur.getString(cur.getColumnIndex("REFERENCE_URL"));
            long createdAt = cur.getLong(cur.getColumnIndex("CREATED_AT"));
            String updateAt = cur.getString(cur.getColumnIndex("UPDATED_AT"));

            int questionType = cur.getInt(cur.getColumnIndex("QUESTION_TYPE"));
            int questionIsSynchronize = cur.getInt(cur.getColumnIndex("QUESTION_IS_SYNCHRONIZE"));
            int questionIsBookmarked = cur.getInt(cur.getColumnIndex("QUESTION_IS_BOOKMARKED"));

            // One query per question fetches all of its options by Q_ID alone, in the table's row
            // order, without filtering by category.
            cur1 = db.rawQuery("SELECT  * FROM ANSWERS_TABLE where Q_ID=" + queid, null);

            // If reading an option throws, the trace is printed and the question is still added
            // with the options read up to that point.
            try {
                while (cur1.moveToNext()) {
                    int ansid = cur1.getInt(cur1.getColumnIndex("ANSWER_ID"));
                    int ImageId_ans = cur1.getInt(cur1.getColumnIndex("IMAGE_ID"));
                    String ImageUrl_ans = cur1.getString(cur1.getColumnIndex("IMAGE_URL"));
                    String ans = cur1.getString(cur1.getColumnIndex("ANSWER_TEXT"));
                    int iscorrect = cur1.getInt(cur1.getColumnIndex("IS_CORRECT"));
                    long createdAt_ans = cur1.getInt(cur1.getColumnIndex("CREATED_AT"));
                    long updatedAt_ans = cur1.getInt(cur1.getColumnIndex("UPDATED_AT"));
                    answers.add(new QuestionAnswerResponse().new Data().new MCQData().new Answer(ansid, ImageId_ans, ImageUrl_ans, ans, iscorrect, createdAt_ans, updatedAt_ans));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closed outside the try, so the option cursor is released whether or not the loop
            // threw.
            cur1.close();

            // createdAt was read as a number and is turned back into a string here, the form the
            // MCQData constructor takes.
            mcqData = new QuestionAnswerResponse().new Data().new MCQData(queid, ImageId, ImageUrl, catId, catname, question, explaination, refer, refer_url, String.valueOf(createdAt), updateAt, answers, questionType, questionIsSynchronize, questionIsBookmarked);
            dataList.add(mcqData);
        }
        cur.close();

        return dataList;
    }

    /**
     * Lists the user's answers for upload, each with the bookmark flag of its question. A
     * non-empty lastSyncDate limits the result to rows whose created_at sorts after it; null or
     * empty returns every row.
     */
    public ArrayList<SyncData> getSyncData(String lastSyncDate) {
        ArrayList<SyncData> modelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        if (!TextUtils.isEmpty(lastSyncDate)) {
            // created_at and the bound argument are compared as text, so lastSyncDate must use the
            // same year-first layout as CURRENT_TIMESTAMP for later times to sort after earlier
            // ones. The LEFT JOIN keeps answers whose question row is gone, with
            // QUESTION_IS_BOOKMARKED NULL for them.
            cur = db.rawQuery("SELECT UAT.*, QT.QUESTION_IS_BOOKMARKED from USER_ANSWERS_TABLE as UAT LEFT JOIN QUESTIONS_TABLE as QT on UAT.Q_ID = QT.Q_ID where UAT.created_at >?", new String[]{lastSyncDate});
        } else {
            cur = db.rawQuery("SELECT UAT.*, QT.QUESTION_IS_BOOKMARKED from USER_ANSWERS_TABLE as UAT LEFT JOIN QUESTIONS_TABLE as QT on UAT.Q_ID = QT.Q_ID", null);
        }

        while (cur.moveToNext()) {
            // Only the bookmark flag is selected from QUESTIONS_TABLE, so CATEGORY_ID, Q_ID and
            // ANSWER_ID here are the USER_ANSWERS_TABLE columns.
            int cat_id = cur.getInt(cur.getColumnIndex("CATEGORY_ID"));
            int q_id = cur.getInt(cur.getColumnIndex("Q_ID"));
            int ans_id = cur.getInt(cur.getColumnIndex("ANSWER_ID"));
            int isBookMarked = cur.getInt(cur.getColumnIndex("QUESTION_IS_BOOKMARKED"));
            SyncData syncData = new SyncData(cat_id, q_id, isBookMarked, ans_id);
            modelList.add(syncData);
        }
        cur.close();
        return modelList;
    }

    /**
     * Appends every question and its options in one transaction without checking what is already
     * stored, so calling it twice with the same list leaves duplicate rows; syncQuestions is the
     * variant that updates questions already present. If any bind or execute throws,
     * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back the
     * whole batch.
     */
    public void insertQuestions(ArrayList<QuestionAnswerResponse.Data.MCQData> modelList) {
        SQLiteDatabase db = getWritableDatabase();
        // Starts an IMMEDIATE rather than an EXCLUSIVE transaction, so with write-ahead logging
        // other connections can still read while the batch is written.
        db.beginTransactionNonExclusive();

        // Compiled once and reused for every row; clearBindings after each execute keeps one row's
        // values from carrying into the next.
        SQLiteStatement stmtQuestionInsert = db.compileStatement("INSERT INTO QUESTIONS_TABLE (Q_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID,CATEGORY_NAME," +
                "QUESTION,EXPLANATION,REFERENCE,REFERENCE_URL,CREATED_AT,UPDATED_AT,QUESTION_TYPE,QUESTION_IS_SYNCHRONIZE,QUESTION_IS_BOOKMARKED,USER_SELECTION) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        SQLiteStatement stmtAnswerInsert = db.compileStatement("INSERT INTO ANSWERS_TABLE (Q_ID,ANSWER_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID," +
                "CATEGORY_NAME,ANSWER_TEXT,IS_CORRECT,CREATED_AT,UPDATED_AT,QUESTION_TYPE,QUESTION_IS_SYNCHRONIZE) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < modelList.size(); i++) {
                QuestionAnswerResponse.Data.MCQData mcqData = modelList.get(i);
                // bindString throws IllegalArgumentException on null, so every text field, image
                // URL and reference URL included, must be non-null or the whole batch rolls back.
                stmtQuestionInsert.bindLong(1, mcqData.getQuestionId());
                stmtQuestionInsert.bindLong(2, mcqData.getImageId());
                stmtQuestionInsert.bindString(3, mcqData.getImageUrl());
                stmtQuestionInsert.bindLong(4, mcqData.getCategoryId());
                stmtQuestionInsert.bindString(5, mcqData.getCategoryname());
                stmtQuestionInsert.bindString(6, mcqData.getQuestion());
                stmtQuestionInsert.bindString(7, mcqData.getExplanation());
                stmtQuestionInsert.bindString(8, mcqData.getReference());
                stmtQuestionInsert.bindString(9, mcqData.getReferenceurl());
                stmtQuestionInsert.bindString(10, mcqData.getCreatedAt());
                stmtQuestionInsert.bindString(11, mcqData.getUpdatedAt());
                stmtQuestionInsert.bindLong(12, mcqData.getQuestion_type());
                stmtQuestionInsert.bindLong(13, mcqData.getIs_synchronize());
                stmtQuestionInsert.bindLong(14, mcqData.getIs_bookmarked());
                // Every question inserted here gets USER_SELECTION -1.
                stmtQuestionInsert.bindLong(15, -1);

                // Options are written before their question row; inside one transaction the order
                // does not change the result, since no constraint links the two tables.
                for (int j = 0; j < modelList.get(i).getAnswers().size(); j++) {
                    QuestionAnswerResponse.Data.MCQData.Answer answer = modelList.get(i).getAnswers().get(j);
                    stmtAnswerInsert.bindLong(1, mcqData.getQuestionId());
                    stmtAnswerInsert.bindLong(2, answer.getAnswerId());
                    stmtAnswerInsert.bindLong(3, answer.getImageId());
                    stmtAnswerInsert.bindString(4, answer.getImageUrl());
                    stmtAnswerInsert.bindLong(5, mcqData.getCategoryId());
                    stmtAnswerInsert.bindString(6, mcqData.getCategoryname());
                    stmtAnswerInsert.bindString(7, answer.getAnsweropt());
                    stmtAnswerInsert.bindLong(8, answer.getIsCorrect());
                    // Option timestamps are bound as numbers, while the question's CREATED_AT and
                    // UPDATED_AT are bound as strings.
                    stmtAnswerInsert.bindLong(9, answer.getCreatedAt());
                    stmtAnswerInsert.bindLong(10, answer.getUpdatedAt());
                    stmtAnswerInsert.bindLong(11, mcqData.getQuestion_type());
                    stmtAnswerInsert.bindLong(12, mcqData.getIs_synchronize());
                    stmtAnswerInsert.execute();
                    stmtAnswerInsert.clearBindings();
                }
                stmtQuestionInsert.execute();
                stmtQuestionInsert.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The statements are closed in the finally block after endTransaction, so they are
            // released on success and on failure.
            stmtQuestionInsert.close();
            stmtAnswerInsert.close();
        }
    }

    /**
     * Merges a server list into the stored questions: a question whose Q_ID already has a row is
     * updated along with its options; any other question is inserted along with its options.
     * Everything runs in one transaction, which rolls back if any step throws.
     */
    public void syncQuestions(ArrayList<QuestionAnswerResponse.Data.MCQData> modelList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();

        SQLiteStatement stmtQuestionInsert = db.compileStatement("INSERT INTO QUESTIONS_TABLE (Q_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID,CATEGORY_NAME," +
                "QUESTION,EXPLANATION,REFERENCE,REFERENCE_URL,CREATED_AT,UPDATED_AT,QUESTION_TYPE,QUESTION_IS_SYNCHRONIZE,QUESTION_IS_BOOKMARKED) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        SQLiteStatement stmtQuestionUpdate = db.compileStatement("UPDATE QUESTIONS_TABLE SET Q_ID=?, IMAGE_ID=?, IMAGE_URL=?, CATEGORY_ID=?," +
                " CATEGORY_NAME=?, QUESTION=?, EXPLANATION=?, REFERENCE=?, REFERENCE_URL=?, CREATED_AT=?, UPDATED_AT=?, QUESTION_TYPE=?," +
                " QUESTION_IS_SYNCHRONIZE=?, QUESTION_IS_BOOKMARKED=?, USER_SELECTION=? " +
                " WHERE CATEGORY_ID=? AND Q_ID=? ");

        SQLiteStatement stmtAnswerInsert = db.compileStatement("INSERT INTO ANSWERS_TABLE (Q_ID,ANSWER_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID," +
                "CATEGORY_NAME,ANSWER_TEXT,IS_CORRECT,CREATED_AT,UPDATED_AT,QUESTION_TYPE,QUESTION_IS_SYNCHRONIZE) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        SQLiteStatement stmtAnswerUpdate = db.compileStatement("UPDATE ANSWERS_TABLE SET Q_ID=?, ANSWER_ID=?, IMAGE_ID=?, IMAGE_URL=?, CATEGORY_ID=?," +
                " CATEGORY_NAME=?, ANSWER_TEXT=?, IS_CORRECT=?, CREATED_AT=?, UPDATED_AT=?, QUESTION_TYPE=?, QUESTION_IS_SYNCHRONIZE=?" +
                " WHERE CATEGORY_ID=? AND Q_ID=? AND ANSWER_ID=? ");

        try {
            long checkQuestion;
            for (int i = 0; i < modelList.size(); i++) {
                QuestionAnswerResponse.Data.MCQData mcqData = modelList.get(i);
                // Existence is checked by Q_ID alone inside the same transaction, so a question
                // inserted earlier in this list counts as existing if it appears again later.
                checkQuestion = DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE", "Q_ID = " + mcqData.getQuestionId());
                if (checkQuestion > 0) {
                    // The update resets USER_SELECTION to -1, while the insert branch below does
                    // not name that column, so new rows there get NULL.
                    stmtQuestionUpdate.bindLong(1, mcqData.getQuestionId());
                    stmtQuestionUpdate.bindLong(2, mcqData.getImageId());
                    stmtQuestionUpdate.bindString(3, mcqData.getImageUrl());
                    stmtQuestionUpdate.bindLong(4, mcqData.getCategoryId());
                    stmtQuestionUpdate.bindString(5, mcqData.getCategoryname());
                    stmtQuestionUpdate.bindString(6, mcqData.getQuestion());
                    stmtQuestionUpdate.bindString(7, mcqData.getExplanation());
                    stmtQuestionUpdate.bindString(8, mcqData.getReference());
                    stmtQuestionUpdate.bindString(9, mcqData.getReferenceurl());
                    stmtQuestionUpdate.bindString(10, mcqData.getCreatedAt());
                    stmtQuestionUpdate.bindString(11, mcqData.getUpdatedAt());
                    stmtQuestionUpdate.bindLong(12, mcqData.getQuestion_type());
                    stmtQuestionUpdate.bindLong(13, mcqData.getIs_synchronize());
                    stmtQuestionUpdate.bindLong(14, mcqData.getIs_bookmarked());
                    stmtQuestionUpdate.bindLong(15, -1);
                    // Positions 16 and 17 feed the WHERE clause, which needs both CATEGORY_ID and
                    // Q_ID to match.
                    stmtQuestionUpdate.bindLong(16, mcqData.getCategoryId());
                    stmtQuestionUpdate.bindLong(17, mcqData.getQuestionId());
                    // Options of an existing question are only updated: one whose ANSWER_ID has no
                    // stored row matches nothing and is not added, and stored options missing from
                    // the list are kept.
                    for (int j = 0; j < modelList.get(i).getAnswers().size(); j++) {
                        QuestionAnswerResponse.Data.MCQData.Answer answer = modelList.get(i).getAnswers().get(j);
                        stmtAnswerUpdate.bindLong(1, mcqData.getQuestionId());
                        stmtAnswerUpdate.bindLong(2, answer.getAnswerId());
                        stmtAnswerUpdate.bindLong(3, answer.getImageId());
                        stmtAnswerUpdate.bindString(4, answer.getImageUrl());
                        stmtAnswerUpdate.bindLong(5, mcqData.getCategoryId());
                        stmtAnswerUpdate.bindString(6, mcqData.getCategoryname());
                        stmtAnswerUpdate.bindString(7, answer.getAnsweropt());
                        stmtAnswerUpdate.bindLong(8, answer.getIsCorrect());
                        stmtAnswerUpdate.bindLong(9, answer.getCreatedAt());
                        stmtAnswerUpdate.bindLong(10, answer.getUpdatedAt());
                        stmtAnswerUpdate.bindLong(11, mcqData.getQuestion_type());
                        stmtAnswerUpdate.bindLong(12, mcqData.getIs_synchronize());
                        stmtAnswerUpdate.bindLong(13, mcqData.getCategoryId());
                        stmtAnswerUpdate.bindLong(14, mcqData.getQuestionId());
                        stmtAnswerUpdate.bindLong(15, modelList.get(i).getAnswers().get(j).getAnswerId());
                        stmtAnswerUpdate.execute();
                        stmtAnswerUpdate.clearBindings();
                    }
                    stmtQuestionUpdate.execute();
                    stmtQuestionUpdate.clearBindings();
                } else {
                    // Fourteen columns are bound here; unlike insertQuestions, USER_SELECTION is
                    // left out.
                    stmtQuestionInsert.bindLong(1, mcqData.getQuestionId());
                    stmtQuestionInsert.bindLong(2, mcqData.getImageId());
                    stmtQuestionInsert.bindString(3, mcqData.getImageUrl());
                    stmtQuestionInsert.bindLong(4, mcqData.getCategoryId());
                    stmtQuestionInsert.bindString(5, mcqData.getCategoryname());
                    stmtQuestionInsert.bindString(6, mcqData.getQuestion());
                    stmtQuestionInsert.bindString(7, mcqData.getExplanation());
                    stmtQuestionInsert.bindString(8, mcqData.getReference());
                    stmtQuestionInsert.bindString(9, mcqData.getReferenceurl());
                    stmtQuestionInsert.bindString(10, mcqData.getCreatedAt());
                    stmtQuestionInsert.bindString(11, mcqData.getUpdatedAt());
                    stmtQuestionInsert.bindLong(12, mcqData.getQuestion_type());
                    stmtQuestionInsert.bindLong(13, mcqData.getIs_synchronize());
                    stmtQuestionInsert.bindLong(14, mcqData.getIs_bookmarked());

                    for (int j = 0; j < modelList.get(i).getAnswers().size(); j++) {
                        QuestionAnswerResponse.Data.MCQData.Answer answer = modelList.get(i).getAnswers().get(j);
                        stmtAnswerInsert.bindLong(1, mcqData.getQuestionId());
                        stmtAnswerInsert.bindLong(2, answer.getAnswerId());
                        stmtAnswerInsert.bindLong(3, answer.getImageId());
                        stmtAnswerInsert.bindString(4, answer.getImageUrl());
                        stmtAnswerInsert.bindLong(5, mcqData.getCategoryId());
                        stmtAnswerInsert.bindString(6, mcqData.getCategoryname());
                        stmtAnswerInsert.bindString(7, answer.getAnsweropt());
                        stmtAnswerInsert.bindLong(8, answer.getIsCorrect());
                        stmtAnswerInsert.bindLong(9, answer.getCreatedAt());
                        stmtAnswerInsert.bindLong(10, answer.getUpdatedAt());
                        stmtAnswerInsert.bindLong(11, mcqData.getQuestion_type());
                        stmtAnswerInsert.bindLong(12, mcqData.getIs_synchronize());
                        stmtAnswerInsert.execute();
                        stmtAnswerInsert.clearBindings();
                    }
                    stmtQuestionInsert.execute();
                    stmtQuestionInsert.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmtQuestionInsert.close();
            stmtQuestionUpdate.close();
            stmtAnswerInsert.close();
            stmtAnswerUpdate.close();
        }
    }

    /**
     * Returns {attempted, incorrect, correct} for one category from a single aggregate query.
     * COUNT skips NULL, and a CASE with no ELSE yields NULL when its test fails, so each column
     * counts only the rows that meet its test. Example: 5 joined rows with IS_CORRECT 1, 1, 1, 0,
     * 0 give {5, 2, 3}.
     */
    private int[] getQuestionCategoryCount(int categoryId) {
        // A write connection and a transaction wrap what is only a read; the array stays {0, 0, 0}
        // if the query yields no row or the loop throws.
        SQLiteDatabase db = getWritableDatabase();
        int[] count = new int[3];

        db.beginTransaction();
        Cursor cur = db.rawQuery("SELECT COUNT(aqu._ID) AS total_attempted, COUNT(CASE WHEN a.IS_CORRECT = 0 THEN 1 END) " +
                "AS incorrect_attempted, COUNT(CASE WHEN a.IS_CORRECT = 1 THEN 1 END) AS correct_attempted FROM " +
                "USER_ANSWERS_TABLE AS aqu LEFT JOIN ANSWERS_TABLE AS a ON a.ANSWER_ID = aqu.ANSWER_ID  WHERE a.CATEGORY_ID = " + categoryId, null);

        try {
            while (cur.moveToNext()) {
                count[0] = cur.getInt(cur.getColumnIndex("total_attempted"));
                count[1] = cur.getInt(cur.getColumnIndex("incorrect_attempted"));
                count[2] = cur.getInt(cur.getColumnIndex("correct_attempted"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        cur.close();
        return count;
    }

    /**
     * Records a user's pick for one question. Status 1 inserts a new row whose created_at defaults
     * to now; any other status rewrites every USER_ANSWERS_TABLE row with the question's
     * CATEGORY_ID and Q_ID and sets its created_at to currTime, which getSyncData then compares
     * with the last sync date.
     */
    public void insertUserAnswer(QuestionAnswerResponse.Data.MCQData.Answer answer, int status, QuestionAnswerResponse.Data.MCQData mcqData, int iscorrect, String currTime) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();

        if (status == 1) {
            SQLiteStatement stmtInsert = db.compileStatement("INSERT INTO USER_ANSWERS_TABLE (Q_ID,ANSWER_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID,CATEGORY_NAME,ANSWER_TEXT," +
                    "IS_CORRECT,CORRECT_ID,USER_SELECTION,QUESTION_IS_SYNCHRONIZE) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            stmtInsert.bindLong(1, mcqData.getQuestionId());
            stmtInsert.bindLong(2, answer.getAnswerId());
            stmtInsert.bindLong(3, answer.getImageId());
            stmtInsert.bindString(4, answer.getImageUrl());
            stmtInsert.bindLong(5, mcqData.getCategoryId());
            stmtInsert.bindString(6, mcqData.getCategoryname());
            stmtInsert.bindString(7, answer.getAnsweropt());
            // IS_CORRECT comes from the iscorrect argument rather than from the option; CORRECT_ID
            // and USER_SELECTION both take the option's user selection value.
            stmtInsert.bindLong(8, iscorrect);
            stmtInsert.bindLong(9, answer.getUserSelection());
            stmtInsert.bindLong(10, answer.getUserSelection());
            stmtInsert.bindLong(11, mcqData.getIs_synchronize());
            stmtInsert.execute();
            stmtInsert.clearBindings();
        } else {
            // currTime is stored as text, so getSyncData can order it against the last sync date
            // only if it uses the same year-first layout as CURRENT_TIMESTAMP.
            SQLiteStatement stmtUpdate = db.compileStatement("UPDATE USER_ANSWERS_TABLE SET Q_ID=?, ANSWER_ID=?, IMAGE_ID=?, IMAGE_URL=?, CATEGORY_ID=?," +
                    " CATEGORY_NAME=?, ANSWER_TEXT=?, IS_CORRECT=?, CORRECT_ID=?, USER_SELECTION=?, " +
                    " created_at =?, QUESTION_IS_SYNCHRONIZE=? WHERE CATEGORY_ID=? " +
                    " AND Q_ID=?  ");
            stmtUpdate.bindLong(1, mcqData.getQuestionId());
            stmtUpdate.bindLong(2, answer.getAnswerId());
            stmtUpdate.bindLong(3, answer.getImageId());
            stmtUpdate.bindString(4, answer.getImageUrl());
            stmtUpdate.bindLong(5, mcqData.getCategoryId());
            stmtUpdate.bindString(6, mcqData.getCategoryname());
            stmtUpdate.bindString(7, answer.getAnsweropt());
            stmtUpdate.bindLong(8, iscorrect);
            stmtUpdate.bindLong(9, answer.getUserSelection());
            stmtUpdate.bindLong(10, answer.getUserSelection());
            stmtUpdate.bindString(11, currTime);
            stmtUpdate.bindLong(12, mcqData.getIs_synchronize());
            stmtUpdate.bindLong(13, mcqData.getCategoryId());
            stmtUpdate.bindLong(14, mcqData.getQuestionId());
            stmtUpdate.execute();
            stmtUpdate.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads a list of earlier picks into USER_ANSWERS_TABLE in one transaction, with CORRECT_ID,
     * USER_SELECTION and QUESTION_IS_SYNCHRONIZE all 0 and created_at left to its default of now.
     * Rows are appended without checking for existing ones, and an empty list commits an empty
     * transaction.
     */
    public void insertUserAnswerFirstTime(ArrayList<QuestionAnswerResponse.Data.UserAnswer> userAnswer) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();

        SQLiteStatement stmtInsert = db.compileStatement("INSERT INTO USER_ANSWERS_TABLE (Q_ID,ANSWER_ID,IMAGE_ID,IMAGE_URL,CATEGORY_ID,CATEGORY_NAME,ANSWER_TEXT,IS_CORRECT,CORRECT_ID,USER_SELECTION,QUESTION_IS_SYNCHRONIZE) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < userAnswer.size(); i++) {
            QuestionAnswerResponse.Data.UserAnswer answer = userAnswer.get(i);
            stmtInsert.bindLong(1, answer.getQuestionId());
            stmtInsert.bindLong(2, answer.getAnswerId());
            // The question's image id and URL go into IMAGE_ID and IMAGE_URL here, whereas
            // insertUserAnswer stores the option's.
            stmtInsert.bindLong(3, answer.getQuestionImageId());
            stmtInsert.bindString(4, answer.getQuestionImageUrl());
            stmtInsert.bindLong(5, answer.getCategoryId());
            stmtInsert.bindString(6, answer.getCategoryname());
            stmtInsert.bindString(7, answer.getAnsweropt());
            stmtInsert.bindLong(8, answer.getIsCorrect());
            stmtInsert.bindLong(9, 0);
            stmtInsert.bindLong(10, 0);
            stmtInsert.bindLong(11, 0);
            stmtInsert.execute();
            stmtInsert.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Appends one VIDEOS_TABLE row per video across all categories in one transaction; rows are
     * never replaced, so loading the same list twice without deleteVideo in between doubles every
     * video.
     */
    public void insertVideos(ArrayList<Category> categoryList, long lastCalled) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();
        // Rows go in category by category, which keeps each category's rows next to each other, as
        // getVideos needs for its grouping.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO VIDEOS_TABLE (CATEGORY_ID,TYPE,CATEGORY_NAME,CATEGORY_DESCRIPTION,VIDEOS_ID,SORT,VIDEOS_NAME," +
                "DESCRIPTION,DURATION,HASHCODE,CREATED_DATE,IS_SEEN,PUSH_DURATION,LAST_CALLED) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < categoryList.size(); i++) {

            for (int j = 0; j < categoryList.get(i).getVideos().size(); j++) {
                Video video = categoryList.get(i).getVideos().get(j);
                stmt.bindLong(1, video.getCategoryId());
                // The TYPE column takes the video's free flag, and getVideos reads it back both as
                // the category's type and as the video's free flag.
                stmt.bindLong(2, video.getIsFree());
                stmt.bindString(3, video.getCategoryname());
                stmt.bindString(4, video.getCategoryDescription());
                stmt.bindLong(5, video.getVideoId());
                stmt.bindLong(6, video.getSort());
                stmt.bindString(7, video.getVideoname());
                stmt.bindString(8, video.getDescription());
                stmt.bindString(9, video.getDuration());
                stmt.bindString(10, video.getHashcode());
                stmt.bindString(11, video.getCreatedAt());
                stmt.bindLong(12, video.getIs_seen());
                // PUSH_DURATION is declared TEXT in this table, so the double is stored as text;
                // readers that fetch it with getInt or getLong drop the fraction, so 12.5 comes
                // back as 12.
                stmt.bindDouble(13, video.getPush_duration());
                stmt.bindLong(14, video.getLast_called());
                stmt.execute();
                stmt.clearBindings();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Appends a new row each time, with the current time in milliseconds as LAST_CALLED; older
     * rows stay. The whole response is stored as one JSON string, and getContent parses it back.
     */
    public void insertContentTable(SubjectMaterialResponse subjectMaterialResponse, int subjectId) {
        SQLiteDatabase db = this.getWritableDatabase(); //Open DB in writing mode
        Gson gson = new Gson();
        String subjectMaterialResponse_json = gson.toJson(subjectMaterialResponse);
        ContentValues contentValues = new ContentValues(); //ContentValues instance to be inserted into database
        contentValues.put("SUBJECT_ID", subjectId);
        contentValues.put("CONTENT", subjectMaterialResponse_json);
        contentValues.put("LAST_CALLED", System.currentTimeMillis());
        db.insert("CONTENT_TABLE", null, contentValues); //Insert called to perform the insert operation
    }

    /**
     * Rebuilds categories from the flat VIDEOS_TABLE rows, starting a new Category whenever
     * CATEGORY_ID differs from the previous row's. The query has no ORDER BY, so grouping relies
     * on the order the rows come back in; rows 4, 4, 7, 4 give three categories: 4 with two
     * videos, 7 with one, then 4 again with one.
     */
    public ArrayList<Category> getVideos() {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        cursor = db.rawQuery("SELECT * FROM VIDEOS_TABLE", null);
        ArrayList<Category> introList = new ArrayList<>(); // creating new instance of ArrayList to be used for return
        Category model;
        Video vide = null;
        ArrayList<Video> videoModel = null;

        // -1 marks that no category has been started yet, so the first row opens a new category as
        // long as real category ids differ from -1.
        int catid = -1;
        // Consecutive rows with the same CATEGORY_ID are grouped into one Category
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")) != catid) {
                vide = new Video();
                videoModel = new ArrayList<>();
                // The category's type, name and description are taken from its first row only.
                model = new Category();
                catid = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
                model.setCategoryId(catid);
                model.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                model.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                model.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                vide.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
                vide.setIsFree(cursor.getInt(cursor.getColumnIndex("TYPE")));
                vide.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                vide.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                vide.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
                vide.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
                vide.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEOS_NAME")));
                vide.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                vide.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                vide.setHashcode(cursor.getString(cursor.getColumnIndex("HASHCODE")));
                vide.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_DATE")));
                vide.setIs_seen(cursor.getInt(cursor.getColumnIndex("IS_SEEN")));
                vide.setPush_duration(cursor.getInt(cursor.getColumnIndex("PUSH_DURATION")));
                vide.setLast_called(cursor.getLong(cursor.getColumnIndex("LAST_CALLED")));
                // videoModel is handed to the category before any video is added; this and every
                // later row of the same category are appended to that same list at the end of the
                // loop.
                model.setVideos(videoModel);
                introList.add(model);
            } else {
                vide = new Video();
                vide.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
                vide.setIsFree(cursor.getInt(cursor.getColumnIndex("TYPE")));
                vide.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                vide.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                vide.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
                vide.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
                vide.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEOS_NAME")));
                vide.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                vide.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                vide.setHashcode(cursor.getString(cursor.getColumnIndex("HASHCODE")));
                vide.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_DATE")));
                vide.setIs_seen(cursor.getInt(cursor.getColumnIndex("IS_SEEN")));
                vide.setPush_duration(cursor.getInt(cursor.getColumnIndex("PUSH_DURATION")));
                vide.setLast_called(cursor.getLong(cursor.getColumnIndex("LAST_CALLED")));
            }
            // Runs after either branch, adding the row's video to the list of the current
            // category.
            videoModel.add(vide);
        }

        cursor.close();
        return introList;
    }

    /**
     * Reads every CONTENT_TABLE row and keeps the CONTENT of the last one the cursor returns,
     * whatever its SUBJECT_ID; since insertContentTable only appends, that is the newest row in
     * the table's usual row order. Returns null when the table is empty or that text is blank;
     * otherwise Gson parses it back into a SubjectMaterialResponse.
     */
    public SubjectMaterialResponse getContent() {
        SQLiteDatabase db = this.getReadableDatabase(); //Open DB in reading mode
        String selectQuery = "SELECT * FROM CONTENT_TABLE";
        Cursor cursor = db.rawQuery(selectQuery, null); //Declaring Cursor to get values from database

        String CONTENT = null;

        while (cursor.moveToNext()) {
            CONTENT = cursor.getString(cursor.getColumnIndex("CONTENT"));
        }
        cursor.close(); //Close the cursor after it's use
        // trim() makes a whitespace-only value count as empty, so it returns null instead of
        // reaching Gson.
        if (CONTENT != null && CONTENT.trim().length() > 0) {
            return new Gson().fromJson(CONTENT, SubjectMaterialResponse.class);
        }
        return null;
    }

    /**
     * Returns LAST_CALLED from the last row read, or 0 when the table is empty, so 0 means no
     * content has been stored.
     */
    public long getLastCreatedContent() {
        SQLiteDatabase db = this.getReadableDatabase(); //Open DB in reading mode
        String selectQuery = "SELECT LAST_CALLED FROM CONTENT_TABLE";
        Cursor cursor = db.rawQuery(selectQuery, null); //Declaring Cursor to get values from database

        long CREATED_AT = 0;

        while (cursor.moveToNext()) {
            CREATED_AT = cursor.getLong(cursor.getColumnIndex("LAST_CALLED"));
        }
        cursor.close(); //Close the cursor after it's use
        return CREATED_AT;
    }

    /**
     * Reads the stored PUSH_DURATION for one video id: 0 when no row matches, the last row read
     * when several match. getLong converts the stored text and drops any fraction.
     */
    public long getLastVideoDuration(int videoid) {
        SQLiteDatabase db = this.getReadableDatabase(); //Open DB in reading mode
        String selectQuery = "SELECT PUSH_DURATION FROM VIDEOS_TABLE WHERE VIDEOS_ID = " + videoid;
        Cursor cursor = db.rawQuery(selectQuery, null); //Declaring Cursor to get values from database
        long PUSH_DURATION = 0;
        while (cursor.moveToNext()) {
            PUSH_DURATION = cursor.getLong(cursor.getColumnIndex("PUSH_DURATION"));
        }
        cursor.close(); //Close the cursor after it's use
        return PUSH_DURATION;
    }

    /**
     * Saves a duration and sets IS_SEEN to 1 on every row with this video id. getReadableDatabase
     * returns the same writable connection unless the database could only be opened read-only, so
     * the update goes through the shared connection.
     */
    public void updateVideoDuration(double Duration, int vid) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("PUSH_DURATION", Duration);
        values.put("IS_SEEN", 1);
        db.update("VIDEOS_TABLE", values, "VIDEOS_ID" + " = " + vid, null);
    }

    /**
     * Empties VIDEOS_TABLE by passing a null WHERE clause; rows in VIDEO_DOWNLOAD_TABLE are not
     * touched.
     */
    public void deleteVideo() {

        SQLiteDatabase db = this.getReadableDatabase();

        db.delete("VIDEOS_TABLE", null, null); // Deleting row

    }

    /**
     * Removes a question, its options and the user's picks by Q_ID. The id is bound as text, but
     * Q_ID has INTEGER affinity, so SQLite converts a numeric string such as "12" before comparing
     * and it matches the stored 12. The three deletes run as separate statements, not in one
     * transaction.
     */
    public void deleteQuestion(String quesid) {

        SQLiteDatabase db = this.getWritableDatabase(); //Open DB in writing mode

        db.delete("QUESTIONS_TABLE", "Q_ID = ?", new String[]{String.valueOf(quesid)}); // Deleting row
        db.delete("ANSWERS_TABLE", "Q_ID = ?", new String[]{String.valueOf(quesid)}); // Deleting row
        db.delete("USER_ANSWERS_TABLE", "Q_ID = ?", new String[]{String.valueOf(quesid)}); // Deleting row
    }

    /**
     * Counts video rows, so a video stored in several rows is counted once per row.
     */
    public long getVideoCount() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "VIDEOS_TABLE");
    }

    /**
     * Sets the bookmark flag on every QUESTIONS_TABLE row with this Q_ID; getSyncData then reports
     * that flag with each user answer for the question.
     */
    public void setBookMarks(int status, int quesid) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("QUESTION_IS_BOOKMARKED", status);
        db.update("QUESTIONS_TABLE", values, "Q_ID = " + quesid, null);
    }

    /**
     * Stamps the same created_at on every user answer; afterwards getSyncData with a lastSyncDate
     * at or after that time returns none of them, and with an earlier one returns all of them.
     */
    public void updateDateQuestion(String time) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("created_at", time);
        db.update("USER_ANSWERS_TABLE", values, null, null);
    }

    /**
     * Stamps created_at only on the picks matching question, category and answer ids, which moves
     * just those rows relative to getSyncData's cut-off.
     */
    public void updateDateSingleQuestion(String dateTime, int quesId, int catid, int ansid) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("created_at", dateTime);
        db.update("USER_ANSWERS_TABLE", values, "Q_ID=? AND CATEGORY_ID=? AND ANSWER_ID=?", new String[]{String.valueOf(quesId), String.valueOf(catid), String.valueOf(ansid)});
    }

    /**
     * Appends one row to TABLE_TRANSACTION in its own transaction. Every String argument goes
     * through bindString, which throws IllegalArgumentException on null; the float arguments are
     * bound as doubles and stored as text in the TEXT columns, so 1.5f is stored as "1.5".
     */
    public void insertTransaction(int APP_ID, int USER_ID, String SERVICE_TOKEN, String NAME, String CITY, String STATE, float TOTALHRS, String MODE, float ACCESS, float AMOUNT, String REFERENCE_, String COMMENTS, int STATE_ID, String PHONE, String COUPON_ID) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();

        SQLiteStatement statement = db.compileStatement("INSERT INTO TABLE_TRANSACTION (APP_ID,USER_ID,SERVICE_TOKEN,NAME,CITY," +
                "STATE,TOTALHRS,MODE,ACCESS,AMOUNT,REFERENCE_," +
                "COMMENTS,STATE_ID,PHONE,COUPON_ID) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        statement.bindLong(1, APP_ID);
        statement.bindLong(2, USER_ID);
        statement.bindString(3, SERVICE_TOKEN);
        statement.bindString(4, NAME);
        statement.bindString(5, CITY);
        statement.bindString(6, STATE);
        statement.bindDouble(7, TOTALHRS);
        statement.bindString(8, MODE);
        statement.bindDouble(9, ACCESS);
        statement.bindDouble(10, AMOUNT);
        statement.bindString(11, REFERENCE_);
        statement.bindString(12, COMMENTS);
        statement.bindLong(13, STATE_ID);
        statement.bindString(14, PHONE);
        statement.bindString(15, COUPON_ID);

        statement.execute();
        statement.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns an open cursor over every transaction row; the caller owns it and must close it.
     */
    public Cursor getTranscationData() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("SELECT * from TABLE_TRANSACTION", null);
    }

    public long getTransactionCount() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "TABLE_TRANSACTION");
    }

    /**
     * Removes every transaction row; the AUTOINCREMENT counter stays, so later rows get higher _ID
     * values.
     */
    public void deleteTransactionData() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("TABLE_TRANSACTION", null, null); // Deleting records
    }

    /**
     * Adds a download row for one user with IS_DOWNLOADING 1, the value getDownloadingVideos and
     * getIsVideoDownloading select. Nothing checks for an existing row with the same HASH and
     * USER_ID, so a second call adds a second row, which getDownloadedVideoId and the counts then
     * also see.
     */
    public void insertDownloadVideos(Video video, long last_called, int userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("VIDEOS_ID", video.getVideoId());
        contentValues.put("USER_ID", userId);
        contentValues.put("CATEGORY_ID", video.getCategoryId());
        contentValues.put("CATEGORY_NAME", video.getCategoryname());
        contentValues.put("CATEGORY_DESCRIPTION", video.getCategoryDescription());
        contentValues.put("SORT", video.getSort());
        contentValues.put("VIDEO_NAME", video.getVideoname());
        contentValues.put("DESCRIPTION", video.getDescription());
        contentValues.put("DURATIONSTR", video.getDuration());
        contentValues.put("CREATED_AT", video.getCreatedAt());
        contentValues.put("HASH", video.getHashcode());
        // PUSH_DURATION is a DOUBLE column in this table, unlike the TEXT column of the same name
        // in VIDEOS_TABLE.
        contentValues.put("PUSH_DURATION", video.getPush_duration());
        contentValues.put("IS_DOWNLOADING", 1);
        contentValues.put("ISFREE", video.getIsFree());

        db.insert("VIDEO_DOWNLOAD_TABLE", null, contentValues);

    }

    /**
     * Lists one user's rows with IS_DOWNLOADING 2; status 2 can only come from
     * updateVideoDownload, since insertDownloadVideos always writes 1.
     */
    public ArrayList<Video> getDownloadVideos(int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =2 AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
        ArrayList<Video> videoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            // getLong reads the DOUBLE PUSH_DURATION and drops any fraction.
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoList.add(video);
        }

        cursor.close();
        return videoList;
    }

    /**
     * Same mapping as getDownloadVideos, but IS_DOWNLOADING >= 1 returns rows at 1, at 2 and at
     * any higher status, leaving out 0 and negative values.
     */
    public ArrayList<Video> getTotalDownloadVideos(int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING >=1 AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
        ArrayList<Video> videoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoList.add(video);
        }

        cursor.close();
        return videoList;
    }

    /**
     * Returns the rows still at 1, the status insertDownloadVideos writes.
     */
    public ArrayList<Video> getDownloadingVideos(int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =1 AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
        ArrayList<Video> videoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoList.add(video);
        }

        cursor.close();
        return videoList;
    }

    /**
     * Maps the rows for one hash and user onto one Video: when several rows match, each later row
     * overwrites the earlier one's values, and when none match, the result is a new Video with
     * default field values rather than null.
     */
    public Video getDownloadedVideoId(String hashCode, int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE HASH =? AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{hashCode, String.valueOf(userId)});
        Video video = new Video();
        while (cursor.moveToNext()) {
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
        }
        cursor.close();
        return video;
    }

    /**
     * True when at least one row for this hash and user has status 2; only the cursor's row count
     * is used.
     */
    public boolean getIsVideoDownloaded(String hashCode, int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =2 AND HASH =? AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{hashCode, String.valueOf(userId)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Same check as getIsVideoDownloaded, but for rows at status 1.
     */
    public boolean getIsVideoDownloading(String hashCode, int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =1 AND HASH =?AND USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{hashCode, String.valueOf(userId)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Counts every row of this user whatever its status, by running SELECT * and reading the
     * cursor's count.
     */
    public int getDownloadedVideoCount(int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE USER_ID =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes every row matching the hash and user, duplicates included; nothing happens when none
     * match.
     */
    public void deleteDownloadedVideo(String hashcode, int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "HASH=? AND USER_ID=?";
        String[] selectionArgs = {hashcode, String.valueOf(userId)};
        db.delete("VIDEO_DOWNLOAD_TABLE", selection, selectionArgs);
    }

    /**
     * Sets IS_DOWNLOADING on every row of this hash and user. The lists above select 1, 2 or
     * anything from 1 up, so a status of 0 or below leaves the row out of all of them while
     * getDownloadedVideoCount still counts it.
     */
    public void updateVideoDownload(String hashcode, int status, int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("IS_DOWNLOADING", status);
        db.update("VIDEO_DOWNLOAD_TABLE", values, "HASH=? AND USER_ID=?", new String[]{hashcode, String.valueOf(userId)});
    }
}
