/*
 * Defines the SQLite table of address zones: an auto id plus twelve text columns, with an index on
 * postal_code. Every read in AddressDao goes through one query helper, which orders rows by id and
 * maps each one to an AddressTableItem in COLUMNS order. The keyword searches share one
 * seven-column LIKE clause. The file-level getter hands out one AddressDatabase per application
 * object and opens a new one only when ExpressApplication.instance() returns a different object.
 */
package com.velmebex.express.address_lib

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velmebex.core.app.ExpressApplication

/** The local address table (zones of the address library), kept in the app's database "address_lib.db". */
class AddressDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * Lazy, so every caller of addressDao on this helper shares one dao.
     */
    private val dao by lazy { AddressDao(this) }

    fun addressDao(): AddressDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMNS.joinToString(", ") { "$it TEXT" } + ")"
        )
        db.execSQL("CREATE INDEX idx_postal_code ON $TABLE (postal_code)")
    }

    /**
     * Any version change drops all zones and recreates the table empty; it stays empty until
     * replaceAll fills it again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    companion object {
        const val NAME = "address_lib.db"
        const val VERSION = 1
        const val TABLE = "address_table"
        /**
         * The cursor returns columns in this order, and AddressDao.item reads them by index, so
         * adding or moving a column means changing item to match.
         */
        val COLUMNS = listOf(
            "country_name", "country_code", "province_name", "province_code", "city_name", "city_code",
            "district_name", "district_code", "postal_code", "province_en_name", "city_en_name", "district_en_name"
        )
    }
}

/** Reads and writes the zones of the local address table. Keywords are matched in lower case. */
class AddressDao(private val helper: SQLiteOpenHelper) {

    /**
     * Seven conditions joined by OR, each lower(column) LIKE ?, so keywordArgs has to supply
     * exactly seven arguments; queryAddressRows lower-cases the keyword before passing it in.
     */
    private val keywordWhere = listOf("district_name", "city_name", "province_name", "postal_code",
        "district_en_name", "city_en_name", "province_en_name").joinToString(" OR ") { "lower($it) LIKE ?" }

    /**
     * Example: the keyword "bang" gives seven copies of "%bang%", which matches the keyword
     * anywhere inside any of the seven columns; a % or _ typed in the keyword also acts as a
     * wildcard.
     */
    private fun keywordArgs(keyWord: String): Array<String> = Array(7) { "%$keyWord%" }

    /** Replaces the whole table with the given zones. */
    fun replaceAll(items: List<AddressTableItem>) {
        val db = helper.writableDatabase
        // Everything runs in one transaction: if anything throws before setTransactionSuccessful,
        // endTransaction rolls back the delete too, and the old zones remain.
        db.beginTransaction()
        try {
            db.delete(AddressDatabase.TABLE, null, null)
            items.forEach { db.insert(AddressDatabase.TABLE, null, values(it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun count(): Int = helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM ${AddressDatabase.TABLE}", null)
        .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    fun countByKeyWord(keyWord: String): Int = helper.readableDatabase
        .rawQuery("SELECT COUNT(*) FROM ${AddressDatabase.TABLE} WHERE $keywordWhere", keywordArgs(keyWord))
        .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Example: size 20 and offset 40 give the limit "20 OFFSET 40", which is rows 41 to 60 in id
     * order.
     */
    fun queryPageItems(offset: Int, size: Int): List<AddressTableItem> =
        query(null, emptyArray(), "$size OFFSET $offset")

    fun queryByConditionPage(keyWord: String, offset: Int, size: Int): List<AddressTableItem> =
        query(keywordWhere, keywordArgs(keyWord), "$size OFFSET $offset")

    fun queryByKeyWord(keyWord: String): List<AddressTableItem> = query(keywordWhere, keywordArgs(keyWord), null)

    fun queryByPostalCode(postalCode: String?): List<AddressTableItem>? =
        postalCode?.let { query("postal_code = ?", arrayOf(it), null) }

    /** Zones of one district code. */
    fun queryByDistrictCode(districtCode: String): List<AddressTableItem> = query("district_code = ?", arrayOf(districtCode), null)

    /** Zones whose postal code starts with the given digits. */
    fun queryByPostalCodePrefix(prefix: String): List<AddressTableItem> = query("postal_code LIKE ?", arrayOf("$prefix%"), null)

    /**
     * Returns null rather than an empty list when either code is null; addressTableItems treats
     * both alike through isNullOrEmpty.
     */
    fun queryByCode(postalCode: String?, districtCode: String?): List<AddressTableItem>? {
        if (postalCode == null || districtCode == null) {
            return null
        }
        return query("postal_code = ? AND district_code = ?", arrayOf(postalCode, districtCode), null)
    }

    private fun query(where: String?, args: Array<String>, limit: String?): List<AddressTableItem> =
        helper.readableDatabase.query(
            AddressDatabase.TABLE, AddressDatabase.COLUMNS.toTypedArray(), where, args, null, null, "id", limit
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) item(cursor) else null }.toList() }

    /**
     * Indexes 0 to 11 follow COLUMNS; the nine required fields turn SQL NULL into an empty string,
     * while the three English names stay nullable.
     */
    private fun item(c: Cursor) = AddressTableItem(
        c.getString(0) ?: "", c.getString(1) ?: "", c.getString(2) ?: "", c.getString(3) ?: "",
        c.getString(4) ?: "", c.getString(5) ?: "", c.getString(6) ?: "", c.getString(7) ?: "",
        c.getString(8) ?: "", c.getString(9), c.getString(10), c.getString(11)
    )

    private fun values(item: AddressTableItem) = ContentValues().apply {
        put("country_name", item.country_name)
        put("country_code", item.country_code)
        put("province_name", item.province_name)
        put("province_code", item.province_code)
        put("city_name", item.city_name)
        put("city_code", item.city_code)
        put("district_name", item.district_name)
        put("district_code", item.district_code)
        put("postal_code", item.postal_code)
        put("province_en_name", item.province_en_name)
        put("city_en_name", item.city_en_name)
        put("district_en_name", item.district_en_name)
    }
}

private var openDatabase: AddressDatabase? = null
private var openFor: Context? = null

/** The app's local address table (one open database for the running application). */
val flashAppDatabaseAddress: AddressDatabase
    /**
     * Synchronized, so two threads cannot both open a helper for the same application.
     */
    @Synchronized get() {
        val app = ExpressApplication.instance()
        if (openFor !== app) {
            openDatabase = AddressDatabase(app)
            openFor = app
        }
        return openDatabase!!
    }
