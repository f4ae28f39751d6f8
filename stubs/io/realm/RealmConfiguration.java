// Stand-in for Realm's RealmConfiguration (io.realm): names a database. Its rows live in memory
// for the process, one store per file path (the app's files folder plus the name).
package io.realm;

import java.io.File;

public class RealmConfiguration {

    static final String DEFAULT_NAME = "default.realm";

    private final String path;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.name).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private final File directory;
        private String name = DEFAULT_NAME;

        public Builder() {
            directory = Realm.getFilesDirectory();
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        /**
         * Kept for the callers; the in-memory store has no schema versions, so there is never a
         * migration to run.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
