/*
 * Stores analytics events, cross-promotion recommendations, announcement show times, download
 * report records and share-video show counts in one SQLite file, reached through a process-wide
 * singleton. The constructor opens the writable database through the nested SQLiteOpenHelper,
 * which creates or migrates the schema before any other method can run. Events are appended by
 * insertEvent and later drained in batches by pollEventsAsJson, which turns rows into JSON and
 * deletes what it read. The recommendation and share-video lists are replaced wholesale inside
 * transactions, and share-video show counts carry over by id. Most methods synchronize on the
 * single instance; the share-video writers do not.
 */
package app.gamelog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import sdk.game.union.ads.share.VideoShareModel;
import applog.promotion.Recommendation;
import sdk.util.Logger;
import sdk.util.StringUtils;
import com.ss.union.login.sdk.model.Announce;
import app.fenvifen.download.FenviFenDownloader.ReportParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogDatabase {
    private static final String TAG = "LGAppLog";

    private static final String DATABASE_NAME = "tt_light_game_log.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new step needs its own case there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Row cap for the download_event table, enforced by trimEvents before each download-event
     * insert; it does not apply to the event table.
     */
    private static final int MAX_EVENT_TABLE_SIZE = 200;
    /**
     * Largest number of event rows pollEventsAsJson reads in one call; reading fewer than this
     * tells it the table is now empty.
     */
    private static final int MAX_QUEUE_SIZE = 200;

    private static final String EVENT_TABLE_NAME = "event";
    private static final String CROSS_PROMOTION_TABLE_NAME = "cross_promotion";
    private static final String ANNOUNCE_TABLE_NAME = "announce_record";
    private static final String DOWNLOAD_EVENT_NAME = "download_event";
    private static final String SHARE_VIDEO_TABLE_NAME = "share_video";

    private static final String COL_REC_ID = "rec_id";
    private static final String COL_TITLE = "title";
    private static final String COL_APP_ID = "app_id";
    private static final String COL_GAME_NAME = "game_name";
    private static final String COL_PKG_NAME = "pkg_name";
    private static final String COL_VIDEO_URL = "video_url";
    private static final String COL_DOWNLOAD_URL = "download_url";
    private static final String COL_START_DOWNLOAD = "start_download";
    private static final String COL_VIDEO_DOWNLOAD = "video_download";
    private static final String COL_VIDEO_LOCAL_PATH = "video_local_path";
    private static final String COL_GAME_ID = "game_id";
    private static final String COL_SHOW_COUNT = "show_count";
    private static final String COL_BTN_BACKGROUND_COLOR = "btn_background_color";
    private static final String COL_BTN_TEXT = "btn_text";
    private static final String COL_BTN_TEXT_COLOR = "btn_text_color";

    private static final String COL_ANNOUNCE_ID = "announce_id";
    private static final String COL_SHOW_TIME = "show_time";

    private static final String COL_ID = "id";
    private static final String COL_POSITION = "position";
    private static final String COL_PACKAGE_NAME = "package_name";
    private static final String COL_NOTICE_ID = "notice_id";
    private static final String COL_CUR_TIME = "cur_time";

    private static final String COL_SHARE_VIDEO_ID = "share_video_id";
    private static final String COL_SHARE_VIDEO_URL = "share_video_url";
    private static final String COL_SHARE_COVER_IMAGE = "share_cover_image";

    /**
     * session_id exists in the schema, but insertEvent never fills it, so it stays NULL.
     */
    private static final String CREATE_TABLE_EVENT_SQL = "CREATE TABLE event ( _id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR, tag VARCHAR, label VARCHAR, value INTEGER, ext_value INTEGER, ext_json TEXT, user_id INTEGER, timestamp INTEGER, session_id INTEGER )";
    /**
     * rec_id is the primary key, so replace() overwrites by recommendation id and
     * countVideoDownloads can only see zero or one row.
     */
    private static final String CREATE_TABLE_CROSS_PROMOTION_SQL = "CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )";
    private static final String CREATE_TABLE_ANNOUNCE_SQL = "CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )";
    private static final String CREATE_TABLE_DOWNLOAD_EVENT_SQL = "CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )";
    /**
     * share_video_id has text affinity, so the int ids callers pass are stored as text; getInt and
     * the string-bound "=?" comparisons convert them back.
     */
    private static final String CREATE_TABLE_SHARE_VIDEO = "CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )";

    /**
     * Legacy tables that older schema versions had, followed by drops for the current tables that
     * dropTables uses for a full reset.
     */
    private static final String DROP_TABLE_GAME_PERIOD_SQL = "DROP TABLE IF EXISTS game_period";
    private static final String DROP_TABLE_MISC_LOG_SQL = "DROP TABLE IF EXISTS misc_log";
    private static final String DROP_TABLE_MON_LOG_SQL = "DROP TABLE IF EXISTS mon_log";
    private static final String DROP_TABLE_PAGE_SQL = "DROP TABLE IF EXISTS page";
    private static final String DROP_TABLE_SESSION_SQL = "DROP TABLE IF EXISTS session";
    private static final String DROP_TABLE_QUEUE_SQL = "DROP TABLE IF EXISTS queue";
    private static final String DROP_TABLE_CROSS_PROMOTION_SQL = "DROP TABLE IF EXISTS cross_promotion";
    private static final String DROP_TABLE_DOWNLOAD_EVENT_SQL = "DROP TABLE IF EXISTS download_event";
    private static final String DROP_TABLE_EVENT_SQL = "DROP TABLE IF EXISTS event";
    private static final String DROP_TABLE_ANNOUNCE_SQL = "DROP TABLE IF EXISTS announce_record";

    /**
     * Projection for cross_promotion queries; countVideoDownloads uses only the row count it
     * yields.
     */
    private static final String[] crossPromotionColumns =
            {
                COL_REC_ID,
                COL_TITLE,
                COL_APP_ID,
                COL_GAME_NAME,
                COL_PKG_NAME,
                COL_VIDEO_URL,
                COL_DOWNLOAD_URL,
                COL_START_DOWNLOAD,
                COL_VIDEO_DOWNLOAD,
                COL_VIDEO_LOCAL_PATH,
                COL_GAME_ID,
                COL_SHOW_COUNT,
                COL_BTN_BACKGROUND_COLOR,
                COL_BTN_TEXT,
                COL_BTN_TEXT_COLOR
            };

    /**
     * Order matters: pollEventsAsJson reads these by position 0 to 8, so inserting or reordering
     * names shifts every field it decodes.
     */
    private static final String[] eventColumns = new String[]{
            "_id",
            "category",
            "tag",
            "label",
            "value",
            "ext_value",
            "ext_json",
            "user_id",
            "timestamp",
            "session_id"
    };

    private static final String[] announceColumns = new String[]{
            COL_ANNOUNCE_ID,
            COL_SHOW_TIME
    };

    /**
     * Read by name in queryDownloadEvent, so the order is free; cur_time is not copied into
     * ReportParams.
     */
    private static final String[] downloadEventColumns = new String[]{
            COL_ID,
            COL_REC_ID,
            "game_id",
            COL_POSITION,
            COL_PACKAGE_NAME,
            COL_NOTICE_ID,
            COL_CUR_TIME
    };

    /**
     * Set once in the constructor and shared by every method; several methods return early when it
     * is null or closed.
     */
    private SQLiteDatabase db;

    private static LogDatabase instance;

    /**
     * 进程内唯一的本地存储
     */
    public static synchronized LogDatabase getInstance(Context context) {
        // The application context is kept so that the singleton does not hold on to an Activity
        // passed by the first caller.
        if (instance == null) {
            instance = new LogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    protected LogDatabase(Context context) {
        // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade on the
        // calling thread, so the schema is current once the constructor returns.
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        db = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the cursor if present and still open, swallowing any error so cleanup in a finally
     * block cannot replace the method's result.
     */
    private static void closeCursor(Cursor c) {
        try {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
        }
    }

    // Keeps only the newest MAX_EVENT_TABLE_SIZE rows of the download event table.
    private synchronized void trimEvents() {
        try {
            if (db == null) {
                return;
            }
            // The subquery sorts ids newest first and uses LIMIT 200,-1, which skips 200 rows and
            // returns the rest; with ids 1 to 250 it returns 50 down to 1, and those rows are
            // deleted. Ordering is by the caller-supplied id, not by cur_time.
            db.delete(DOWNLOAD_EVENT_NAME, COL_ID + " in " +
                    "(select " + COL_ID +
                " from " + DOWNLOAD_EVENT_NAME +
                " order by " + COL_ID + " desc" +
                " limit " + MAX_EVENT_TABLE_SIZE + ",-1" + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps share-video id to stored show count so replaceShareVideos can carry counts across a
     * refresh; on a query error it returns whatever was read, possibly nothing.
     */
    private SparseIntArray loadShareVideoCounts() {
        SparseIntArray shareVideoArray = new SparseIntArray();
        Cursor c = null;
        try {
            c = db.query(SHARE_VIDEO_TABLE_NAME,
                    new String[]{
                            COL_SHARE_VIDEO_ID,
                            COL_SHOW_COUNT
                    },
                    null,
                    null,
                    null,
                    null,
                    COL_SHOW_COUNT + " ASC " //优先显示，指定对应的排序
            );
            while (c != null && c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow(COL_SHARE_VIDEO_ID));
                int showCount = c.getInt(c.getColumnIndexOrThrow(COL_SHOW_COUNT));
                shareVideoArray.put(id, showCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return shareVideoArray;
    }

    /**
     * Returns 1 when the recommendation with this rec_id has video_download set, and 0 when it
     * does not, when the row is missing or when the query fails.
     */
    public synchronized int countVideoDownloads(int recId) {
        Cursor c = null;
        try {
            c = db.query(CROSS_PROMOTION_TABLE_NAME,
                    crossPromotionColumns,
                    COL_VIDEO_DOWNLOAD + " = 1" + " and " + COL_REC_ID + " =?",
                    new String[]{String.valueOf(recId)},
                    null,
                    null,
                    null
            );
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return 0;
    }


    /**
     * Sets the video flag and local path for one recommendation and returns the rows changed, 1
     * for a known rec_id and 0 otherwise; database errors are not caught here and reach the
     * caller.
     */
    public synchronized int updateVideoDownload(int recId, boolean downloaded, String videoPath) {
        ContentValues values = new ContentValues();
        values.put(COL_VIDEO_DOWNLOAD, downloaded ? 1 : 0);
        values.put(COL_VIDEO_LOCAL_PATH, videoPath);
        return db.update(CROSS_PROMOTION_TABLE_NAME,
                values,
                COL_REC_ID + " =?",
                new String[]{String.valueOf(recId)}
        );
    }

    /**
     * Appends one queued event and returns its new _id, or -1 when the connection is missing or
     * closed; SQLiteDatabase.insert also returns -1 on failure instead of throwing.
     */
    synchronized long insertEvent(EventData data) {
        if (db == null || !db.isOpen()) {
            Logger.error(TAG, "db not establish and open");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("category", data.category);
        values.put("tag", data.tag);
        // Empty label and JSON are left out so those columns stay NULL, which is what
        // pollEventsAsJson checks with isNull.
        if (!StringUtils.isEmpty(data.label)) {
            values.put("label", data.label);
        }
        values.put("value", data.value);
        values.put("ext_value", data.extValue);
        if (!StringUtils.isEmpty(data.extJson)) {
            values.put("ext_json", data.extJson);
        }
        values.put("user_id", data.userId);
        values.put("timestamp", data.timestamp);
        return db.insert(EVENT_TABLE_NAME, null, values);
    }

    /**
     * Returns the millisecond time insertAnnounce recorded for this id, or -1 when the database is
     * unavailable, no row exists or the query fails; callers cannot tell those cases apart.
     */
    public synchronized long getAnnounceShowTime(String announceId) {
        if (db == null || !db.isOpen()) {
            Logger.error(TAG, "db not establish and open");
            return -1;
        }
        Cursor c = null;
        long showTime = -1;
        try {
            c = db.query(ANNOUNCE_TABLE_NAME,
                    announceColumns,
                    COL_ANNOUNCE_ID + "  = ? ",
                    new String[]{announceId},
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                showTime = c.getLong(c.getColumnIndex(COL_SHOW_TIME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return showTime;
    }

    /**
     * Rebuilds the ReportParams that insertDownloadEvent stored under this id, or returns null
     * when the database is unavailable, the id is unknown or the query fails.
     */
    public synchronized ReportParams queryDownloadEvent(long id) {
        if (db == null || !db.isOpen()) {
            Logger.error(TAG, "db not establish and open");
            return null;
        }
        Cursor c = null;
        ReportParams reportParams = null;
        try {
            c = db.query(DOWNLOAD_EVENT_NAME,
                    downloadEventColumns,
                    COL_ID + "  = ? ",
                    new String[]{id + ""},
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                reportParams = new ReportParams();
                reportParams.id = c.getLong(c.getColumnIndex(COL_ID));
                reportParams.recId = c.getLong(c.getColumnIndex(COL_REC_ID));
                reportParams.gameId = c.getLong(c.getColumnIndex(COL_GAME_ID));
                reportParams.position = c.getString(c.getColumnIndex(COL_POSITION));
                reportParams.noticeId = c.getLong(c.getColumnIndex(COL_NOTICE_ID));
                reportParams.packageName = c.getString(c.getColumnIndex(COL_PACKAGE_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return reportParams;
    }

    /**
     * Drains up to MAX_QUEUE_SIZE events, oldest _id first, into a JSON array and deletes the rows
     * read, all under the instance lock so no insertEvent lands between the read and the delete.
     */
    JSONArray pollEventsAsJson() {
        synchronized (this) {
            JSONArray array = new JSONArray();
            long maxId = 0;
            Cursor cursor = null;
            try {
                cursor = this.db.query(EVENT_TABLE_NAME, eventColumns, null, null, null, null, "_id ASC", String.valueOf(MAX_QUEUE_SIZE));
                JSONArray result = new JSONArray();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String category = cursor.getString(1);
                    String tag = cursor.getString(2);
                    String label = null;
                    if (!cursor.isNull(3)) {
                        label = cursor.getString(3);
                    }
                    long value = 0;
                    if (!cursor.isNull(4)) {
                        value = cursor.getLong(4);
                    }
                    long extValue = 0;
                    if (!cursor.isNull(5)) {
                        extValue = cursor.getLong(5);
                    }
                    String jsonStr = null;
                    if (!cursor.isNull(6)) {
                        jsonStr = cursor.getString(6);
                    }
                    long userId = 0;
                    if (!cursor.isNull(7)) {
                        userId = cursor.getLong(7);
                    }
                    long timestamp = cursor.getLong(8);
                    // With ascending order maxId ends as the last row's id and bounds the partial
                    // delete below.
                    maxId = maxId < id ? id : maxId;
                    JSONObject eventJson = null;
                    // Parseable ext_json becomes the base object, so the fixed fields put next
                    // overwrite any keys of the same name; unparseable text is ignored and an
                    // empty object is used instead.
                    if (!StringUtils.isEmpty(jsonStr)) {
                        try {
                            eventJson = new JSONObject(jsonStr);
                        } catch (Exception e) {
                            //传入了错误的string格式
                        }
                    }
                    if (eventJson == null) {
                        eventJson = new JSONObject();
                    }
                    eventJson.put("category", category);
                    eventJson.put("tag", tag);
                    if (!StringUtils.isEmpty(label)) {
                        eventJson.put("label", label);
                    }
                    eventJson.put("value", value);
                    // ext_value is emitted only when nonzero and user_id only when positive, while
                    // value is always emitted, even when it is 0.
                    if (0 != extValue) {
                        eventJson.put("ext_value", extValue);
                    }
                    if (userId > 0) {
                        eventJson.put("user_id", userId);
                    }
                    eventJson.put("datetime", AppLogger.formatTime(timestamp));
                    result.put(eventJson);
                }
                // result is assigned only after every row converted, so an exception while reading
                // leaves the empty array and skips the delete, keeping the rows for the next poll.
                array = result;
                try {
                    // A short batch means the whole table was read, so everything is deleted; a
                    // full batch may leave rows behind, so only ids up to maxId go. Example: 350
                    // queued rows give 200 events, delete those 200 ids and leave 150. A failed
                    // delete is only logged, so the same events come back on the next call.
                    if (array.length() < MAX_QUEUE_SIZE) {
                        db.delete(EVENT_TABLE_NAME, null, null);
                    } else {
                        db.delete(EVENT_TABLE_NAME, "_id<= ?", new String[]{String.valueOf(maxId)});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return array;
        }
    }

    /**
     * Stores a new show count for one share video; it returns silently when no row matches or the
     * update fails, and it does not take the instance lock.
     */
    public void updateShareVideoShowCount(int id, int showCount) {
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SHOW_COUNT, showCount);
            db.update(SHARE_VIDEO_TABLE_NAME,
                    values,
                    COL_SHARE_VIDEO_ID + " =?",
                    new String[]{String.valueOf(id)}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current time as this announcement's show time; replace() on the announce_id key
     * overwrites the earlier time for a repeated id. Errors are logged only when Logger.isDebug()
     * is true.
     */
    public synchronized void insertAnnounce(Announce announce) {
        if (db == null || !db.isOpen()) {
            Logger.error(TAG, "db not establish and open");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_ANNOUNCE_ID, announce.id);
            values.put(COL_SHOW_TIME, System.currentTimeMillis());
            db.replace(ANNOUNCE_TABLE_NAME, null, values);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        }
    }

    /**
     * Trims the table to its cap before writing, so right after this call it can hold one row more
     * than MAX_EVENT_TABLE_SIZE. A repeated id replaces the earlier row and refreshes cur_time.
     */
    public synchronized void insertDownloadEvent(ReportParams reportParams) {
        if (db == null || !db.isOpen()) {
            Logger.error(TAG, "db not establish and open");
            return;
        }
        trimEvents();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_ID, reportParams.id);
            values.put(COL_REC_ID, reportParams.recId);
            values.put("game_id", reportParams.gameId);
            values.put(COL_POSITION, reportParams.position);
            values.put(COL_NOTICE_ID, reportParams.noticeId);
            values.put(COL_PACKAGE_NAME, reportParams.packageName);
            values.put(COL_CUR_TIME, System.currentTimeMillis());
            db.replace(DOWNLOAD_EVENT_NAME, null, values);
        } catch (Exception e) {
            Logger.log("BaseDBHelper", "insertAnnounce: " + e.getMessage());
        }
    }

    /**
     * Swaps the whole cross_promotion table for the list in one transaction; any exception,
     * including a null list, skips setTransactionSuccessful, so endTransaction rolls back and the
     * old rows remain. video_local_path is not written, so new rows hold NULL there until
     * updateVideoDownload sets it.
     */
    public synchronized void replaceCrossPromotions(List<Recommendation> list) {
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.delete(CROSS_PROMOTION_TABLE_NAME, null, null);
            // One ContentValues is reused for all items; each pass overwrites every key, so no
            // value carries over from the previous item.
            ContentValues values = new ContentValues();
            for (Recommendation item : list) {
                values.put(COL_REC_ID, item.getRecId());
                values.put(COL_APP_ID, item.getAppId());
                values.put(COL_DOWNLOAD_URL, item.getDownloadUrl());
                values.put(COL_VIDEO_URL, item.getVideoUrl());
                values.put(COL_PKG_NAME, item.getPkgName());
                values.put(COL_TITLE, item.getTitle());
                values.put(COL_GAME_NAME, item.getGameName());
                values.put(COL_START_DOWNLOAD, item.getStartDownload());
                values.put(COL_VIDEO_DOWNLOAD, item.isVideoDownload());
                values.put(COL_GAME_ID, item.getGameId());
                values.put(COL_SHOW_COUNT, item.getShowCount());
                values.put(COL_BTN_BACKGROUND_COLOR, item.getButtonBackgroundColor());
                values.put(COL_BTN_TEXT, item.getButtonText());
                values.put(COL_BTN_TEXT_COLOR, item.getButtonTextColor());
                db.replace(CROSS_PROMOTION_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the share-video list in one transaction, keeping each surviving id's show count and
     * deleting ids no longer listed. Example: stored counts {5:3, 7:1} and incoming ids 7 and 9
     * write 7 with count 1 and 9 with count 0, then delete 5.
     */
    public void replaceShareVideos(List<VideoShareModel.ShareVideoItem> list) {
        if (db == null || list == null) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // If this read fails the map is empty, so every incoming video starts at count 0 and
            // no old row is deleted.
            SparseIntArray shareVideos = loadShareVideoCounts();
            for (VideoShareModel.ShareVideoItem item : list) {
                values.put(COL_SHARE_VIDEO_ID, item.id);
                values.put(COL_SHARE_VIDEO_URL, item.videoUrl);
                values.put(COL_SHARE_COVER_IMAGE, item.coverImage);
                // SparseIntArray.get yields 0 for an id not stored yet; removing the key
                // afterwards leaves only ids missing from the new list.
                values.put(COL_SHOW_COUNT, shareVideos.get(item.id));
                shareVideos.delete(item.id);
                db.replace(SHARE_VIDEO_TABLE_NAME, null, values);
            }
            // The remaining keys are videos absent from the new list; they are copied out so the
            // DELETE can name them.
            int count = shareVideos.size();
            int[] keys = new int[count];
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    keys[i] = shareVideos.keyAt(i);
                }
            }
            if (count > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("DELETE FROM ");
                stringBuilder.append(SHARE_VIDEO_TABLE_NAME);
                stringBuilder.append(" WHERE ");
                stringBuilder.append(COL_SHARE_VIDEO_ID);
                stringBuilder.append(" in ");
                stringBuilder.append('(');
                // Ids are ints from the map, so they go straight into the IN list, for example
                // (5,12).
                for (int i = 0; i < count; i++) {
                    stringBuilder.append(i > 0 ? "," : "").append(keys[i]);
                }
                stringBuilder.append(')');
                if (Logger.isDebug()) {
                    Log.e(TAG, "insertShareVideo: delete " + stringBuilder.toString());
                }
                db.execSQL(stringBuilder.toString());
            }
            // Marking success only after the delete keeps the replacements and the deletions
            // all-or-nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates the schema on first open and migrates older files; the outer constructor triggers
     * one of these through getWritableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates four tables; share_video is created separately, in onCreate and in the upgrade
         * steps.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_EVENT_SQL);
            db.execSQL(CREATE_TABLE_CROSS_PROMOTION_SQL);
            db.execSQL(CREATE_TABLE_ANNOUNCE_SQL);
            db.execSQL(CREATE_TABLE_DOWNLOAD_EVENT_SQL);
        }

        /**
         * Drops the legacy and current tables alike; share_video is not among them.
         */
        private void dropTables(SQLiteDatabase db) {
            if (db == null) {
                return;
            }
            db.execSQL(DROP_TABLE_GAME_PERIOD_SQL);
            db.execSQL(DROP_TABLE_MISC_LOG_SQL);
            db.execSQL(DROP_TABLE_MON_LOG_SQL);
            db.execSQL(DROP_TABLE_PAGE_SQL);
            db.execSQL(DROP_TABLE_SESSION_SQL);
            db.execSQL(DROP_TABLE_QUEUE_SQL);
            db.execSQL(DROP_TABLE_CROSS_PROMOTION_SQL);
            db.execSQL(DROP_TABLE_DOWNLOAD_EVENT_SQL);
            db.execSQL(DROP_TABLE_EVENT_SQL);
            db.execSQL(DROP_TABLE_ANNOUNCE_SQL);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failure is only logged, so the remaining tables stay uncreated while the open
            // still succeeds and the version is recorded.
            try {
                createTables(db);
                db.execSQL(CREATE_TABLE_SHARE_VIDEO);
            } catch (Exception e) {
                Logger.log(TAG, "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.isDebug()) {
                Log.e(TAG, "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            }
            // Steps are chosen from the stored version: 1 falls through into 2, 3 only adds
            // share_video, and any other value resets the tables through dropTables and
            // createTables.
            switch (oldVersion) {
                case 1:
                    // The first failing statement skips the rest of this block, and the error is
                    // only logged before moving on to version 2's steps.
                    try {
                        db.execSQL(CREATE_TABLE_CROSS_PROMOTION_SQL);
                        db.execSQL(CREATE_TABLE_ANNOUNCE_SQL);
                        db.execSQL(CREATE_TABLE_DOWNLOAD_EVENT_SQL);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // fall through
                case 2:
                    // Each drop uses IF EXISTS, so it does not fail on a file that never had the
                    // table.
                    db.execSQL(DROP_TABLE_GAME_PERIOD_SQL);
                    db.execSQL(DROP_TABLE_MISC_LOG_SQL);
                    db.execSQL(DROP_TABLE_MON_LOG_SQL);
                    db.execSQL(DROP_TABLE_PAGE_SQL);
                    db.execSQL(DROP_TABLE_SESSION_SQL);
                    db.execSQL(DROP_TABLE_QUEUE_SQL);
                    try {
                        // A table that case 1 just created has these columns already.
                        db.execSQL("alter table cross_promotion add column " + COL_BTN_BACKGROUND_COLOR + " VARCHAR");
                        db.execSQL("alter table cross_promotion add column " + COL_BTN_TEXT + " VARCHAR");
                        db.execSQL("alter table cross_promotion add column " + COL_BTN_TEXT_COLOR + " VARCHAR");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // share_video first appears for files coming from version 1 or 2 at this step.
                    db.execSQL(CREATE_TABLE_SHARE_VIDEO);
                    break;
                case 3:
                    // From version 3 only the share_video table is added.
                    db.execSQL(CREATE_TABLE_SHARE_VIDEO);
                    break;
                // unsupported old version
                default:
                    // For any other stored version the tables are rebuilt from scratch, losing
                    // their rows.
                    dropTables(db);
                    createTables(db);
                    break;
            }

        }
    }
}
