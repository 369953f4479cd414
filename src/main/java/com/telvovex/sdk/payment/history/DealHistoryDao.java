/*
 * Persists coin deal log entries in a local SQLite table and reads them back per user, either a
 * page at a time ordered by creation time or as the single entry with the highest server id. Every
 * method first runs the idempotent create statement, so no separate setup call is needed before
 * the first save or read. Writes map each entity field to a column and replace rows that share the
 * (uid, serverId) key. Reads rebuild entities column by column, turning the stored millisecond
 * time back into a Timestamp. The database is opened for each call and closed in a finally block.
 */
package com.telvovex.sdk.payment.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.database.DatabaseConfig;
import com.telvovex.sdk.common.database.DatabaseHelper;
import com.nox.client.entity.KSDealLogEntity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the coin deal log in the "history" table (created on first use); each method opens the
 * database and closes it again before returning.
 */
public class DealHistoryDao extends DatabaseHelper {
    /**
     * CREATE_TABLE hard-codes the name history, so this argument and that statement must change
     * together.
     */
    public DealHistoryDao(BaseContext context, DatabaseConfig databaseConfig) {
        super(context, databaseConfig, "history");
    }

    /**
     * The "history" table; one row per server deal (uid, serverId).
     */
    static final String CREATE_TABLE = "create table if not exists history (serverId integer, uid text, changeCoin integer, "
            + "orderId text, dealType integer, note text, appId text, createTime integer, rechargeMoney integer, "
            + "appName text, rechargeType integer, rechargeTypeName text, primary key (uid, serverId))";

