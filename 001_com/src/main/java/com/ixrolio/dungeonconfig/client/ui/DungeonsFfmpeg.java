package com.ixrolio.dungeonconfig.client.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Locating and driving the FFmpeg binary.
 *
 * <p>A configured install folder wins when one is set, then PATH, then the
 * usual package-manager homes. The lookup is cached so it doesn't re-scan
 * the disk on every call.
 */
public final class DungeonsFfmpeg {
	@Nullable
	private static Path cachedFfmpeg;
	private static List<Path> folders = List.of();
	private static long cachedAt;
	private static boolean cached;

	private DungeonsFfmpeg() {}

	/** Extra folders to look in ahead of PATH — usually a configured install folder. */
	public static synchronized void setFolders(List<Path> list) {
		if (list.equals(folders)) return;
		folders = List.copyOf(list);
		cached = false;
	}

	/**
	 * Where an install should land — the first configured folder, or
	 * {@code ffmpeg} relative to the working directory when none is set.
	 * Created on demand.
	 */
	public static synchronized Path installFolder() {
		Path bin = folders.isEmpty() ? Path.of("ffmpeg") : folders.get(0);
		try {
			Files.createDirectories(bin);
		} catch (IOException ignored) {
			// Best effort; a failure here is ignored.
		}
		return bin;
	}

	/** Drop the lookup cache so the next {@link #find()} re-scans. */
	public static synchronized void forget() {
		cached = false;
	}

	public static boolean available() {
		return find() != null;
	}

	/**
	 * Find the ffmpeg executable: a configured folder first (each entry and its
	 * {@code bin}), then PATH, then the standard package-manager locations.
	 * The result is cached for 30 seconds.
	 */
	@Nullable
	public static synchronized Path find() {
		long now = System.nanoTime();
		if (cached && now - cachedAt < 30_000_000_000L) return cachedFfmpeg;
		cached = true;
		cachedAt = now;
		boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
		String exe = windows ? "ffmpeg.exe" : "ffmpeg";
		List<Path> candidates = new ArrayList<>();
		for (Path folder : folders) {
			candidates.add(folder.resolve(exe));
			candidates.add(folder.resolve("bin").resolve(exe));
		}
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (!dir.isBlank()) {
					try {
						candidates.add(Path.of(dir.trim()).resolve(exe));
					} catch (RuntimeException ignored) {
						// A malformed PATH entry must not bring down the search.
					}
				}
			}
		}
		if (!windows) {
			candidates.add(Path.of("/opt/homebrew/bin/ffmpeg"));
			candidates.add(Path.of("/usr/local/bin/ffmpeg"));
			candidates.add(Path.of("/usr/bin/ffmpeg"));
		}
		cachedFfmpeg = null;
		for (Path candidate : candidates) {
			try {
				if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
					cachedFfmpeg = candidate;
					break;
				}
			} catch (RuntimeException ignored) {
			}
		}
		return cachedFfmpeg;
	}

	/**
	 * The input arguments for {@code source}, which is a URL when remote or
	 * a file path otherwise. A URL gets an HTTP allow-list plus reconnect and
	 * read-timeout options; a local file is limited to the file protocol and
	 * may be looped.
	 */
	public static List<String> input(String source, boolean remote, boolean loop) {
		List<String> args = new ArrayList<>();
		if (remote) {
			args.addAll(List.of(
				"-protocol_whitelist", "http,https,tcp,tls,crypto",
				"-reconnect", "1", "-reconnect_streamed", "1",
				"-rw_timeout", "15000000"));
		} else {
			args.addAll(List.of("-protocol_whitelist", "file"));
			if (loop) args.addAll(List.of("-stream_loop", "-1"));
		}
		args.addAll(List.of("-i", source));
		return args;
	}

	/**
	 * Run ffmpeg with the shared hide-banner/quiet/no-stdin preamble. Stdin is
	 * closed right away; stderr stays piped for the caller to drain.
	 */
	public static Process start(Path ffmpeg, List<String> args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(
			ffmpeg.toString(), "-hide_banner", "-loglevel", "error", "-nostdin"));
		cmd.addAll(args);
		Process p = new ProcessBuilder(cmd).start();
		p.getOutputStream().close();
		return p;
	}

	/**
	 * Drain stderr on a daemon thread so it can't fill its buffer and block
	 * ffmpeg, keeping the last line in {@code lastLine[0]}. Returns the thread.
	 */
	public static Thread drainErrors(Process p, String[] lastLine) {
		Thread t = new Thread(() -> {
			try (InputStream err = p.getErrorStream()) {
				String text = new String(err.readAllBytes(), StandardCharsets.UTF_8).trim();
				if (!text.isEmpty()) {
					String[] lines = text.split("\\R");
					lastLine[0] = lines[lines.length - 1];
				}
			} catch (IOException ignored) {
			}
		}, "DungeonsUi FFmpeg errors");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** True when the path (before any query or fragment) ends with one of the extensions. */
	public static boolean hasExtension(String name, List<String> extensions) {
		String lower = name.toLowerCase(Locale.ROOT);
		int query = lower.indexOf('?');
		if (query >= 0) lower = lower.substring(0, query);
		int hash = lower.indexOf('#');
		if (hash >= 0) lower = lower.substring(0, hash);
		for (String ext : extensions) {
			if (lower.endsWith(ext)) return true;
		}
		return false;
	}
}
