/*
 * Saves, loads and deletes the player's results and per-difficulty statistics in a single Play
 * Games snapshot named by SAVE_KEY. Each public entry point gets the SnapshotsClient from
 * GameHelper and returns early when it is null. Otherwise it opens the snapshot asynchronously and
 * hands the completed task to a matching internal handler. The data is flat text of key=value
 * entries joined by '@', written by serializeGame and parsed back by readGameSave into a SavedGame
 * that GameState applies. The static resultsLoaded flag makes loadGame do nothing after one
 * successful restore until resetGameLoaded is called.
 */
package com.velrizo.timeglass.sudoku.gameservices.savedgames;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.gameservices.GameHelper;
import com.velrizo.timeglass.sudoku.storage.SerializationUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastType;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

public class SavedResultsUtils {

    private final static String SAVE_KEY = "SAVED_RESULTS";
    static final String RESULTS_KEY = "RESULTS";
    private final static String STATS_KEY_PREFIX = "STATS_";
    private final static String ENTRIES_SEPARATOR = "@";
    private final static String KV_SEPARATOR = "=";

    // Limits loading the saved game to once until reset
    private static boolean resultsLoaded = false;

    /**
     * Clears the flag so the next loadGame call reads the snapshot again, even if a restore
     * already succeeded.
     */
    public static void resetGameLoaded() {
        resultsLoaded = false;
    }

    public static void loadGame(GameHelper gameHelper) {
        if (resultsLoaded) {
            return;
        }

        SnapshotsClient snapshotsClient = getSnapshotsClient(gameHelper);
        if (snapshotsClient == null) {
            Logger.log("SavedResultsUtils: cannot load game - not connected");
            return;
        }

        Logger.log("SavedResultsUtils: Trying to load online results");

        // The flag is set only inside the completion callback, so each call made before a restore
        // finishes opens the snapshot again.
        openSnapshot(snapshotsClient, task -> loadGameInternal(task, snapshotsClient));
    }

    public static void saveGame(GameHelper gameHelper) {
        SnapshotsClient snapshotsClient = getSnapshotsClient(gameHelper);
        if (snapshotsClient == null) {
            Logger.log("SavedResultsUtils: cannot save game - not connected");
            return;
        }
        // The snapshot is opened first because the write and commitAndClose both need an open
        // Snapshot object.
        openSnapshot(snapshotsClient, task -> saveGameInternal(task, snapshotsClient));
    }

    public static void deleteGameSave(GameHelper gameHelper) {
        SnapshotsClient snapshotsClient = getSnapshotsClient(gameHelper);
        if (snapshotsClient == null) {
            Logger.log("SavedResultsUtils: cannot delete game - not connected");
            return;
        }
        // Deletion also goes through open, because delete takes the metadata of the opened
        // snapshot.
        openSnapshot(snapshotsClient, task -> deleteGameInternal(task, snapshotsClient));
    }

    private static SnapshotsClient getSnapshotsClient(GameHelper gameHelper) {
        return gameHelper.getSnapshotsClient();
    }

    private static void loadGameInternal(Task<SnapshotsClient.DataOrConflict<Snapshot>> task,
                                        SnapshotsClient snapshotsClient) {
        try {
            // Any failure here, including an unsuccessful open task whose getResult throws, ends
            // in the catch and is reported rather than rethrown.
            Snapshot snapshot = task.getResult().getData();
            long lastModified = snapshot.getMetadata().getLastModifiedTimestamp();
            // A save last modified before the player's last results reset is stale, so it is
            // deleted instead of restored; e.g. reset at 2000 and modified at 1500 deletes it. The
            // lastModified > 0 test keeps a snapshot with no recorded timestamp from counting as
            // stale.
            if (lastModified > 0 && GameState.getLastResultsReset() > lastModified) {
                Logger.log("SavedGameUtils: Old game, must try to delete game again!");
                deleteSnapshot(snapshotsClient, snapshot.getMetadata());
            } else {
                SavedGame savedGame = readGameSave(snapshot.getSnapshotContents().readFully());
                // Only read, so it is closed without a commit.
                snapshotsClient.discardAndClose(snapshot);
                // The flag and the toast follow only when GameState reports the save as applied,
                // so a rejected save leaves loadGame free to try again.
                if (GameState.applySavedGame(savedGame)) {
                    Logger.log("SavedGameUtils: Game loaded!");
                    resultsLoaded = true;
                    ToastUtils.enqueueMessage(R.string.game_restored, ToastType.CLOUD);
                }
            }
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("SavedResultsUtils: Error loading online results", e);
        }
    }

    private static void saveGameInternal(Task<SnapshotsClient.DataOrConflict<Snapshot>> task,
                                         SnapshotsClient snapshotsClient) {
        try {
            // Serialized before the snapshot is read, from whatever GameState holds at completion
            // time.
            byte[] gameSave = serializeGame();
            Snapshot snapshot = task.getResult().getData();
            snapshot.getSnapshotContents().writeBytes(gameSave);
            // Played time is set from the total statistics time because open resolves conflicts
            // with RESOLUTION_POLICY_LONGEST_PLAYTIME, which keeps the snapshot with the larger
            // played time.
            commitSnapshot(snapshotsClient, snapshot, new SnapshotMetadataChange.Builder()
                    .fromMetadata(snapshot.getMetadata())
                    .setPlayedTimeMillis(GameState.getStatistics().getTotalTime())
                    .build());
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("SavedResultsUtils: Error saving online results", e);
        }
    }

