/*
 * Persists analytics events in one SQLite table and reads them back as AnalyticsEvent objects.
 * Each db() call fetches the shared core database from CspDbFactory and opens it before use. Rows
 * are tagged with the running SDK version, so rows from any other version can be found and deleted
 * together. The upload code reads one app id and event type in id order, then deletes the rows it
 * sent by id.
 */
package com.zenrivio.csp.internal.base.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.ICspDatabase;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;

/**
 * Events that passed the pipes and wait for upload, in tb_uploadstore: one row per event with
 * its app id, event type, format, JSON, raw data and the SDK version that stored it.
 */
public class CspUploadStore {

    private static final String TAG = "CspUploadStore";
    private static final String TABLE = "tb_uploadstore";
    /**
     * read() reads these columns by position (0 id, 1 format, 2 event, 3 rawdata), so their order
     * must not change.
     */
    private static final String COLUMNS = "select id, format, event, rawdata from " + TABLE;
    private final Context mContext;

    public CspUploadStore(Context context) {
        mContext = context;
    }

    private ICspDatabase db() {
        // Opening is cheap after the first call, because CoreDatabase keeps its connection once
        // opened.
        ICspDatabase db = CspDbFactory.getInstance().getDB(CspDbConfig.getPrimaryDBForTable(TABLE));
        db.openDB(mContext, true);
        return db;
    }

    public boolean store(AnalyticsEvent event) {
        if (event == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("appid", event.getApplicationId());
        values.put("eventtype", event.getEventType());
        values.put("format", event.getEventFormat().name());
        // The event is stored as JSON; read() loads it back with loadJsonEvent(..., true).
        values.put("event", event.serializeToJsonEvent(true));
        values.put("rawdata", event.getRawData());
        values.put("version", CoreUtils.getVersionName());
        // SQLite insert returns the new row id, or -1 on error, so any positive value means the
        // row was stored.
        return db().insertRecord(TABLE, values) > 0;
    }

    /**
     * Events an older SDK version stored.
     */
    public ArrayList<AnalyticsEvent> getOldCspEvents() {
        // Matches every row whose version differs from the running one, whether older or newer.
        return read(COLUMNS + " where version <> ?", CoreUtils.getVersionName());
    }

    public void deleteOldCspEvents() {
        db().deleteRecord(TABLE, "version <> ?", new String[]{CoreUtils.getVersionName()});
    }

    public ArrayList<AnalyticsEvent> getEvents(String appId, String eventType) {
        // Because id autoincrements, ordering by id returns the events in insertion order.
        return read(COLUMNS + " where appid = ? and eventtype = ? order by id", appId, eventType);
    }

    public void delete(ArrayList<String> rowIds) {
        for (String id : rowIds) {
            // One delete per id; the ids are the row ids that read() set on each event.
            db().deleteRecord(TABLE, "id = ?", new String[]{id});
        }
    }

    public ArrayList<String> getUniqueApps() {
        ArrayList<String> apps = new ArrayList<>();
        for (Pair<String, String> pair : getUniqueAppIdsToEventType()) {
            if (!apps.contains(pair.first)) {
                apps.add(pair.first);
            }
        }
        return apps;
    }

    public ArrayList<Pair<String, String>> getUniqueAppIdsToEventType() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        // distinct yields one pair for each app id and event type combination; getUniqueApps
        // collapses these to app ids.
        try (Cursor cursor = db().getCursor("select distinct appid, eventtype from " + TABLE, null)) {
            while (cursor.moveToNext()) {
                pairs.add(new Pair<>(cursor.getString(0), cursor.getString(1)));
            }
        }
        return pairs;
    }

    private ArrayList<AnalyticsEvent> read(String sql, String... args) {
        ArrayList<AnalyticsEvent> events = new ArrayList<>();
        try (Cursor cursor = db().getCursor(sql, args)) {
            while (cursor.moveToNext()) {
                // format holds an EventFormat constant name written by store(); an unknown name
                // makes valueOf throw IllegalArgumentException.
                AnalyticsEvent event = new AnalyticsEvent(EventFormat.valueOf(cursor.getString(1)), false);
                // A row whose JSON fails to load is logged and skipped but not deleted, so it
                // stays in the table.
                if (event.loadJsonEvent(cursor.getString(2), true)) {
                    event.setRawData(cursor.getString(3));
                    event.setRowId(cursor.getString(0));
                    events.add(event);
                } else {
                    Tracer.e(TAG, "Stored event " + cursor.getString(0) + " is not JSON");
                }
            }
        }
        return events;
    }
}
