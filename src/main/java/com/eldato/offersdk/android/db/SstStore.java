/*
 * Single shared store over the SQLite database: it holds resumable download progress per url, a
 * queue of event records sent in batches, and a table of package names. init must run first; it
 * loads the schema scripts, creates the helper and opens a writable database. Every method except
 * deleteUpToId first checks that a context was given and the database is open, and otherwise does
 * nothing or returns its default (false, 0, an empty list or batch). Records are drained by
 * loadBatch followed by deleteUpToId with the batch's last id.
 */
package com.eldato.offersdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.DownloadInfo;
import com.eldato.offersdk.android.data.OfferBatch;
import com.eldato.offersdk.android.data.SstObject;
import com.eldato.offersdk.android.download.OfferClient;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.UptimeCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SstStore
{
    /**
     * Created eagerly; all callers share one context, helper and database.
     */
    private static SstStore instance = new SstStore();
    
    /**
     * Database file name, handed to DbHelper with dbVersion; raising the version makes the next
     * open run the upgrade script.
     */
    private static String dbName = "localsst";
    
    private static int dbVersion = 1;
    
    private static String sstTable = "eldato_sst";
    
    private static String installedAppTable = "installed_app";
    
    /**
     * Set by init even when schema loading fails, so a non-null context alone does not mean the
     * database is open; methods also check database.
     */
    private Context context;
    
    private DbHelper helper;
    
    private SQLiteDatabase database;
    
    private SstStore()
    {
        
    }
    
    public static SstStore getInstance()
    {
        return instance;
    }
    
    /**
     * Safe to call again: the helper is created once and the database reopened only if closed. If
     * load throws, the error is printed and helper and database stay as they were, so on a first
     * call every method becomes a no-op.
     */
    public void init(Context context)
    {
        this.context = context;
        try
        {
            SchemaLoader.getInstance().load();
            if (helper == null)
            {
                helper = new DbHelper(context, dbName, null, dbVersion);
            }
            if (database == null || !database.isOpen())
            {
                // Opening the database is what makes DbHelper run the create script on first
                // creation or the upgrade script on a version change.
                database = helper.getWritableDatabase();
            }
        }
        catch (DbInitException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Each DownloadInfo becomes one row; its file path is stored in the url column, which the
     * other download methods match on.
     */
    public void insertDownloadInfos(List list)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
                {
                    for (Iterator it = list.iterator(); it.hasNext();) {
                        DownloadInfo info = (DownloadInfo) it.next();
                        database
                                .execSQL(
                                        "insert into download_info"
                                                + "(thread_id,start_pos, end_pos,compelete_size,url) values (?,?,?,?,?)",
                                        new Object[] { info.getThreadId(), info.getStartPos(),
                                                info.getEndPos(), info.getCompleteSize(),
                                                info.getFilePath()
                                        });
                    }
                }
        }
    }
    
    /**
     * cj stays 0 when the store is not ready, so the result is then true as if nothing were
     * stored.
     */
    public boolean isNotDownloaded(String path)
    {
        int cj = 0;
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                // A count query always yields one row, so moveToFirst needs no check.
                Cursor cursor = database.rawQuery(
                        "select count(*)  from download_info where url=?", new String[] { path });
                cursor.moveToFirst();
                cj = cursor.getInt(0);
                cursor.close();
            }
        }
        return cj == 0;
    }
    
    /**
     * Returns one DownloadInfo per stored segment of the url; the list is empty if none match or
     * the store is not ready.
     */
    public List queryDownloadInfos(String urlStr)
    {
        List list = new ArrayList();
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                Cursor cursor = database
                        .rawQuery(
                                "select thread_id, start_pos, end_pos,compelete_size,url from download_info where url=?",
                                new String[] { urlStr });
                while (cursor.moveToNext())
                {
                    // Columns are read by position, matching the order in the select list.
                    DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
                    list.add(info);
                }
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Only the segment matching both thread id and url changes; with no match nothing happens.
     */
    public void updateCompleteSize(int threadId, int pos, String path)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                database
                        .execSQL(
                                "update download_info set compelete_size=? where thread_id=? and url=?",
                                new Object[] { Integer.valueOf(pos), Integer.valueOf(threadId),
                                        path });
            }
        }
    }
    
    /**
     * Removes every segment row of the url at once.
     */
    public void deleteDownloadInfo(String path)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                database.delete("download_info", "url=?", new String[] { path });
            }
        }
    }
    
    /**
     * Gives every stored url the state statePaused in flagMap, unless the map already holds a state
     * for that url.
     */
    public void loadDownloadUrls()
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                // distinct gives one entry per url even when it has several segment rows.
                Cursor cursor = database.rawQuery("select distinct url from download_info", null);
                while (cursor.moveToNext())
                {
                    String urlStr = cursor.getString(0);
                    if (!AdConfig.flagMap.containsKey(urlStr))
                    {
                        AdConfig.flagMap.put(cursor.getString(0), Constants.statePaused);
                    }
                }
                cursor.close();
            }
        }
    }
    
    /**
     * No id is put here, so its value comes from the table definition; loadBatch orders by it and
     * deleteUpToId compares against it.
     */
    public void insertRecord(SstObject obj)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put("offer_id", obj.getOfferId());
                values.put("position", obj.getPosition());
                values.put("sessionid", obj.getSessionId());
                values.put("app_key", obj.getAppKey());
                values.put("adtype", obj.getAdType());
                values.put("actiontype", obj.getActionType());
                values.put("actiontime", obj.getActionTime());
                values.put("testmode", obj.getTestMode());
                values.put("eventime", obj.getEventTime());
                values.put("phonenumber", obj.getPhoneNumber());
                values.put("chanelid", obj.getChannelId());
                values.put("versioncode", obj.getVersionCode());
                values.put("developerid", obj.getDeveloperId());
                values.put("aduserid", obj.getAdUserId());
                // The row id that insert returns, or -1 on failure, is ignored.
                database.insert(sstTable, null, values);
            }
        }
    }
    
    /**
     * Removes every record with an id up to and including the given one, for example the last id
     * returned by loadBatch. Requires that init has opened the database.
     */
    public void deleteUpToId(int id)
    {
        // Runs without the ready checks the other methods make. A last id of 0 from an empty batch
        // removes only rows with id 0 or below.
        database.delete(sstTable, "id <= ?", new String[] { String.valueOf(id) });
    }
    
    public boolean isInstalledApp(String packName)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                Cursor cursor = database.query(installedAppTable, new String[] { "packagename" },
                        "packagename = ?", new String[] { packName }, null, null, null);
                // Any matching row counts, so duplicate rows for a package still give true.
                boolean found = cursor.moveToNext();
                cursor.close();
                if (found)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Adds the name without checking for an existing row; isInstalledApp tells whether one is
     * there.
     */
    public void insertInstalledApp(String packName)
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put("packagename", packName);
                database.insert(installedAppTable, null, values);
            }
        }
    }
    
    /**
     * Writes one row per package currently installed, without clearing the table or checking
     * existing rows, so whether repeated calls add duplicates depends on the table definition.
     */
    public void saveInstalledApps()
    {
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                PackageManager pManager = context.getPackageManager();
                // Flag 0 asks for basic package info only; packageName is all that is used.
                List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
                for (PackageInfo info : packageInfos)
                {
                    ContentValues values = new ContentValues();
                    values.put("packagename", info.packageName);
                    database.insert(installedAppTable, null, values);
                }
            }
        }
    }
    
    /**
     * Collects at most 50 queued records, oldest first, each merged with the current device
     * fields. The batch's last id is the id of the last row read, or 0 when there are none. For
     * example, rows with ids 3 to 52 give a last id of 52, and deleteUpToId(52) then removes exactly
     * those rows.
     */
    public OfferBatch loadBatch(int base)
    {
        OfferBatch batch = new OfferBatch();
        JSONArray array = new JSONArray();
        // Stays 0 when no row is read, which is the last id an empty batch reports.
        int id = 0;
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                // the batch size is fixed at 50 rows; base is not used
                StringBuilder sql = new StringBuilder();
                sql.append("select * from ").append(sstTable);
                sql.append(" order by id asc");
                sql.append(" limit ").append(50);
                Cursor cursor = database.rawQuery(sql.toString(), null);
                // A row whose JSON building fails is printed and left out of the array.
                while (cursor.moveToNext())
                {
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        // Device fields come from the shared DeviceInfo at read time, so every
                        // item in the batch gets the same values, not the ones current when the
                        // record was queued.
                        jsonObject.put(Constants.keyDe, DeviceInfo.getInstance().getDeviceId());
                        jsonObject.put(Constants.keyType, DeviceInfo.getInstance().model);
                        jsonObject.put(Constants.keyNetwork,
                                DeviceInfo.getInstance().networkType);
                        jsonObject.put(Constants.keyDeviceVersion,
                                DeviceInfo.getInstance().softwareVersion);
                        jsonObject.put(Constants.keyPhone, DeviceInfo.getInstance().phoneType);
                        jsonObject.put(Constants.keyOs, DeviceInfo.getInstance().osVersion);
                        jsonObject.put(Constants.keyResolution,
                                DeviceInfo.getInstance().screenResolution);
                        jsonObject.put(Constants.keySim, DeviceInfo.getInstance().operator);
                        jsonObject.put(Constants.keyCountry,
                                DeviceInfo.getInstance().networkCountry);
                        jsonObject.put(Constants.keyDisplay, DeviceInfo.getInstance().orientation);
                        jsonObject.put(Constants.keyLanguage,
                                DeviceInfo.getInstance().locationString);
                        jsonObject.put(Constants.keyBsd, DeviceInfo.getInstance().bssid);
                        jsonObject.put(Constants.keyPackage,
                                DeviceInfo.getInstance().getMacAddress());
                        jsonObject.put(Constants.keyCellId, DeviceInfo.getInstance().cellId);
                        jsonObject.put(Constants.keyLac, DeviceInfo.getInstance().networkId);
                        jsonObject.put(Constants.keyManufacturer,
                                DeviceInfo.getInstance().manufacturer);
                        // The remaining fields are read by column name from the stored record.
                        jsonObject.put(Constants.keySession,
                                cursor.getString(cursor.getColumnIndex("sessionid")));
                        jsonObject.put(Constants.keyApp,
                                cursor.getString(cursor.getColumnIndex("app_key")));
                        jsonObject.put(Constants.keyAd,
                                cursor.getInt(cursor.getColumnIndex("adtype")));
                        jsonObject.put(Constants.keyAction,
                                cursor.getInt(cursor.getColumnIndex("actiontype")));
                        jsonObject.put(Constants.keyAt,
                                cursor.getString(cursor.getColumnIndex("actiontime")));
                        jsonObject.put(Constants.keyTe,
                                cursor.getInt(cursor.getColumnIndex("testmode")));
                        jsonObject.put(Constants.keyPosition,
                                cursor.getString(cursor.getColumnIndex("phonenumber")));
                        // Computed now from the uptime counter rather than stored with the record.
                        jsonObject.put(Constants.keySerial,
                        OfferClient.currentTimestamp(UptimeCounter
                                .getInstance().getCount()));
                        jsonObject.put(Constants.keyChannel,
                                cursor.getString(cursor.getColumnIndex("chanelid")));
                        jsonObject.put(Constants.keyVersion,
                                cursor.getString(cursor.getColumnIndex("versioncode")));
                        jsonObject.put(Constants.keySystem, Constants.systemCode);
                        jsonObject.put(Constants.keyFi,
                                cursor.getInt(cursor.getColumnIndex("offer_id")));
                        jsonObject.put(Constants.keyPort,
                                cursor.getInt(cursor.getColumnIndex("position")));
                        jsonObject.put(Constants.keyDid,
                                cursor.getString(cursor.getColumnIndex("developerid")));
                        jsonObject.put(Constants.keyAid,
                                cursor.getString(cursor.getColumnIndex("aduserid")));
                        // id is updated only after every put succeeds, so a row dropped by a
                        // JSONException does not move the last id.
                        id = cursor.getInt(cursor.getColumnIndex("id"));
                        array.put(jsonObject);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                cursor.close();
                // Items and last id are set only when the store is ready; otherwise the batch
                // keeps whatever OfferBatch starts with.
                batch.setItems(array);
                batch.setLastId(id);
            }
        }
        return batch;
    }
    
    /**
     * Returns 0 when the store is not ready or the count query gives no row.
     */
    public int countRecords()
    {
        int count = 0;
        Cursor cursor = null;
        if (context != null)
        {
            if (database != null && database.isOpen())
            {
                cursor = database.rawQuery("select count(id) from " + sstTable, null);
                if (cursor.moveToNext())
                {
                    count = cursor.getInt(0);
                }
            }
        }
        // cursor is non-null only when the query ran, so close is needed just on that path.
        if (cursor != null)
        {
            cursor.close();
        }
        return count;
    }
}
