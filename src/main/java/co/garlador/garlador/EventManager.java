/*
 * Collects events in memory and hands them in batches to ApiClient, keeping any batch whose upload
 * failed in a JSON file so a later flush sends it again. Events reach addEvent through
 * addEventAsync on the handler's thread, and a session-started event or a queue of ten entries
 * triggers flush. A flush joins the queue with whatever the file holds, deletes the file, clears
 * the queue and uploads the lot. ApiClient reports failures to onEventsFailed, which writes that
 * batch back to the file on the same handler thread.
 */
package co.garlador.garlador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EventManager implements ApiClient.EventsListener {

    private final Handler handler;
    private final int maxQueueBytes;
    private final int maxQueueSize;
    private final List<NetworkEvent> queue;
    /**
     * Set by a session-started event or by flushOnStart; the shown code resets it only when a
     * failed batch contains a session-started event.
     */
    private Boolean flushPending = false;

    private final Context appContext;
    private final Gson gson;
    private final ApiClient apiClient;

    @SuppressLint("HardwareIds")
    public EventManager(Context context, ApiClient apiClient, Gson gson) {
        this.appContext = context.getApplicationContext();
        // Cap on the queue file, 1024 * 1024 = 1,048,576 bytes, checked after each write in
        // saveToDisk.
        this.maxQueueBytes = 1024 * 1024;
        this.maxQueueSize = 10;
        this.queue = new ArrayList<>();
        this.handler = CaptureUtils.createHandler("EventManager");

        this.gson = gson;
        this.apiClient = apiClient;
        apiClient.setEventsListener(this);
    }

    @SuppressWarnings("unchecked")
    private List<NetworkEvent> loadQueueFromDisk() {
        try {
            File queueFile = getQueueFile();

            if (!queueFile.exists()) {
                return Collections.emptyList();
            }

            FileReader reader = new FileReader(queueFile);
            Type type = new TypeToken<List<NetworkEvent>>() {
            }.getType();
            List<NetworkEvent> events;
            try {
                // Gson gives null for an empty file, which flush checks for.
                events = gson.fromJson(reader, type);
            } finally {
                reader.close();
            }

            // The file is consumed once read: its events now live only in this batch, and a failed
            // upload writes them back through onEventsFailed.
            if (!queueFile.delete()) {
                DebugLog.logDebugFormatted("Could not delete event queue from disk");
            }

            return events;
        } catch (IOException e) {
            DebugLog.logDebugFormatted("Failed to restore event queue from file: %s", e.getMessage());
            return Collections.emptyList();
        } catch (JsonSyntaxException e) {
            DebugLog.logDebugFormatted("Got invalid JSON in event queue on disk, skipping: %s", e.getMessage());
            return Collections.emptyList();
        }
    }

    private void saveToDiskAsync(final List<NetworkEvent> events) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToDisk(events);
                } catch (IOException e) {
                    DebugLog.logDebugFormatted("Failed to save event queue to disk: %s", e.getMessage());
                }
            }
        });
    }

    Boolean isFlushPending() {
        return flushPending;
    }

    File getQueueFile() {
        File queueFile = new File(new File(appContext.getFilesDir(), "Garlador"), "event-queue.json");
        // Creates the directory on first use so the FileWriter in saveToDisk can open the file.
        queueFile.getParentFile().mkdirs();
        return queueFile;
    }

    public void addEventAsync(@NonNull final NetworkEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addEvent(event);
            }
        });
    }

    @Override
    public void onEventsFailed(List<NetworkEvent> failedEvents) {
        // A failed session-started event clears the pending flush flag
        for (NetworkEvent failedEvent : failedEvents) {
            if (failedEvent.event.equals("session-started")) {
                flushPending = false;
            }
        }
        // saveToDisk replaces the file rather than appending, and flush has already read and
        // deleted the old contents and put them into this batch.
        saveToDiskAsync(failedEvents);
    }

    void flush() {
        List<NetworkEvent> allEvents = new ArrayList<>();
        allEvents.addAll(queue);

        List<NetworkEvent> eventsFromDisk = loadQueueFromDisk();
        if (eventsFromDisk != null) {
            allEvents.addAll(eventsFromDisk);
        }

        if (allEvents.size() == 0) {
            return;
        }

        // The queue is cleared only when there is something to send, so an empty flush leaves all
        // state as it was.
        queue.clear();

        apiClient.uploadEvents(allEvents);
    }

    void flushOnStart() {
        // While a flush is marked pending, later calls do nothing.
        if (!isFlushPending()) {
            flushPending = true;
            flushAsync();
        }
    }

    void flushAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    void addEvent(@NonNull NetworkEvent networkEvent) {
        queue.add(networkEvent);
        DebugLog.logDebugFormatted("Event added to queue: " + networkEvent.event);

        // A session start flushes at once, whatever the queue size; other events wait until ten
        // are queued.
        if (networkEvent.event.equals("session-started")) {
            flushPending = true;
            flush();
        } else if (queue.size() >= maxQueueSize) {
            flush();
        }
    }

    void saveToDisk(List<NetworkEvent> events) throws IOException {
        File file = getQueueFile();
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(gson.toJson(events));
            writer.flush();
        } finally {
            writer.close();
        }

        // Example: 50 events over the cap give subList(ceil(45) = 45, 50), the last 5 events, and
        // the recursion repeats until the file fits; a single event gives subList(1, 1), an empty
        // list written as [].
        if (file.length() > maxQueueBytes) {
            // if the file is too large, save again with only a tail of the events
            saveToDisk(events.subList((int) Math.ceil(0.9 * events.size()), events.size()));
        }
    }
}
