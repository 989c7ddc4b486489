package com.elbelia.app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DeliveryDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "delivery_routes.db"
        /**
         * Raising this value runs onUpgrade. From 10 on, upgrades add what each version brings and
         * keep the data; older installs have routes and stops recreated.
         * 11: routes.start_point_id/end_point_id/sync_base_*, pin_corrections, ids for rows that
         * were saved without one.
         */
        private const val DATABASE_VERSION = 11
    }

    /**
     * Also runs from onUpgrade, so every statement must tolerate tables that already exist.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
           CREATE TABLE IF NOT EXISTS routes (
        id TEXT PRIMARY KEY,
        name TEXT NOT NULL,
        date TEXT NOT NULL,
        color TEXT NOT NULL,
        status TEXT DEFAULT 'active',
        created_at TEXT DEFAULT CURRENT_TIMESTAMP,
        is_optimized INTEGER DEFAULT 0,
        polyline_data TEXT,
        last_selected_stop_id TEXT,
        map_zoom REAL DEFAULT 15.0,
        server_route_id TEXT,
        start_point_id TEXT,
        end_point_id TEXT,
        sync_base_version INTEGER DEFAULT 0,
        sync_base_updated_at INTEGER DEFAULT 0
            )
        """)

        // optimized_order stays NULL until optimization, and loaders then fall back to
        // stop_number. SQLite enforces the route_id reference only when foreign keys are enabled.
        db.execSQL("""
             CREATE TABLE IF NOT EXISTS stops (
        id TEXT PRIMARY KEY,
        route_id TEXT NOT NULL,
        stop_number INTEGER NOT NULL,
        stop_id TEXT,
        sequence TEXT,
        zipcode TEXT,
        address TEXT,
        complement TEXT,
        neighborhood TEXT,
        latitude REAL NOT NULL,
        longitude REAL NOT NULL,
        status TEXT DEFAULT 'pending',
        delivered_at TEXT,
        is_commerce INTEGER DEFAULT 0,
        optimized_order INTEGER,
        color TEXT,
        FOREIGN KEY (route_id) REFERENCES routes (id)
            )
        """)


        // Tabela de KM rodado por dia
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS daily_km (
                date TEXT PRIMARY KEY,
                meters_traveled REAL DEFAULT 0.0
            )
        """)

        // Tabela de anotações de endereço — persiste independente de rotas
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS address_annotations (
                id TEXT PRIMARY KEY,
                address TEXT NOT NULL,
                lat_corrected REAL,
                lng_corrected REAL,
                attention_text TEXT,
                country TEXT NOT NULL,
                state TEXT NOT NULL,
                city TEXT NOT NULL,
                synced INTEGER DEFAULT 0,
                server_updated_at TEXT DEFAULT ''
            )
        """)

        // Correções de pin (posição antiga → nova), aplicadas às paradas de novas rotas
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS pin_corrections (
                id TEXT PRIMARY KEY,
                lat_old REAL NOT NULL,
                lng_old REAL NOT NULL,
                lat_new REAL NOT NULL,
                lng_new REAL NOT NULL,
                country TEXT NOT NULL,
                state TEXT NOT NULL,
                city TEXT NOT NULL,
                synced INTEGER DEFAULT 0
            )
        """)

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS user_destinations (
                id TEXT PRIMARY KEY,
                label TEXT NOT NULL,
                address TEXT NOT NULL,
                lat REAL NOT NULL,
                lng REAL NOT NULL
            )
        """)

        // Local de partida
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS start_location (
                id INTEGER PRIMARY KEY,
                lat REAL,
                lng REAL
            )
        """)

        println("✅ Tabelas criadas com sucesso")
    }

    /**
     * Before version 10, routes and stops are recreated. From 10 on, each step adds its columns
     * and fixes in place; onCreate then adds any new table (CREATE TABLE IF NOT EXISTS).
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 10) {
            // stops is dropped before routes because its route_id references routes.
            db.execSQL("DROP TABLE IF EXISTS stops")
            db.execSQL("DROP TABLE IF EXISTS routes")
            onCreate(db)
            println("✅ onUpgrade v$newVersion: routes e stops recriadas")
            return
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE routes ADD COLUMN start_point_id TEXT")
            db.execSQL("ALTER TABLE routes ADD COLUMN end_point_id TEXT")
            db.execSQL("ALTER TABLE routes ADD COLUMN sync_base_version INTEGER DEFAULT 0")
            db.execSQL("ALTER TABLE routes ADD COLUMN sync_base_updated_at INTEGER DEFAULT 0")
            // Rows saved without an id get one, so they can be updated and deleted again.
            db.execSQL("UPDATE stops SET id = lower(hex(randomblob(16))) WHERE id IS NULL OR id = ''")
            db.execSQL("UPDATE user_destinations SET id = CAST(rowid AS TEXT) WHERE id IS NULL")
        }
        onCreate(db)
        println("✅ onUpgrade v$oldVersion → v$newVersion")
    }
}
