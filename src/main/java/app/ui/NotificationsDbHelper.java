/*
 * Creates and versions the SQLite file notifications.db at schema version 4. The file holds one
 * notifications table and a multi-column index. The table has columns for package, app name,
 * several texts, generic text, integer and blob slots, icon, color and date. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade or onDowngrade when the stored version differs from
 * 4.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotificationsDbHelper extends SQLiteOpenHelper {
    public NotificationsDbHelper(final Context context) {
        super(context, "notifications.db", null, 4);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        String CREATE_TABLE = "CREATE TABLE notifications (_id INTEGER PRIMARY KEY";
        CREATE_TABLE += ",package TEXT";
        CREATE_TABLE += ",appname TEXT";
        CREATE_TABLE += ",title TEXT";
        CREATE_TABLE += ",bigtext TEXT";
        CREATE_TABLE += ",text TEXT";
        CREATE_TABLE += ",subtext TEXT";
        CREATE_TABLE += ",textdata1 TEXT";
        CREATE_TABLE += ",textdata2 TEXT";
        CREATE_TABLE += ",textdata3 TEXT";
        CREATE_TABLE += ",textdata4 TEXT";
        CREATE_TABLE += ",textdata5 TEXT";
        // longdata1 starts at 0, and the history handlers here only ever write 0 or 1 into it.
        CREATE_TABLE += ",longdata1 INT(10) DEFAULT 0";
        CREATE_TABLE += ",longdata2 INT(10)";
        CREATE_TABLE += ",longdata3 INT(10)";
        CREATE_TABLE += ",longdata4 INT(10)";
        CREATE_TABLE += ",longdata5 INT(10)";
        CREATE_TABLE += ",blobdata1 BLOB";
        CREATE_TABLE += ",blobdata2 BLOB";
        CREATE_TABLE += ",blobdata3 BLOB";
        CREATE_TABLE += ",blobdata4 BLOB";
        CREATE_TABLE += ",blobdata5 BLOB";
        CREATE_TABLE += ",icon BLOB";
        CREATE_TABLE += ",color INT(10)";
        CREATE_TABLE += ",date INT(32)";
        CREATE_TABLE += ",infotext TEXT)";
        database.execSQL(CREATE_TABLE);
        // The index leads with package and date, the columns the history deletes filter on.
        String CREATE_INDEX = "CREATE INDEX notificationsindex ON notifications (package,date,bigtext,text,infotext,subtext)";
        database.execSQL(CREATE_INDEX);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, final int newVersion) {
        // Databases below version 4 keep their rows and only gain the index. Any other version
        // drops the table and recreates it empty, losing every stored notification.
        if (oldVersion < 4) {
            String CREATE_INDEX = "CREATE INDEX notificationsindex ON notifications (package,date,bigtext,text,infotext,subtext)";
            database.execSQL(CREATE_INDEX);
        } else {
            database.execSQL("DROP TABLE IF EXISTS notifications");
            onCreate(database);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // A downgrade only starts from a version above 4, so onUpgrade takes its recreate branch.
        // Its own DROP then finds no table, because this one already removed it.
        database.execSQL("DROP TABLE IF EXISTS notifications");
        onUpgrade(database, oldVersion, newVersion);
    }
}
