package app.core;

import activityresult.ValueListener;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import callbacks.Consumer2;

import cct.CctTransportBackend;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.maps.GoogleMap;
import com.elbelia.app.utils.BillingManager;

import encoders.EncodingException;

import eventlog.EventLogger;

import functions.ComposeAction;
import functions.ComposeValueAction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jsonencoding.JsonDataEncoder;
import jsonencoding.JsonEncoderSettings;
import jsonencoding.JsonObjectEncoderContext;

import logging.TransportLogger;

import mapping.LogEventDroppedMapper;

import metrics.LogEventDropped;
import metrics.LogEventDroppedSummary;

import model.EncodedRequest;
import model.ResponseParser;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.aggregates.RecordAggregate;
import org.apache.poi.poifs.crypt.ChunkedCipherOutputStream;
import org.apache.poi.poifs.crypt.dsig.SignatureLine;
import org.apache.poi.xssf.streaming.DeferredSXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFPivotTable;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import persistence.EventStoreProvider;
import persistence.EventStoreWriter;
import persistence.ExpiredEventsCleanup;
import persistence.SqliteEventStore;

import scheduling.EventStoreHolder;
import scheduling.TransportContextHolder;

import suppliers.ResultVisitor;

import sync.EventHandler;

import transport.TransportContext;

/**
 * One object stands in for many single-method callbacks. kind picks the branch in methods that
 * switch on it, and target is cast to whatever that branch expects, so pairing a kind with the
 * wrong target type fails with ClassCastException only when the callback runs.
 */
public final class DispatchingHandler implements ValueListener, GoogleMap.OnMapLoadedCallback, Consumer2, EventListener.Factory, EventHandler, EventStoreWriter, RecordAggregate.RecordVisitor, ResultVisitor, org.apache.poi.poifs.filesystem.POIFSWriterListener, SXSSFWorkbook.ISheetInjector, XSSFPivotTable.PivotTableReferenceConfigurator, SignatureLine.AddPictureData {
    public final int kind;
    public final Object target;

    public DispatchingHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The State is read on every change, so the most recently stored action is invoked, not the
     * one present at construction.
     */
    @Override
    public void onChanged(Object obj) {
        ((ComposeValueAction) ((androidx.compose.runtime.State) this.target).getValue()).invoke(obj);
    }

    @Override // org.apache.poi.xssf.usermodel.XSSFPivotTable.PivotTableReferenceConfigurator
    public void configureReference(org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheetSource source) {
        int currentKind = this.kind;
        Object obj = this.target;
        // Kind 18 expects a Name target and 19 a Table; any other kind treats the target as an
        // AreaReference.
        switch (currentKind) {
            case 18:
                org.apache.poi.xssf.usermodel.XSSFSheet.o((org.apache.poi.ss.usermodel.Name) obj, source);
                return;
            case 19:
                org.apache.poi.xssf.usermodel.XSSFSheet.q((org.apache.poi.ss.usermodel.Table) obj, source);
                return;
            default:
                org.apache.poi.xssf.usermodel.XSSFSheet.a((org.apache.poi.ss.util.AreaReference) obj, source);
                return;
        }
    }

    @Override // org.apache.poi.poifs.crypt.dsig.SignatureLine.AddPictureData
    public String addPictureData(byte[] bytes, org.apache.poi.common.usermodel.PictureType pictureType) {
        return org.apache.poi.xwpf.usermodel.XWPFSignatureLine.a((XWPFParagraph) this.target, bytes, pictureType);
    }

