// Stand-in for the statistics service (none can be had here): keeps the statistics config and records events
// locally, in memory and bounded, and sends none.
package com.velnenex.framework.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lazily created singleton holding the current GaConfig and a list of recorded events. record,
 * getEvents and drainEvents each lock that list. getEvents returns a copy, while drainEvents
 * copies the list and then empties it.
 */
public class GaManager {
    /**
     * At this size each record removes index 0, the oldest event, before adding, so the list never
     * holds more than 500 events.
     */
    private static final int MAX_EVENTS = 500;
    private static GaManager instance;

    private final Context context;
    private GaConfig config = new GaConfig();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String name;
        /**
         * A copy made by record, so later changes to the caller's map are not seen here.
         */
        public final Map<String, Object> params;
        public final long time;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
            // Stamped when the event is built, which is when record runs.
            this.time = System.currentTimeMillis();
        }
    }

    /**
     * Only the first call's context is used and later ones are ignored; a null first context
     * leaves the field null for good.
     */
    public static synchronized GaManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the context that was passed in.
            instance = new GaManager(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    private GaManager(Context context) {
        this.context = context;
    }

    public void setConfig(GaConfig config) {
        // A null config is ignored, and the previous config stays.
        if (config != null) {
            this.config = config;
        }
    }

    public GaConfig getConfig() {
        return config;
    }

    /** Records one event unless collection is cancelled; the oldest are dropped past the limit. */
    public boolean record(String name, Map params) {
        // With cancelCollect set nothing is stored and false is returned.
        if (config.cancelCollect) {
            return false;
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        if (params != null) {
            copy.putAll(params);
        }
        // The size check and the add need one lock: the synchronized list alone would let two
        // threads both pass the check and exceed the cap.
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(new Event(name == null ? "" : name, copy));
        }
        return true;
    }

    public List<Event> getEvents() {
        synchronized (events) {
            // The returned snapshot does not change with later records, though its Event objects
            // are the same ones the list holds.
            return new ArrayList<Event>(events);
        }
    }

    /** Hands out and forgets the recorded events. */
    public List<Event> drainEvents() {
        synchronized (events) {
            // The copy and the clear run under the same lock, so an event recorded concurrently
            // lands either in this batch or in the next one, never in neither.
            List<Event> out = new ArrayList<Event>(events);
            events.clear();
            return out;
        }
    }
}
