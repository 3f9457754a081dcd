// Stand-in for a Play Games saved game's metadata: its name, description and last-modified time.
package com.google.android.gms.games.snapshot;

/**
 * A constructible class here; Play Games' SnapshotMetadata is an interface with no public
 * constructor.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long lastModified;

    public SnapshotMetadata(String uniqueName, String description, long lastModified) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModified = lastModified;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModified;
    }

    @Override
    public String toString() {
        return uniqueName + " (" + description + ", " + lastModified + ")";
    }
}
