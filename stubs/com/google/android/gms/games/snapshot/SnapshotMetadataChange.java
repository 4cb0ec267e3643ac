// Plain stand-in for a Play Games snapshot metadata change. Only the played time is carried;
// null means "leave the played time as it is".
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private final Long playedTimeMillis;

    private SnapshotMetadataChange(Long playedTimeMillis) {
        this.playedTimeMillis = playedTimeMillis;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public static final class Builder {

        private Long playedTimeMillis;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            playedTimeMillis = metadata.getPlayedTime();
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(playedTimeMillis);
        }
    }
}
