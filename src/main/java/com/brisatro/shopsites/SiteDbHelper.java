/*
 * SQLite helper for the "ShopSites.db" database at schema version 2. A fresh install creates six
 * tables, four of which (table_b2c, table_TAOBAO, table_TMALL, table_FAVOR) share one shop column
 * layout with a favor flag and seller scores. The other two hold coupon-like records (table_yhq)
 * and item records (table_item). An upgrade from version 1 to 2 adds only table_yhq and
 * table_item.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SiteDbHelper extends SQLiteOpenHelper {
  SiteDbHelper(Context context) {
    super(context, "ShopSites.db", null, 2);
  }

  /**
   * Static so it can run on any open database without a helper instance. Its statement is the same
   * one onCreate and onUpgrade use for table_item, so a column change must be made in all three
   * places.
   */
  public static void createItemTable(SQLiteDatabase database) {
    database.execSQL("CREATE TABLE table_item (_id INTEGER PRIMARY KEY AUTOINCREMENT ,numid INTEGER ,trackid TEXT ,oldprice TEXT ,price TEXT ,coin TEXT ,buyurl TEXT ,picurl TEXT ,title TEXT ,imgfile TEXT ,tbkgot INTEGER ,browsetime INTEGER );");
  }

  @Override
  public final void onCreate(SQLiteDatabase database) {
    database.execSQL("CREATE TABLE table_yhq (_id INTEGER PRIMARY KEY AUTOINCREMENT ,score1 INTEGER ,score2 INTEGER ,desc TEXT ,validdate TEXT ,validday INTEGER ,shoptitle TEXT ,sellerid INTEGER ,activityid INTEGER ,sellernick TEXT ,shoptype TEXT ,shopurl TEXT );");
    database.execSQL("CREATE TABLE table_item (_id INTEGER PRIMARY KEY AUTOINCREMENT ,numid INTEGER ,trackid TEXT ,oldprice TEXT ,price TEXT ,coin TEXT ,buyurl TEXT ,picurl TEXT ,title TEXT ,imgfile TEXT ,tbkgot INTEGER ,browsetime INTEGER );");
    // The three source lists and the favourites use identical columns, so one row layout can be
    // read the same way from any of them.
    database.execSQL("CREATE TABLE table_b2c (_id INTEGER PRIMARY KEY AUTOINCREMENT ,shopid INTEGER ,sortindex INTEGER ,name TEXT ,url TEXT ,murl TEXT ,type TEXT ,desc TEXT ,favor INTEGER ,sid INTEGER ,iscore TEXT ,sscore TEXT ,dscore TEXT ,seller_nick TEXT ,seller_credit TEXT ,istmall INTEGER );");
    database.execSQL("CREATE TABLE table_TAOBAO (_id INTEGER PRIMARY KEY AUTOINCREMENT ,shopid INTEGER ,sortindex INTEGER ,name TEXT ,url TEXT ,murl TEXT ,type TEXT ,desc TEXT ,favor INTEGER ,sid INTEGER ,iscore TEXT ,sscore TEXT ,dscore TEXT ,seller_nick TEXT ,seller_credit TEXT ,istmall INTEGER );");
    database.execSQL("CREATE TABLE table_TMALL (_id INTEGER PRIMARY KEY AUTOINCREMENT ,shopid INTEGER ,sortindex INTEGER ,name TEXT ,url TEXT ,murl TEXT ,type TEXT ,desc TEXT ,favor INTEGER ,sid INTEGER ,iscore TEXT ,sscore TEXT ,dscore TEXT ,seller_nick TEXT ,seller_credit TEXT ,istmall INTEGER );");
    database.execSQL("CREATE TABLE table_FAVOR (_id INTEGER PRIMARY KEY AUTOINCREMENT ,shopid INTEGER ,sortindex INTEGER ,name TEXT ,url TEXT ,murl TEXT ,type TEXT ,desc TEXT ,favor INTEGER ,sid INTEGER ,iscore TEXT ,sscore TEXT ,dscore TEXT ,seller_nick TEXT ,seller_credit TEXT ,istmall INTEGER );");
  }

  @Override
  public final void onOpen(SQLiteDatabase database) {
    super.onOpen(database);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Only the exact 1→2 step is handled, and the four shop tables are left as they are. Any other
    // version pair runs no SQL here.
    if(oldVersion == 1 && newVersion == 2) {
      database.execSQL("CREATE TABLE table_yhq (_id INTEGER PRIMARY KEY AUTOINCREMENT ,score1 INTEGER ,score2 INTEGER ,desc TEXT ,validdate TEXT ,validday INTEGER ,shoptitle TEXT ,sellerid INTEGER ,activityid INTEGER ,sellernick TEXT ,shoptype TEXT ,shopurl TEXT );");
      database.execSQL("CREATE TABLE table_item (_id INTEGER PRIMARY KEY AUTOINCREMENT ,numid INTEGER ,trackid TEXT ,oldprice TEXT ,price TEXT ,coin TEXT ,buyurl TEXT ,picurl TEXT ,title TEXT ,imgfile TEXT ,tbkgot INTEGER ,browsetime INTEGER );");
    }

  }
}
