package db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.jaldevex.install.data.CommentLikeData
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.downloaddata
import executor.AppExecutors
import java.util.function.Consumer

/**
 * The app's local store: the comments the user has liked, the download tasks, the downloaded
 * emulator games and the final address each download link led to.
 */
class CommentLikeDao private constructor(context: Context) :
    SQLiteOpenHelper(context, "installer.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // No unique key here: inserting the same like twice stores two rows.
        db.execSQL("CREATE TABLE comment_like (id INTEGER PRIMARY KEY AUTOINCREMENT, game_id TEXT, comment_id TEXT)")
        // One row per download link; the whole task is kept as Gson JSON in data.
        db.execSQL("CREATE TABLE download_task (url TEXT PRIMARY KEY, data TEXT)")
        db.execSQL("CREATE TABLE emulator_game (id TEXT PRIMARY KEY, data TEXT)")
        db.execSQL("CREATE TABLE connect_url (task_url TEXT PRIMARY KEY, current_url TEXT)")
    }

    /**
     * At version 1 there is nothing to migrate; a higher version with this empty body keeps the
     * old tables unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(like: CommentLikeData) {
        writableDatabase.insert("comment_like", null, ContentValues().apply {
            put("game_id", like.gameId)
            put("comment_id", like.commentId)
        })
    }

    fun queryAll(): List<CommentLikeData> {
        return readableDatabase.rawQuery("SELECT id, game_id, comment_id FROM comment_like", null).use {
            val likes = ArrayList<CommentLikeData>()
            while (it.moveToNext()) likes.add(CommentLikeData(it.getInt(0), it.getString(1), it.getString(2)))
            likes
        }
    }

    /**
     * Reads every stored task on the disk thread and hands them, in the order they were added, to
     * the callback on that thread.
     */
    fun loadAll(callback: Consumer<List<downloaddata>>) {
        AppExecutors.getInstance().diskIO().execute {
            // rowid follows insertion, which gives the order the tasks were added.
            val tasks = readableDatabase.rawQuery("SELECT data FROM download_task ORDER BY rowid", null).use {
                val list = ArrayList<downloaddata>()
                while (it.moveToNext()) list.add(gson.fromJson(it.getString(0), downloaddata::class.java))
                list
            }
            // The callback runs on the disk thread, so any view work has to be posted to the main
            // thread.
            callback.accept(tasks)
        }
    }

    fun insert(task: downloaddata) {
        // A task with the same downurl is replaced.
        writableDatabase.insertWithOnConflict("download_task", null, ContentValues().apply {
            put("url", task.downurl)
            put("data", gson.toJson(task))
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun update(task: downloaddata) {
        val values = ContentValues().apply { put("data", gson.toJson(task)) }
        // Changes nothing when no row has this url; it never inserts.
        writableDatabase.update("download_task", values, "url = ?", arrayOf(task.downurl))
    }

    fun delete(url: String) {
        writableDatabase.delete("download_task", "url = ?", arrayOf(url))
    }

    /**
     * Keeps a finished emulator download as one of "my emulator games".
     */
    fun saveEmulatorTask(task: downloaddata) {
        // A missing image or name is stored as an empty string.
        val game = EmulatorGameItemData(
            task.gameid, task.img ?: "", task.name ?: "", task.type, task.realFileLength,
            task.downurl, null, task.filepath
        )
        // One game per id; saving it again overwrites the stored one.
        writableDatabase.insertWithOnConflict("emulator_game", null, ContentValues().apply {
            put("id", game.id)
            put("data", gson.toJson(game))
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun allGames(): List<EmulatorGameItemData> {
        return readableDatabase.rawQuery("SELECT data FROM emulator_game ORDER BY rowid", null).use {
            val games = ArrayList<EmulatorGameItemData>()
            while (it.moveToNext()) games.add(gson.fromJson(it.getString(0), EmulatorGameItemData::class.java))
            games
        }
    }

    fun deleteGame(id: String) {
        writableDatabase.delete("emulator_game", "id = ?", arrayOf(id))
    }

    /**
     * The address a download link last led to, or null when it has not been followed yet.
     */
    fun connectUrl(taskUrl: String): String? {
        return readableDatabase.rawQuery(
            "SELECT current_url FROM connect_url WHERE task_url = ?", arrayOf(taskUrl)
        ).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /**
     * Remembers where a download link led, so a resumed download asks that address for its ranges.
     */
    fun saveConnectUrl(taskUrl: String, currentUrl: String?) {
        writableDatabase.insertWithOnConflict("connect_url", null, ContentValues().apply {
            put("task_url", taskUrl)
            // A null currentUrl is stored as NULL and read back as null, the same as no row.
            put("current_url", currentUrl)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        /**
         * getInstance before init throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: CommentLikeDao

        /**
         * Called once by the application before anything reads the store.
         */
        @JvmStatic
        fun init(context: Context) {
            instance = CommentLikeDao(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): CommentLikeDao = instance
    }
}
