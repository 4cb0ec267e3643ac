// Plain stand-in for the metadata of a Play Games snapshot as kept by the stand-in
// SnapshotsClient. Times are in milliseconds; 0 means never saved / no played time recorded.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {

    long getLastModifiedTimestamp();

    String getUniqueName();

    long getPlayedTime();
}
