/*
 * Buffers trace events in memory and persists them to a SQLite table from a background thread,
 * then writes completed rows to text files under the external "log" directory. Callers add records
 * under this object's lock with beginEvent and endEvent. The thread started in the constructor
 * waits until an event arrives two minutes after the last flush, or until the daily dump deadline
 * passes. On each pass it swaps out the pending set, inserts or updates those rows, and on a daily
 * dump exports and deletes finished rows. Closing makes the thread store everything, including
 * unfinished events, export the whole table and exit.
 */
package app.diagnostics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;
import android.os.SystemClock;

import com.zenrivio.android.debug.CompositeLogTree;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Repository for storing trace events in Sqlite DB
 */
public final class EventRepository implements Runnable, Closeable {
    /**
     * Opens the single-version "debug.events" database; the table declares no key, so rows are
     * addressed by SQLite's implicit rowid.
     */
    public static class EventDatabaseHelper extends SQLiteOpenHelper {
        public EventDatabaseHelper(Context ctx) {
            super(ctx.getApplicationContext(), "debug.events", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_events ("
                    + "type TEXT NOT NULL"
                    + ", component TEXT NOT NULL"
                    + ", tag TEXT NOT NULL"
                    + ", utc_at_start INTEGER NOT NULL"
                    + ", elapsed_mills_at_start INTEGER NOT NULL"
                    + ", elapsed_mills_at_end INTEGER NOT NULL DEFAULT 0"
                    + ", up_mills_at_start INTEGER NOT NULL"
                    + ", up_mills_at_end INTEGER NOT NULL DEFAULT 0"
                    + ");"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * In-memory copy of one row; rowId -1 means not yet inserted, and end times of 0 mark an event
     * that has not ended, matching the column defaults.
     */
    public static class EventRecord {
        public long rowId;
        public final String type;
        public final String component;
        public final String tag;
        public final long utcAtStart;
        public final long elapsedAtStart;
        public long elapsedAtEnd;
        public final long upAtStart;
        public long upAtEnd;

        public EventRecord(DebugEvents.TraceEvent event, long utcAtStart, long elapsedAtStart, long upAtStart) {
            this.rowId = -1L;
            this.type = event.getType();
            this.component = event.getComponent();
            this.tag = event.getName();
            this.utcAtStart = utcAtStart;
            this.elapsedAtStart = elapsedAtStart;
            this.elapsedAtEnd = 0;
            this.upAtStart = upAtStart;
            this.upAtEnd = 0L;
        }
    }

    public final File logDir;
    public final SQLiteOpenHelper dbHelper;
    /**
     * Records begun but not yet ended, keyed by TraceEvent id; guarded by this object's lock.
     */
    public final HashMap<String, EventRecord> openEvents;
    /**
     * Records changed since the last flush; the flush thread replaces the whole set so it can
     * write outside the lock.
     */
    public HashSet<EventRecord> pendingEvents;
    public boolean closed;
    public long lastFlushMillis;
    public long lastDumpMillis;
    public long lastCpuMillis;

    public EventRepository(Context ctx) {
        this.openEvents = new HashMap<String, EventRecord>();
        this.closed = false;
        this.dbHelper = new EventDatabaseHelper(ctx);
        this.logDir = ctx.getExternalFilesDir("log");

        this.pendingEvents = new HashSet<EventRecord>();
        // Both timers start now, so the first flush falls due two minutes later and the first
        // daily dump a full day later.
        this.lastFlushMillis = this.lastDumpMillis = SystemClock.elapsedRealtime();
        this.lastCpuMillis = Process.getElapsedCpuTime();

        // start flush thread
        final Thread flushThread = new Thread(this, "EventRepository");
        flushThread.setDaemon(true);
        flushThread.setPriority(Thread.NORM_PRIORITY - 1);
        flushThread.start();
    }

    /**
     * Expects the cursor to be on its first row already, because the do-while writes the current
     * row before moving. Each row becomes one tab-separated line: formatted UTC start, type,
     * component, tag, then elapsed start and end and uptime start and end in milliseconds.
     */
    public final void writeCursorToFile(Cursor cursor) throws Exception {
        if (!this.logDir.exists()) {
            this.logDir.mkdirs();
        }

        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss", Locale.US);
        // Named by local time to the second and opened in append mode, so two dumps within the
        // same second share one file.
        final File outputFile = new File(this.logDir, "event_" + fmt.format(new Date()) + ".txt");
        final Writer writer = new OutputStreamWriter(new FileOutputStream(outputFile, true), "UTF-8");
        try {
            final StringBuilder sb = new StringBuilder();
            final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
            final int typeIdx = cursor.getColumnIndex("type");
            final int componentIdx = cursor.getColumnIndex("component");
            final int tagIdx = cursor.getColumnIndex("tag");
            final int utcStartIdx = cursor.getColumnIndex("utc_at_start");
            final int elapsedStartIdx = cursor.getColumnIndex("elapsed_mills_at_start");
            final int elapsedEndIdx = cursor.getColumnIndex("elapsed_mills_at_end");
            final int upStartIdx = cursor.getColumnIndex("up_mills_at_start");
            final int upEndIdx = cursor.getColumnIndex("up_mills_at_end");
            do {
                sb.setLength(0);
                sb.append(dateFmt.format(new Date(cursor.getLong(utcStartIdx))));
                sb.append('\t');
                sb.append(cursor.getString(typeIdx));
                sb.append('\t');
                sb.append(cursor.getString(componentIdx));
                sb.append('\t');
                sb.append(cursor.getString(tagIdx));
                sb.append('\t');
                sb.append(cursor.getLong(elapsedStartIdx));
                sb.append('\t');
                sb.append(cursor.getLong(elapsedEndIdx));
                sb.append('\t');
                sb.append(cursor.getLong(upStartIdx));
                sb.append('\t');
                sb.append(cursor.getLong(upEndIdx));
                sb.append('\n');
                writer.write(sb.toString());
            } while (cursor.moveToNext());
            // Appends the process CPU time used since the previous dump, e.g. a baseline of 5400
            // and a reading of 5900 print "CPU time = 500", then moves the baseline forward.
            final long previousCpuMillis = this.lastCpuMillis;
            this.lastCpuMillis = Process.getElapsedCpuTime();
            final String cpuInfo = "\nCPU time = " + (this.lastCpuMillis - previousCpuMillis);
            writer.write(cpuInfo);
        } finally {
            writer.close();
        }
    }

    /**
     * The record is built outside the lock. A repeated id replaces the earlier open record, which
     * then never receives an end time. Ignored after close.
     */
    public void beginEvent(DebugEvents.TraceEvent event, long utcAtStart, long elapsedAtStart, long upAtStart) {
        final EventRecord ev = new EventRecord(event, utcAtStart, elapsedAtStart, upAtStart);
        synchronized (this) {
            if (!this.closed) {
                this.pendingEvents.add(ev);
                this.openEvents.put(event.getId(), ev);
                // Wakes the flush thread only when two minutes have passed since the last flush,
                // so bursts of events are written together.
                notifyIfFlushDue();
            }
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            this.closed = true;
            notifyAll();
        }
    }

    /**
     * Forces a daily-style dump on the flush thread's next pass; ignored after close.
     */
    public void requestDump() {
        synchronized (this) {
            if (!this.closed) {
                markDayDue();
            }
        }
    }

    /**
     * With clearAll it exports and deletes every row; otherwise only rows with a nonzero elapsed
     * end, leaving unfinished events in the table. A failed export is logged, and the rows are
     * deleted anyway.
     */
    public final void dumpFromDatabase(boolean clearAll) {
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clearAll ?
                        "SELECT * FROM tbl_events ORDER BY elapsed_mills_at_start;" :
                        "SELECT * FROM tbl_events WHERE elapsed_mills_at_end <> 0 ORDER BY elapsed_mills_at_start;",
                null);
        // moveToFirst also meets writeCursorToFile's precondition; an empty result creates no
        // file.
        if (cursor.moveToFirst()) {
            try {
                writeCursorToFile(cursor);
            } catch (Exception e) {
                CompositeLogTree.INSTANCE.warnWithThrowable("EventRepository", e, "dumpFromDatabase()");
            }
        }
        cursor.close();
        db.execSQL(clearAll ?
                "DELETE FROM tbl_events;" :
                "DELETE FROM tbl_events WHERE elapsed_mills_at_end <> 0;");
        this.dbHelper.close();
    }

    public void endEvent(String id, long elapsedAtEnd, long upAtEnd) {
        synchronized (this) {
            if (!this.closed) {
                // Removing the id makes a second endEvent for it a no-op. If the record was never
                // written, it is inserted with its end times; if it was, the write becomes an
                // update.
                final EventRecord ev = this.openEvents.remove(id);
                if (ev != null) {
                    ev.elapsedAtEnd = elapsedAtEnd;
                    ev.upAtEnd = upAtEnd;
                    this.pendingEvents.add(ev);
                    notifyIfFlushDue();
                }
            }
        }
    }

    public final boolean isDayDue() {
        return SystemClock.elapsedRealtime() >= (this.lastDumpMillis + 24 * 60 * 60 * 1000);
    }

    public final boolean isFlushDue() {
        return SystemClock.elapsedRealtime() >= (this.lastFlushMillis + 2 * 60 * 1000);
    }

    /**
     * Backdates the last dump by one day so isDayDue is true at once, then wakes the flush thread;
     * the caller must hold the lock, as notifyAll requires.
     */
    public final void markDayDue() {
        this.lastDumpMillis = SystemClock.elapsedRealtime() - 24 * 60 * 60 * 1000;
        notifyAll();
    }

    @Override
    public void run() {
        // clear up old stale events
        dumpFromDatabase(true);

        for (; ; ) {
            final boolean isClosed;
            boolean dayDue = false;
            HashSet<EventRecord> pendingEvents = null;
            synchronized (this) {
                awaitFlushWindow();
                isClosed = this.closed;
                if (!isClosed) {
                    dayDue = isDayDue();
                    if (dayDue) {
                        this.lastDumpMillis = SystemClock.elapsedRealtime();
                    }
                    // Takes the pending set only when something is due and the set is non-empty;
                    // the fresh set lets the writes below run without the lock.
                    if ((dayDue || isFlushDue()) && !this.pendingEvents.isEmpty()) {
                        pendingEvents = this.pendingEvents;
                        this.pendingEvents = new HashSet<EventRecord>();
                        this.lastFlushMillis = SystemClock.elapsedRealtime();
                    }
                }
            }
            // Open records are stored with end times of 0, then the full dump exports them before
            // the thread exits.
            if (isClosed) {
                // store pending and still open events, then dump the whole table
                this.pendingEvents.addAll(this.openEvents.values());
                writeEvents(this.pendingEvents);
                dumpFromDatabase(true);
                return;
            }
            if (pendingEvents != null) {
                writeEvents(pendingEvents);
            }
            // Runs after writeEvents, so rows that ended in this batch are already stored and get
            // exported.
            if (dayDue) {
                dumpFromDatabase(false);
            }
        }
    }

    public final void notifyIfFlushDue() {
        if (isFlushDue()) {
            notifyAll();
        }
    }

    /**
     * Waits until the daily deadline; e.g. lastDumpMillis 1,000,000 and now 1,060,000 give a wait
     * of 86,340,000 ms, unless an event, requestDump or close notifies first. Exceptions are
     * swallowed, so the loop just re-checks its state.
     */
    public final void awaitFlushWindow() {
        try {
            if (!this.closed) {
                wait(this.lastDumpMillis + 24 * 60 * 60 * 1000 - SystemClock.elapsedRealtime());
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Writes all records in one transaction. New records (rowId -1) are inserted with every column
     * and keep the returned rowid; stored ones only get their end times updated by rowid.
     */
    public final void writeEvents(Collection<EventRecord> events) {
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (final EventRecord event : events) {
            final ContentValues values = new ContentValues();
            if (-1L == event.rowId) {
                values.put("type", event.type);
                values.put("component", event.component);
                values.put("tag", event.tag);
                values.put("utc_at_start", event.utcAtStart);
                values.put("elapsed_mills_at_start", event.elapsedAtStart);
                values.put("elapsed_mills_at_end", event.elapsedAtEnd);
                values.put("up_mills_at_start", event.upAtStart);
                values.put("up_mills_at_end", event.upAtEnd);
                event.rowId = db.insert("tbl_events", null, values);
            } else {
                values.put("elapsed_mills_at_end", event.elapsedAtEnd);
                values.put("up_mills_at_end", event.upAtEnd);
                db.update("tbl_events", values, "rowid = ?",
                        new String[]{String.valueOf(event.rowId)});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        this.dbHelper.close();
    }
}
