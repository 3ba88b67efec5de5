/*
 * Stores quiz questions for six chapters, each in its own SQLite table with the same layout, and
 * tracks per-level progress in a separate table with one row per chapter and level. Questions go
 * in through insertEntryQuestions and come back one at a time by row id through getNextQuestion.
 * onCreate does not build the progress table. makeProgressTable drops and rebuilds it with zeroed
 * rows, and after that the update and get methods address a row by chapter id and level id. Most
 * methods open the database and close it again before returning.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvavia.ictpathshala.MainActivity;

import java.util.HashMap;

public class SQLiteHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "entry.db";

    /**
     * These source locations are not final, so other code can reassign them at run time.
     */
    public static String CHAPTER_ONE_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%201.json";
    public static String CHAPTER_TWO_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%202.json";
    public static String CHAPTER_THREE_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%203.json";
    public static String CHAPTER_FOUR_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%204.json";
    public static String CHAPTER_FIVE_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%205.json";
    public static String CHAPTER_SIX_URL = "https://raw.githubusercontent.com/quiz-author/json/master/ICT%20Pathshala/Chapter%206.json";

    /**
     * These table names are the values callers pass as TABLE_NAME to insertEntryQuestions and
     * getNextQuestion.
     */
    public static final String CHAPTER_ONE = "chapter_one";
    public static final String CHAPTER_TWO = "chapter_two";
    public static final String CHAPTER_THREE = "chapter_three";
    public static final String CHAPTER_FOUR = "chapter_four";
    public static final String CHAPTER_FIVE = "chapter_five";
    public static final String CHAPTER_SIX = "chapter_six";

    public static final String PROGRESS_TABLE = "progress_table";

    public static final String UID = "_id";
    public static final String QUESTION = "question";
    public static final String OPTION_1 = "option1";
    public static final String OPTION_2 = "option2";
    public static final String OPTION_3 = "option3";
    public static final String OPTION_4 = "option4";
    public static final String ANSWER = "answer";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String LEVEL_ID = "level_id";
    public static final String PROGRESS = "progress";
    public static final String COUNT = "count";
    public static final String LASTID = "lastid";

    /**
     * Every chapter table has _id at column 0, then question, option1 to option4, and answer at
     * columns 1 to 6. getNextQuestion reads by these positions, so reordering the columns would
     * mix up its fields.
     */
    public static final String CREATE_TABLE_1 = "CREATE TABLE " + CHAPTER_ONE +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    public static final String CREATE_TABLE_2 = "CREATE TABLE " + CHAPTER_TWO +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    public static final String CREATE_TABLE_3 = "CREATE TABLE " + CHAPTER_THREE +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    public static final String CREATE_TABLE_4 = "CREATE TABLE " + CHAPTER_FOUR +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    public static final String CREATE_TABLE_5 = "CREATE TABLE " + CHAPTER_FIVE +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    public static final String CREATE_TABLE_6 = "CREATE TABLE " + CHAPTER_SIX +
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION+" TEXT, "+
            OPTION_1+" TEXT, "+OPTION_2+" TEXT, "+OPTION_3+" TEXT, "+OPTION_4+" TEXT, "+ANSWER+" TEXT);";
    /**
     * Each progress row holds a progress counter, a count, and a last id for one chapter and level
     * pair. Only clearProgress runs this statement.
     */
    public static final String CREATE_TABLE_PROGRESS = "CREATE TABLE " + PROGRESS_TABLE+
            "("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CHAPTER_ID+" INTEGER, "+
            LEVEL_ID+" INTEGER, "+PROGRESS+" INTEGER, "+COUNT+" INTEGER, "+LASTID+" INTEGER);";

    public static final String DROP_TABLE_1 = "DROP TABLE IF EXISTS "+CHAPTER_ONE;
    public static final String DROP_TABLE_2 = "DROP TABLE IF EXISTS "+CHAPTER_TWO;
    public static final String DROP_TABLE_3 = "DROP TABLE IF EXISTS "+CHAPTER_THREE;
    public static final String DROP_TABLE_4 = "DROP TABLE IF EXISTS "+CHAPTER_FOUR;
    public static final String DROP_TABLE_5 = "DROP TABLE IF EXISTS "+CHAPTER_FIVE;
    public static final String DROP_TABLE_6 = "DROP TABLE IF EXISTS "+CHAPTER_SIX;

    public static final String DROP_TABLE_PROGRESS = "DROP TABLE IF EXISTS "+PROGRESS_TABLE;

    public SQLiteHelper(Context context) {
        // The schema version is 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_1);
        db.execSQL(CREATE_TABLE_2);
        db.execSQL(CREATE_TABLE_3);
        db.execSQL(CREATE_TABLE_4);
        db.execSQL(CREATE_TABLE_5);
        db.execSQL(CREATE_TABLE_6);
    }

    /**
     * Drops the progress table together with the chapter tables. onCreate then recreates only the
     * chapter tables, so stored progress is lost until makeProgressTable runs again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_1);
        db.execSQL(DROP_TABLE_2);
        db.execSQL(DROP_TABLE_3);
        db.execSQL(DROP_TABLE_4);
        db.execSQL(DROP_TABLE_5);
        db.execSQL(DROP_TABLE_6);

        db.execSQL(DROP_TABLE_PROGRESS);
        onCreate(db);
    }

    /**
     * Empties all six chapter tables by dropping and recreating them, and leaves the progress
     * table as it is. The handle is not closed here.
     */
    public void deleteTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(DROP_TABLE_1);
        db.execSQL(DROP_TABLE_2);
        db.execSQL(DROP_TABLE_3);
        db.execSQL(DROP_TABLE_4);
        db.execSQL(DROP_TABLE_5);
        db.execSQL(DROP_TABLE_6);
        onCreate(db);
    }

    /**
     * Dropping and recreating leaves an empty progress table. IF EXISTS lets this also work on a
     * first run, when the table does not exist yet.
     */
    public void clearProgress(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(DROP_TABLE_PROGRESS);
        db.execSQL(CREATE_TABLE_PROGRESS);
    }

    /**
     * Copies the map entries whose keys match the column names into a new row. A missing key puts
     * null, which is stored as NULL. The method returns false only when insert reports -1.
     */
    public boolean insertEntryQuestions(HashMap<String,String> queryValues, String TABLE_NAME){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(QUESTION,queryValues.get("question"));
        values.put(OPTION_1,queryValues.get("option1"));
        values.put(OPTION_2,queryValues.get("option2"));
        values.put(OPTION_3,queryValues.get("option3"));
        values.put(OPTION_4,queryValues.get("option4"));
        values.put(ANSWER,queryValues.get("answer"));

        long returnValue=database.insert(TABLE_NAME,null,values);
        database.close();

        return returnValue != -1;
    }

    /**
     * Rebuilds progress from scratch, so any earlier progress, counts and last ids are discarded.
     */
    public void makeProgressTable(){
        clearProgress();

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The loop inserts 6 × 4 = 24 rows, each with progress 0, count 1 and lastid 0. One
        // ContentValues object is reused, and every key is set again before each insert. For
        // example, chapter 2 yields rows (2,1) through (2,4).
        for (int i=1;i<=6;i++){
            values.put(CHAPTER_ID,i);
            for (int j=1;j<=4;j++){
                values.put(LEVEL_ID,j);
                values.put(PROGRESS,0);
                values.put(COUNT,1);
                values.put(LASTID,0);

                db.insert(PROGRESS_TABLE,null,values);
            }
        }
        db.close();

        // Records under "progressTable" that the table has been built, so other code can check
        // this flag instead of rebuilding.
        MainActivity.editor.putBoolean("progressTable",true);
        MainActivity.editor.apply();
    }

    /**
     * Adds one to the stored counter inside SQL, so no read is needed first. If no row matches the
     * chapter and level, nothing changes and no error is raised.
     */
    public void updateProgress(int chapterID, int levelID){
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery = "UPDATE "+PROGRESS_TABLE+ " SET "+" "+ PROGRESS+" = "+
                PROGRESS+"+1 WHERE "+CHAPTER_ID+" = "+chapterID+" AND "+ LEVEL_ID +" = "+
                levelID;

        db.execSQL(updateQuery);
        db.close();
    }

    /**
     * Resets only the progress counter of one level. Its count and lastid stay as they are.
     */
    public void makeProgressZero(int chapterID, int levelID){
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery = "UPDATE "+PROGRESS_TABLE+ " SET "+" "+ PROGRESS+" = "+"0 WHERE "+
                CHAPTER_ID+" = "+chapterID+" AND "+ LEVEL_ID +" = "+ levelID;

        db.execSQL(updateQuery);
        db.close();
    }

    /**
     * Overwrites count with the given value rather than adding to it.
     */
    public void updateCount(int chapterID, int levelID, int count){
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery = "UPDATE "+PROGRESS_TABLE+ " SET "+" "+ COUNT+" = "+ count+" WHERE "+
                CHAPTER_ID+" = "+chapterID+" AND "+ LEVEL_ID +" = "+ levelID;

        db.execSQL(updateQuery);
        db.close();
    }

    /**
     * Returns 0 when no row matches, which cannot be told apart from a level whose progress is
     * actually 0.
     */
    public int getLevelProgress(int chapterID, int levelID){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+PROGRESS+" FROM "+PROGRESS_TABLE+" WHERE "+CHAPTER_ID+" = "+
                chapterID+" AND "+LEVEL_ID+" = "+levelID;

        Cursor cursor = db.rawQuery(query, null);
        int returnValue=0;

        // A column index of 0 is safe because the query selects only the progress column.
        if(cursor.moveToFirst()){
           returnValue = cursor.getInt(0);
        }

        db.close();
        cursor.close();
        return returnValue;
    }

    /**
     * Reads lastid for one level, with 0 both as its starting value and as the result when no row
     * matches.
     */
    public int getLastID(int chapterID, int levelID){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+LASTID+" FROM "+PROGRESS_TABLE+" WHERE "+CHAPTER_ID+" = "+
                chapterID+" AND "+LEVEL_ID+" = "+levelID;

        Cursor cursor = db.rawQuery(query, null);
        int returnValue=0;

        if(cursor.moveToFirst()){
            returnValue = cursor.getInt(0);
        }

        db.close();
        cursor.close();
        return returnValue;
    }

    /**
     * Stores the caller's value as the new lastid for that chapter and level.
     */
    public void setLastID(int chapterID, int levelID, int lastID){
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "UPDATE "+PROGRESS_TABLE+ " SET "+" "+ LASTID+" = "+ lastID+" WHERE "+
                CHAPTER_ID+" = "+chapterID+" AND "+ LEVEL_ID +" = "+ levelID;

        db.execSQL(query);
        db.close();
    }

    /**
     * Returns 0 when no row matches, even though makeProgressTable starts every count at 1.
     */
    public int getCount(int chapterID, int levelID){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+COUNT+" FROM "+PROGRESS_TABLE+" WHERE "+CHAPTER_ID+" = "+chapterID+
                " AND "+LEVEL_ID+" = "+levelID;

        Cursor cursor = db.rawQuery(query, null);
        int returnValue=0;

        if(cursor.moveToFirst()){
            returnValue = cursor.getInt(0);
        }

        db.close();
        cursor.close();
        return returnValue;
    }

    /**
     * Adds up progress across one chapter's level rows. For example, level values of 3, 0, 2 and 1
     * give 6.
     */
    public int getChapterProgress(int chapterID){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT SUM("+PROGRESS+") AS total FROM "+PROGRESS_TABLE+" WHERE "+CHAPTER_ID+
                " = "+chapterID;

        Cursor cursor = db.rawQuery(query, null);
        int returnValue=0;

        // An aggregate query returns one row, so moveToFirst succeeds whenever the query runs.
        if(cursor.moveToFirst()){
            returnValue = cursor.getInt(0);
        }

        db.close();
        cursor.close();
        return returnValue;
    }

    /**
     * Sums progress over every row in the table, which covers all chapters and levels.
     */
    public int getLeaderboardScore(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT SUM("+PROGRESS+") AS total FROM "+PROGRESS_TABLE;

        Cursor cursor = db.rawQuery(query, null);
        int returnValue=0;

        if(cursor.moveToFirst()){
            returnValue = cursor.getInt(0);
        }

        db.close();
        cursor.close();
        return returnValue;
    }

    /**
     * Looks up one question by its _id in the named chapter table.
     */
    public HashMap<String, String> getNextQuestion(int id, String TABLE_NAME){
        HashMap<String, String> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String QUERY = "SELECT * FROM "+ TABLE_NAME +" WHERE "+ UID +" = "+id;

        Cursor cursor = db.rawQuery(QUERY, null);
        // When no row has this id the map comes back empty, so callers must check for missing keys
        // before using it.
        if(cursor.moveToFirst()){
            hashMap.put("question", cursor.getString(1));
            hashMap.put("option1", cursor.getString(2));
            hashMap.put("option2", cursor.getString(3));
            hashMap.put("option3", cursor.getString(4));
            hashMap.put("option4", cursor.getString(5));
            hashMap.put("answer", cursor.getString(6));
        }

        db.close();
        cursor.close();

        return hashMap;
    }
}
