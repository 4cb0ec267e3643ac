// Plain stand-in for an opened Play Games saved-game snapshot: a locally stored snapshot opened
// by the stand-in SnapshotsClient.
package com.google.android.gms.games.snapshot;

public interface Snapshot {

    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
