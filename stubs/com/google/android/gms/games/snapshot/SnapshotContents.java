// Plain stand-in for the contents of an opened Play Games snapshot: an in-memory copy of the
// locally stored bytes, written back only by SnapshotsClient.commitAndClose.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {

    /** Throws IOException once the snapshot has been committed and closed. */
    byte[] readFully() throws IOException;

    /** Replaces the whole contents; false once the snapshot has been committed and closed. */
    boolean writeBytes(byte[] content);
}
