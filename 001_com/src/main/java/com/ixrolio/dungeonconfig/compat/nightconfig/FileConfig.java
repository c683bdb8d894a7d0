/*
 * Extends a modifiable Config with a backing file path and a load, save and close lifecycle; its
 * static factories all delegate to CommentedFileConfig, so configs made here also carry comments.
 */
package com.ixrolio.dungeonconfig.compat.nightconfig;

import java.io.File;
import java.nio.file.Path;

/**
 * A {@link Config} with an associated file.
 */
public interface FileConfig extends Config, AutoCloseable {

    Path getNioPath();

    default File getFile() {
        // Derived from getNioPath, so implementations supply only the path.
        return getNioPath().toFile();
    }

    void load();
    void save();

    /**
     * Redeclared without AutoCloseable's checked Exception, so try-with-resources on a FileConfig
     * needs no catch.
     */
    @Override
    void close();

    // ---- creation, mirroring Night Config ----

    static CommentedFileConfig of(Path file) {
        return CommentedFileConfig.of(file);
    }

    static CommentedFileConfig of(File file) {
        return CommentedFileConfig.of(file);
    }

    static CommentedFileConfig of(String file) {
        return CommentedFileConfig.of(file);
    }

    static CommentedFileConfig.Builder builder(Path file) {
        return CommentedFileConfig.builder(file);
    }

    static CommentedFileConfig.Builder builder(File file) {
        return CommentedFileConfig.builder(file);
    }

    static CommentedFileConfig.Builder builder(String file) {
        return CommentedFileConfig.builder(file);
    }
}
