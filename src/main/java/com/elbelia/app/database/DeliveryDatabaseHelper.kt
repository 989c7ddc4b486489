package com.elbelia.app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DeliveryDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "delivery_routes.db"
        /**
         * Raising this value runs onUpgrade, which deletes every route and stop.
         */
        private const val DATABASE_VERSION = 10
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
        server_route_id TEXT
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
     * Ignores oldVersion. The other tables survive an upgrade because of CREATE TABLE IF NOT
     * EXISTS, so column changes to them here never reach existing installs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // stops is dropped before routes because its route_id references routes.
        db.execSQL("DROP TABLE IF EXISTS stops")
        db.execSQL("DROP TABLE IF EXISTS routes")
        onCreate(db)
        println("✅ onUpgrade v$newVersion: routes e stops recriadas")
    }
}