    /**
     * Stores the server's deal logs, replacing rows already saved for the same uid and serverId, in
     * one transaction. Returns false if any row fails; nothing is then kept.
     */
    public boolean saveDealLogs(List<DealLogItem> items) {
        SQLiteDatabase db = null;
        boolean saved = false;
        try {
            db = openHelper.getWritableDatabase();
            // Runs before the transaction so the table exists on first use; the if-not-exists
            // clause makes it a no-op afterwards.
            db.execSQL(CREATE_TABLE);
            db.beginTransaction();
            try {
                // An empty list commits nothing and still returns true; a null list or null entry
                // throws, is caught below, and gives false.
                for (DealLogItem item : items) {
                    KSDealLogEntity e = item.getEntity();
                    ContentValues values = new ContentValues();
                    values.put("serverId", e.getId());
                    values.put("uid", e.getUid());
                    values.put("changeCoin", e.getChangeCoin());
                    values.put("orderId", e.getOrderId());
                    values.put("dealType", e.getDealType());
                    values.put("note", e.getNote());
                    values.put("appId", e.getAppId());
                    // A missing time is stored as 0, which the read methods later turn into a
                    // Timestamp at the epoch rather than null.
                    values.put("createTime", e.getCreateTime() != null ? e.getCreateTime().getTime() : 0L);
                    values.put("rechargeMoney", e.getRechargeMoney());
                    values.put("appName", e.getAppName());
                    values.put("rechargeType", e.getRechargeType());
                    values.put("rechargeTypeName", e.getRechargeTypeName());
                    // With CONFLICT_REPLACE, a row whose (uid, serverId) pair already exists is
                    // deleted and rewritten, so saving the same server deal twice leaves one row;
                    // -1 signals an insert error.
                    if (db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                        // Returning here skips setTransactionSuccessful, so the endTransaction in
                        // the finally block rolls back rows inserted earlier in this call, and
                        // saved stays false.
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                saved = true;
            } finally {
                // Commits only if the transaction was marked successful above; otherwise every
                // insert from this call is undone.
                db.endTransaction();
            }
        } catch (Exception e) {
            saved = false;
        } finally {
            // Errors while closing are swallowed so they cannot change the result already decided.
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return saved;
    }

    /**
     * 分页交易记录，交易历史按照时间倒叙查询
     * @param page 从1开始
     */
    public DealListQuery queryPage(String uid, int page, int size) {
        DealListQuery dealLogEntityList = new DealListQuery();
        // Opened outside the try, so a failure to open the database reaches the caller as an
        // exception instead of a null result.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = null;
        Cursor countCursor = null;
        // Builds SQLite's offset,count limit: page 3 with size 10 gives 20,10, the rows 21 to 30;
        // a negative page is treated as offset 0; a page or size of 0 means no limit, so the whole
        // history is returned.
        String limit = (page==0 || size==0) ? null : (page>0?(page-1)*size:0) + "," + size;
        try {
            db.execSQL(CREATE_TABLE);
            // Newest createTime first, so page 1 holds the most recent deals for this uid.
            cursor = db.query(getTableName(), null,
                    "uid=?", new String[]{uid+""},
                    null, null,
                    "createTime desc",
                    limit);
            List<KSDealLogEntity> dealLogEntities = new ArrayList<KSDealLogEntity>();
            while (cursor.moveToNext()) {
                int id  = cursor.getInt(cursor.getColumnIndex("serverId"));
                long changeCoin  = cursor.getLong(cursor.getColumnIndex("changeCoin"));
                String orderId =  cursor.getString(cursor.getColumnIndex("orderId"));
                Integer dealType  = cursor.getInt(cursor.getColumnIndex("dealType"));
                String note =  cursor.getString(cursor.getColumnIndex("note"));
                String appId =  cursor.getString(cursor.getColumnIndex("appId"));
                long createTime =  cursor.getLong(cursor.getColumnIndex("createTime"));
                long rechargeMoney  = cursor.getLong(cursor.getColumnIndex("rechargeMoney"));
                String appName =  cursor.getString(cursor.getColumnIndex("appName"));
                int rechargeType  = cursor.getInt(cursor.getColumnIndex("rechargeType"));
                String rechargeTypeName =  cursor.getString(cursor.getColumnIndex("rechargeTypeName"));


                KSDealLogEntity dealLogEntity = new KSDealLogEntity();
                dealLogEntity.setId(id);
                // The uid comes from the argument rather than the column, which holds the same
                // value because of the filter.
                dealLogEntity.setUid(uid);
                dealLogEntity.setChangeCoin(changeCoin);
                dealLogEntity.setOrderId(orderId);
                dealLogEntity.setDealType(dealType);
                dealLogEntity.setNote(note);
                dealLogEntity.setAppId(appId);
                // createTime is stored as epoch milliseconds, so it converts straight back to a
                // Timestamp.
                dealLogEntity.setCreateTime(new Timestamp(createTime));
                dealLogEntity.setRechargeMoney(rechargeMoney);
                dealLogEntity.setAppName(appName);
                dealLogEntity.setRechargeType(rechargeType);
                dealLogEntity.setRechargeTypeName(rechargeTypeName);
                dealLogEntities.add(dealLogEntity);
            }
            dealLogEntityList.setDealLogs(dealLogEntities);
            dealLogEntityList.setPage(page);
            dealLogEntityList.setPageSize(size);

            // The total count is filled in only for paged queries; without a limit it is left
            // unset, and the list size already covers every row.
            if (limit!=null) {
                // Counts all of the user's rows regardless of the limit, so a caller can derive
                // the page count, e.g. 25 rows at size 10 makes three pages.
                countCursor = db.rawQuery("select count(*) from " + getTableName() + " where uid=?", new String[]{uid});
                if (countCursor.moveToFirst()) {
                    long count = countCursor.getLong(0);
                    dealLogEntityList.setTotalCount(Long.valueOf(count).intValue());
                }
            }

        } catch (Exception e) {
            // a failed read gives null, so the caller can tell it from an empty history
            dealLogEntityList = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (countCursor!=null) {
                    countCursor.close();
                }
                db.close();
            } catch (Exception e) {
            }
        }
        // null on failure
        return dealLogEntityList;
    }

    /**
     * 查询最近的一条交易记录
     */
    public KSDealLogEntity queryLatestDeal(String uid) {

        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = null;
        KSDealLogEntity dealLogEntity = new KSDealLogEntity();
        try {
            db.execSQL(CREATE_TABLE);
            // Sorted by serverId rather than createTime, so the latest deal here is the one with
            // the highest server id; 0,1 keeps only that first row.
            cursor = db.query(getTableName(), null,
                    "uid=?", new String[]{uid+""},
                    null, null,
                    "serverId desc",
                    "0,1");
            if (cursor.moveToFirst()) {
                int id  = cursor.getInt(cursor.getColumnIndex("serverId"));
                long changeCoin  = cursor.getLong(cursor.getColumnIndex("changeCoin"));
                String orderId =  cursor.getString(cursor.getColumnIndex("orderId"));
                Integer dealType  = cursor.getInt(cursor.getColumnIndex("dealType"));
                String note =  cursor.getString(cursor.getColumnIndex("note"));
                String appId =  cursor.getString(cursor.getColumnIndex("appId"));
                long createTime =  cursor.getLong(cursor.getColumnIndex("createTime"));
                long rechargeMoney  = cursor.getLong(cursor.getColumnIndex("rechargeMoney"));
                String appName =  cursor.getString(cursor.getColumnIndex("appName"));
                int rechargeType  = cursor.getInt(cursor.getColumnIndex("rechargeType"));
                String rechargeTypeName =  cursor.getString(cursor.getColumnIndex("rechargeTypeName"));


                dealLogEntity.setId(id);
                // As in queryPage, uid is taken from the argument rather than read from the row.
                dealLogEntity.setUid(uid);
                dealLogEntity.setChangeCoin(changeCoin);
                dealLogEntity.setOrderId(orderId);
                dealLogEntity.setDealType(dealType);
                dealLogEntity.setNote(note);
                dealLogEntity.setAppId(appId);
                dealLogEntity.setCreateTime(new Timestamp(createTime));
                dealLogEntity.setRechargeMoney(rechargeMoney);
                dealLogEntity.setAppName(appName);
                dealLogEntity.setRechargeType(rechargeType);
                dealLogEntity.setRechargeTypeName(rechargeTypeName);
            }

        } catch (Exception e) {
            dealLogEntity = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e) {
            }
        }
        // With no matching row an empty entity is returned; on failure null.
        return dealLogEntity;
    }
}
