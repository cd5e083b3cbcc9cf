/*
 * Base of the frame-keeping policies, chosen by name in create and tied to a recording by
 * register. Subclasses override the hooks they need; by default every frame is captured, added
 * frames and scores are ignored, and the state is empty. The state must be a flat map of strings:
 * Adapter writes it as a JSON object with the name added under "strategy", and reads it back by
 * building the strategy from that name and passing the other keys to restore. The limit is not
 * part of the state, and it comes back only through register; the context comes from the Adapter.
 */
package co.garlador.garlador;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides which frames of a recording are kept once it has more than it may hold.
 */
abstract class OverflowStrategy {
    transient Context context;
    private transient int overflowLimit;

    OverflowStrategy(Context context) {
        this.context = context;
    }

    static OverflowStrategy create(String name, Context context) {
        // Any name other than "latest" or "timelapse" gives a highlight strategy.
        switch (name) {
            case "latest":
                return new LatestOverflowStrategy(context);
            case "timelapse":
                return new TimelapseBuffer(context);
            default:
                return new HighlightOverflowStrategy(context);
        }
    }

    void register(Recording recording) {
        // The limit is set before initialize, so a subclass can read getOverflowLimit there.
        overflowLimit = recording.getMaxFrames();
        initialize(recording);
    }

    public void initialize(Recording recording) {
    }

    public boolean shouldCapture(Recording recording, boolean didStartRecording) {
        // The base asks for every frame; subclasses may skip some.
        return true;
    }

    public void addFrame(Frame frame, String recordingIdentifier) {
    }

    public void addScore(int score) {
    }

    public abstract List<File> getFrames();

    /**
     * The recording's max frames, as registered.
     */
    int getOverflowLimit() {
        return overflowLimit;
    }

    public Map<String, String> getState() {
        return new HashMap<>();
    }

    public void restore(Map<String, String> state) {
    }

    public String getName() {
        // The simple class name, such as "HighlightOverflowStrategy"; Adapter saves it under
        // "strategy".
        return getClass().getSimpleName();
    }

    public int getFrameCount() {
        // Counts by building the full frame list, so it costs as much as getFrames.
        return getFrames().size();
    }

    String describe() {
        // The name followed by the state map's text, such as "Name{}" when the state is empty.
        return getName() + getState();
    }

    /**
     * Saves a strategy as its state plus its name under "strategy", and builds it again from them.
     */
    static class Adapter implements JsonSerializer<OverflowStrategy>, JsonDeserializer<OverflowStrategy> {
        private final Context context;

        Adapter(Context context) {
            this.context = context;
        }

        @Override
        public JsonElement serialize(OverflowStrategy strategy, Type type, JsonSerializationContext json) {
            // A state key named "strategy" is overwritten by the name here, so subclasses can't
            // use that key.
            JsonObject object = json.serialize(strategy.getState()).getAsJsonObject();
            object.addProperty("strategy", strategy.getName());
            return object;
        }

        @Override
        public OverflowStrategy deserialize(JsonElement element, Type type, JsonDeserializationContext json) {
            // Values come back as strings; the anonymous TypeToken subclass keeps the Map<String,
            // String> type at run time.
            Map<String, String> state = json.deserialize(element, new TypeToken<Map<String, String>>() { }.getType());
            // remove takes the name out, so restore sees only the strategy's own keys.
            OverflowStrategy strategy = create(state.remove("strategy"), context);
            strategy.restore(state);
            return strategy;
        }
    }
}
