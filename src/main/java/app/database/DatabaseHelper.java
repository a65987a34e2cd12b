/*
 * Opens the app's SQLite database at schema version 3. It creates five tables: license plates,
 * parking service providers, public transport service providers, tickets and parking tickets.
 * getReadableDatabase and getWritableDatabase only defer to SQLiteOpenHelper.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "melsavo.sqlite", null, 3);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database is first created, and again at the end of onUpgrade.
        db.execSQL("CREATE TABLE license_plate (id INTEGER PRIMARY KEY, plate TEXT, name TEXT);");
        db.execSQL("CREATE TABLE parking_service_provider (id INTEGER PRIMARY KEY, name TEXT, service_provider_id INTEGER, area_id INTEGER);");
        db.execSQL("CREATE TABLE public_transport_service_provider (id INTEGER PRIMARY KEY, name TEXT, service_provider_id INTEGER, area_id INTEGER);");
        db.execSQL("CREATE TABLE ticket (id INTEGER PRIMARY KEY, ticket_id TEXT, type INTEGER, name TEXT,service_provider TEXT, date TEXT, active BOOLEAN);");
        db.execSQL("CREATE TABLE parking_ticket (id INTEGER PRIMARY KEY, exp_date TEXT, area_id INTEGER, price INTEGER, duration INTEGER, license_plate TEXT, parking_plate TEXT, service_provider_id INTEGER);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all five tables whatever oldVersion is, so stored rows are lost and
        // onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS license_plate");
        db.execSQL("DROP TABLE IF EXISTS parking_service_provider");
        db.execSQL("DROP TABLE IF EXISTS public_transport_service_provider");
        db.execSQL("DROP TABLE IF EXISTS ticket");
        db.execSQL("DROP TABLE IF EXISTS parking_ticket");
        // Recreating here gives the same schema as a fresh install.
        onCreate(db);
    }
}