    @Override
    public Object get() {
        int currentKind = this.kind;
        Object obj = this.target;
        // Kinds 12 and 13 delegate; every other kind expects a File and returns its absolute path.
        switch (currentKind) {
            case 12:
                return org.apache.poi.hssf.usermodel.HSSFSheet.a((org.apache.poi.hssf.record.CellValueRecordInterface) obj);
            case 13:
                return org.apache.poi.openxml4j.opc.ZipPackage.a((org.apache.poi.openxml4j.opc.PackagePartName) obj);
            default:
                return ((java.io.File) obj).getAbsolutePath();
        }
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback
    public void onMapLoaded() {
        com.google.maps.android.compose.MapPropertiesNode.e((ComposeAction) this.target);
    }

    @Override // org.apache.poi.poifs.filesystem.POIFSWriterListener
    public void processPOIFSWriterEvent(org.apache.poi.poifs.filesystem.POIFSWriterEvent event) {
        org.apache.poi.poifs.crypt.ChunkedCipherOutputStream.a((ChunkedCipherOutputStream) this.target, event);
    }

    /**
     * Records are appended in the order the aggregate visits them, so the target list must accept
     * additions.
     */
    @Override // org.apache.poi.hssf.record.aggregates.RecordAggregate.RecordVisitor
    public void visitRecord(Record record) {
        ((java.util.List) this.target).add(record);
    }

    @Override
    public Object apply(Object obj) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 9 expects a SqliteEventStore target and an open database argument, and is run
        // through inTransaction. Any other kind expects a HashMap target and a Cursor argument.
        switch (currentKind) {
            case 9:
                SqliteEventStore sqliteEventStore = (SqliteEventStore) currentTarget;
                android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) obj;
                EventLogger logger = SqliteEventStore.EVENT_LOGGER;
                sqliteEventStore.getClass();
                // Clears every dropped-event count and stamps the current clock time as the last
                // metrics upload, so the next summary starts from zero.
                database.compileStatement("DELETE FROM log_event_dropped").execute();
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + sqliteEventStore.clock.getTime()).execute();
                return null;
            default:
                java.util.HashMap hashMap = (java.util.HashMap) currentTarget;
                android.database.Cursor cursor = (android.database.Cursor) obj;
                EventLogger logger2 = SqliteEventStore.EVENT_LOGGER;
                // Column 0 is the grouping id. Rows with the same id share one set, created the
                // first time that id appears; an empty cursor leaves the map untouched.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    java.util.Set set = (java.util.Set) hashMap.get(Long.valueOf(id));
                    if (set == null) {
                        set = new java.util.HashSet();
                        hashMap.put(Long.valueOf(id), set);
                    }
                    set.add(new SqliteEventStore.StoredEvent(cursor.getString(1), cursor.getString(2), null));
                }
                return null;
        }
    }

    /**
     * Every path returns a BackendResponse whose wait is 0, except a 200 whose body supplies
     * nextRequestWaitMillis.
     */
    public CctTransportBackend.BackendResponse send(CctTransportBackend.BackendRequest backendRequest) throws IOException {
        CctTransportBackend backend = (CctTransportBackend) this.target;
        URL url = backendRequest.url;
        if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", url);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds; only the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 go back to the caller with the
        // Location URL instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = backendRequest.apiKey;
        // Without a key the header is left out entirely rather than sent empty.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Only failures while opening and writing the request body are mapped to status codes
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            JsonDataEncoder dataEncoder = backend.dataEncoder;
            EncodedRequest requestBody = backendRequest.requestBody;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            JsonEncoderSettings settings = dataEncoder.settings;
            JsonObjectEncoderContext encoderContext = new JsonObjectEncoderContext(writer, settings.objectEncoders, settings.valueEncoders, settings.fallbackEncoder, settings.ignoreNullValues);
            encoderContext.encode(requestBody);
            encoderContext.finish();
            encoderContext.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            TransportLogger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new CctTransportBackend.BackendResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            TransportLogger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new CctTransportBackend.BackendResponse(400, null, 0L);
        }
        // Failures while reading the status or the response body are not caught and propagate as
        // IOException.
        int responseCode = connection.getResponseCode();
        if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", Integer.valueOf(responseCode));
        }
        TransportLogger.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        TransportLogger.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new CctTransportBackend.BackendResponse(responseCode, new URL(location), 0L);
        }
        // Any other non-200 status is passed back with no redirect URL and a zero wait.
        if (responseCode != 200) {
            return new CctTransportBackend.BackendResponse(responseCode, null, 0L);
        }
        try (InputStream inputStream = connection.getInputStream();
             InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            long nextRequestWaitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(stream))).nextRequestWaitMillis;
            return new CctTransportBackend.BackendResponse(responseCode, null, nextRequestWaitMillis);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, java.util.List list) {
        com.elbelia.app.utils.BillingManager.forwardPurchasesUpdated((BillingManager) this.target, billingResult, list);
    }

    @Override
    public Object execute() {
        int currentKind = this.kind;
        Object obj = this.target;
        switch (currentKind) {
            case 5: {
                SqliteEventStore sqliteEventStore = (SqliteEventStore) ((EventStoreProvider) obj);
                sqliteEventStore.getClass();
                int defaultValue = LogEventDroppedSummary.DEFAULT_VALUE;
                LogEventDroppedSummary.LogEventDroppedBuilder logEventDroppedBuilder = new LogEventDroppedSummary.LogEventDroppedBuilder();
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = sqliteEventStore.getDatabase();
                // An exception inside the try skips setTransactionSuccessful, so endTransaction
                // rolls the work back.
                database.beginTransaction();
                LogEventDroppedSummary logEventDroppedSummary;
                try {
                    logEventDroppedSummary = (LogEventDroppedSummary) SqliteEventStore.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new LogEventDroppedMapper(sqliteEventStore, hashMap, logEventDroppedBuilder, 3));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return logEventDroppedSummary;
            }
            case 6: {
                SqliteEventStore sqliteEventStore = (SqliteEventStore) ((ExpiredEventsCleanup) obj);
                // Example: a clock at 1,000,000 ms with a cleanup age of 600,000 ms gives a cutoff
                // of 400,000. Events stamped strictly before that are removed.
                long cutoff = sqliteEventStore.clock.getTime() - sqliteEventStore.config.getEventCleanUpAge();
                SQLiteDatabase database = sqliteEventStore.getDatabase();
                database.beginTransaction();
                int delete;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Counts use the same cutoff and run in the same transaction as the delete, so
                    // the MESSAGE_TOO_OLD totals recorded per transport match the rows removed.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        EventLogger logger = SqliteEventStore.EVENT_LOGGER;
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            sqliteEventStore.recordDroppedEvents(count, LogEventDropped.DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        cursor.close();
                    }
                    delete = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Returns the number of deleted event rows, 0 when none were old enough.
                return Integer.valueOf(delete);
            }
            case 7: {
                SqliteEventStore sqliteEventStore = (SqliteEventStore) ((EventStoreHolder) obj).eventStore;
                sqliteEventStore.getClass();
                // Delegates to kind 9 so the metrics reset runs inside the store's own
                // transaction.
                sqliteEventStore.inTransaction(new DispatchingHandler(sqliteEventStore, 9));
                return null;
            }
            default: {
                TransportContextHolder transportContextHolder = (TransportContextHolder) obj;
                SQLiteDatabase database = ((SqliteEventStore) transportContextHolder.eventStore).getDatabase();
                database.beginTransaction();
                List list;
                try {
                    EventLogger logger = SqliteEventStore.EVENT_LOGGER;
                    // Only contexts with at least one stored event are selected; distinct keeps
                    // each context once even when it has many events.
                    list = (List) SqliteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new androidx.compose.ui.graphics.colorspace.a_2(9));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Scheduling happens after the transaction has ended, so the database is not held
                // while the scheduler runs.
                for (TransportContext transportContext : (List<TransportContext>) list) {
                    transportContextHolder.scheduler.schedule(transportContext, 1);
                }
                return null;
            }
        }
    }

    @Override // okhttp3.EventListener.Factory
    public EventListener create(Call call) {
        return Util.a((EventListener) this.target, call);
    }

    @Override // org.apache.poi.xssf.streaming.SXSSFWorkbook.ISheetInjector
    public void writeSheetData(OutputStream outputStream) {
        // Kind 16 expects a DeferredSXSSFSheet target; any other kind expects an SXSSFSheet.
        switch (this.kind) {
            case 16:
                org.apache.poi.xssf.streaming.DeferredSXSSFWorkbook.n((DeferredSXSSFSheet) this.target, outputStream);
                return;
            default:
                org.apache.poi.xssf.streaming.SXSSFWorkbook.a((SXSSFSheet) this.target, outputStream);
                return;
        }
    }
}
