package com.ixrolio.dungeonconfig.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.Nullable;

/** File writes that never leave a half-written file behind. */
public final class FileUtil {

  private FileUtil() {}

  /** Writes {@code text} as UTF-8 to a sibling temporary file, then moves it over {@code path}. */
  public static void writeStringAtomically(Path path, CharSequence text) throws IOException {
    Path dir = path.toAbsolutePath().getParent();
    Files.createDirectories(dir);
    Path tmp = Files.createTempFile(dir, path.getFileName().toString(), ".tmp");
    try {
      Files.writeString(tmp, text, StandardCharsets.UTF_8);
      moveReplacing(tmp, path);
    } finally {
      Files.deleteIfExists(tmp);
    }
  }

  /** Moves {@code source} onto {@code target}, replacing it, atomically where the file system can. */
  public static void moveReplacing(Path source, Path target) throws IOException {
    try {
      Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (AtomicMoveNotSupportedException e) {
      Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Copies a file that couldn't be read to {@code <name>.bad}, {@code <name>.bad1}, ... (the first
   * free name) and returns the copy, or null when it couldn't be made.
   */
  public static @Nullable Path backupBadFile(Path path) {
    try {
      Path copy = path.resolveSibling(path.getFileName() + ".bad");
      for (int i = 1; Files.exists(copy); i++) {
        copy = path.resolveSibling(path.getFileName() + ".bad" + i);
      }
      return Files.copy(path, copy);
    } catch (IOException e) {
      return null;
    }
  }
}