    private static void deleteGameInternal(Task<SnapshotsClient.DataOrConflict<Snapshot>> task,
                                          SnapshotsClient snapshotsClient) {
        try {
            deleteSnapshot(snapshotsClient, task.getResult().getData().getMetadata());
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("SavedResultsUtils: Error deleting online results", e);
        }
    }

    private static void openSnapshot(SnapshotsClient snapshotsClient, OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> callback) {
        try {
            // createIfNotFound is true, so the first save on an account creates the snapshot. The
            // callback receives the task whether it succeeded or failed, while the other listeners
            // only log or report.
            snapshotsClient
                    .open(SAVE_KEY, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                    .addOnCompleteListener(callback)
                    .addOnCanceledListener(() -> Logger.log("SavedGameUtils: openSnapshot cancelled"))
                    .addOnFailureListener(e -> GoogleAnalyticsUtils.trackBug("SavedGameUtils: exception in openSnapshot", e));
        }catch (Exception e) {
            // Catches exceptions thrown synchronously while starting the call; these are separate
            // from the task's own failure listener.
            GoogleAnalyticsUtils.trackBug("Open snapshot failed", e);
        }
    }

    private static void commitSnapshot(SnapshotsClient snapshotsClient, Snapshot snapshot,
                                
                                SnapshotMetadataChange metadataChange) {
        try {
            // commitAndClose writes the new contents with the metadata change and closes the
            // snapshot; its outcome is only logged or reported.
            snapshotsClient.commitAndClose(snapshot, metadataChange)
                    .addOnCompleteListener(task -> Logger.log("SavedGameUtils: commitSnapshot completed"))
                    .addOnCanceledListener(() -> Logger.log("SavedGameUtils: commitSnapshot cancelled"))
                    .addOnFailureListener(e -> GoogleAnalyticsUtils.trackBug("SavedGameUtils: exception in commitSnapshot", e));
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("Commit snapshot failed", e);
        }
    }

    private static void deleteSnapshot(SnapshotsClient snapshotsClient, SnapshotMetadata metadata) {
        try {
            snapshotsClient.delete(metadata)
                    .addOnCompleteListener(task -> Logger.log("SavedGameUtils: deleteSnapshot completed"))
                    .addOnCanceledListener(() -> Logger.log("SavedGameUtils: deleteSnapshot cancelled"))
                    .addOnFailureListener(e -> GoogleAnalyticsUtils.trackBug("SavedGameUtils: exception in deleteSnapshot", e));
        } catch(Exception e) {
            GoogleAnalyticsUtils.trackBug("Delete snapshot failed", e);
        }
    }

    private static SavedGame readGameSave(byte[] gameSave) {
        // Bytes become text with the platform default charset, the same one getBytes uses in
        // serializeGame.
        String saveString = new String(gameSave);
        final HashMap<String, String> map = new LinkedHashMap<>();
        // StringUtils.split drops empty tokens, including the one after the trailing '@', so the
        // blank check only catches whitespace-only entries; e.g. "RESULTS=a@STATS_X=b@" gives two
        // entries.
        for (String value: StringUtils.split(saveString, ENTRIES_SEPARATOR)) {
            if (StringUtils.isBlank(value)) {
                Logger.log("SavedGameUtils: Blank value???");
            } else {
                // Adjacent separators merge, so "k==v" still yields two parts. "k=v=w" yields
                // three and "k=" yields one, and both are only logged.
                String[] kv = StringUtils.split(value, KV_SEPARATOR);
                if (kv.length != 2) {
                    Logger.log("Cannot deserialize loaded game value: %s", value);
                } else {
                    // A repeated key overwrites the earlier value, while LinkedHashMap keeps the
                    // order of first insertion.
                    map.put(kv[0], kv[1]);
                }
            }
        }
        return new SavedGame(map);
    }

    /**
     * Builds "RESULTS=<results>@" followed by one "STATS_<difficulty>=<stats>@" entry for each
     * Difficulty value, in enum order, then encodes it with the default charset.
     */
    private static byte[] serializeGame() {
        StringBuilder sb = new StringBuilder();

        addEntry(sb, RESULTS_KEY, SerializationUtils.serialize(GameState.getAllResults()));
        Statistics stats = GameState.getStatistics();
        for (Difficulty d : Difficulty.values()) {
            addEntry(sb, statsKey(d), SerializationUtils.serialize(stats.getStats(d)));
        }
        String result = sb.toString();
        Logger.log("SavedResultsUtils: Serialized results: " + result);
        return result.getBytes();
    }

    static String statsKey(Difficulty difficulty) {
        // Uses the Difficulty string form, so keys written by serializeGame and read through
        // SavedGame match only while that form stays the same.
        return STATS_KEY_PREFIX + difficulty;
    }

    private static void addEntry(StringBuilder sb, String key, String value) {
        // Every entry, the last included, ends with ENTRIES_SEPARATOR, and readGameSave ignores
        // the resulting empty token.
        sb.append(key).append(KV_SEPARATOR).append(value).append(ENTRIES_SEPARATOR);
    }
}
