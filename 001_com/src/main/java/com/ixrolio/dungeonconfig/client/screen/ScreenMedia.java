/*
 * Decides where a config's menu background, music and fonts come from, and keeps on-disk media in
 * step with what configs reference. background and music return records holding the raw spec, the
 * folders to search and the source appearance, falling back to this mod's own config.
 * configureFonts hands an ordered list of font places to DungeonsFonts. tidyDownloads prunes the
 * media cache. prepareDefaults copies a mod's bundled media into its cache folder once per session
 * on a separate executor. setupShared points the font namespace, UI state file and media cache at
 * this mod's folder.
 */
package com.ixrolio.dungeonconfig.client.screen;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.Appearance;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.client.ui.DungeonsBackground;
import com.ixrolio.dungeonconfig.client.ui.DungeonsCanvas;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFfmpeg;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFonts;
import com.ixrolio.dungeonconfig.client.ui.DungeonsMediaCache;
import com.ixrolio.dungeonconfig.client.ui.DungeonsMediaFiles;
import com.ixrolio.dungeonconfig.client.ui.DungeonsMusic;
import com.ixrolio.dungeonconfig.client.ui.DungeonsUiState;
import com.ixrolio.dungeonconfig.client.ui.DungeonsVideo;
import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the menu background, music and fonts of a config, and unpacks the
 * default media a mod bundles into the config's cache folder.
 */
final class ScreenMedia {
	/** Upper bound for a single unpacked default file. */
	private static final long MAX_DEFAULT_BYTES = 512L * 1024 * 1024;

	/** Mod ids whose defaults were already prepared this session. */
	private static final Set<String> PREPARED = ConcurrentHashMap.newKeySet();

	/**
	 * All default unpacking runs on this executor, off the calling thread.
	 */
	private static final ExecutorService COPIER = Threads.daemonExecutor("DungeonConfig defaults");

	/** A resolved background: its spec, the folders to search and the appearance it came from. */
	record Background(String spec, List<Path> folders, @Nullable Appearance from) {
		/** Background blur; 0 without an appearance. */
		int blur() {
			return from == null ? 0 : from.blur().getLocalValue();
		}
		/** Background dim; 55 without an appearance. */
		int dim() {
			return from == null ? 55 : from.dim().getLocalValue();
		}
		/** Animation rate: 60 when the configured rate is at least 45, otherwise 30. */
		int fps() {
			// Example: a configured rate of 50 gives 60 and 44 gives 30; with no appearance the
			// result is 30.
			return from != null && from.fps().getLocalValue() >= 45 ? 60 : 30;
		}
	}

	/** A resolved music spec with the folders to search. */
	record Music(String spec, List<Path> folders, @Nullable Appearance from) {
		/** Music volume; 50 without an appearance. */
		int volume() {
			return from == null ? 50 : from.volume().getLocalValue();
		}
	}

	private ScreenMedia() {}

	/** This mod's own config. */
	static DungeonConfig own() {
		return DungeonConfigMod.CONFIG;
	}

	/** Points the shared UI state, font namespace, media cache and FFmpeg folder at this mod's config folder. */
	static void setupShared() {
		DungeonsFonts.setNamespace("dungeonconfig");
		Path shared = own().directory();
		DungeonsUiState.configure(shared.resolve("menu_state.json"));
		DungeonsMediaCache.configure(shared.resolve("cache").resolve("media"));
		DungeonsFfmpeg.setFolders(List.of(shared.resolve("bin")));
	}

	/** Drops cached downloads that no config links to any more. */
	static void tidyDownloads() {
		// Background and music values are added whatever they hold; only the default colors value
		// is checked with isUrl before it is kept.
		List<String> links = new ArrayList<>();
		for (DungeonConfig config : DungeonConfigs.all()) {
			Appearance a = config.appearance();
			if (a != null) {
				links.add(a.background().getLocalValue());
				links.add(a.music().getLocalValue());
			}
			// A default colors link is a download too and has to be kept.
			if (config.defaultColors() != null && SafeDownloader.isUrl(config.defaultColors()))
				links.add(config.defaultColors());
		}
		DungeonsMediaCache.keepOnlyLinks(links.toArray(new String[0]));
	}

	/**
	 * The config's own folder is listed before its unpacked defaults.
	 */
	static List<Path> backgroundFolders(DungeonConfig config) {
		return List.of(
				config.directory().resolve("bg"),
				defaultsDir(config).resolve("bg"));
	}

	static List<Path> musicFolders(DungeonConfig config) {
		return List.of(
				config.directory().resolve("bgmusic"),
				defaultsDir(config).resolve("bgmusic"));
	}

	private static Path defaultsDir(DungeonConfig config) {
		return config.directory().resolve("cache").resolve("defaults");
	}

	/**
	 * Resolves the background of a config. A config other than this mod's own
	 * falls back to this mod's background when it has no appearance, or an
	 * empty value and no files; a named file is also searched in this mod's folders.
	 */
	static Background background(DungeonConfig config) {
		Appearance a = config.appearance();
		DungeonConfig own = own();
		// This mod's config with no appearance yields "none" with no folders. Any other config
		// without an appearance recurses into this mod's config, which never recurses again
		// because config equals own there.
		if (a == null) return config == own ? new Background("none", List.of(), null) : background(own);

		String value = a.background().getLocalValue().trim();
		List<Path> folders = backgroundFolders(config);
		if (config != own) {
			// An empty value with no files in either folder hands over this mod's whole
			// background, including its blur, dim and rate.
			if (value.isEmpty() && !DungeonsBackground.hasFiles(folders))
				return background(own);
			// A named file is also searched in this mod's folders after the config's own. Example:
			// value castle.png in another mod's config searches its bg, its cache/defaults/bg,
			// then this mod's bg and cache/defaults/bg.
			if (!value.isEmpty() && !DungeonsMediaFiles.isOff(value) && !SafeDownloader.isUrl(value))
				folders = join(folders, backgroundFolders(own));
		}
		// A blank value with files present, an off value or a URL keeps only the config's own
		// folders.
		return new Background(value, folders, a);
	}

	/** Same chain as {@link #background}, for the music. */
	static Music music(DungeonConfig config) {
		Appearance a = config.appearance();
		DungeonConfig own = own();
		if (a == null) return config == own ? new Music("none", List.of(), null) : music(own);

		String value = a.music().getLocalValue().trim();
		List<Path> folders = musicFolders(config);
		if (config != own) {
			if (value.isEmpty() && !DungeonsMusic.hasFiles(folders))
				return music(own);
			if (!value.isEmpty() && !DungeonsMediaFiles.isOff(value) && !SafeDownloader.isUrl(value))
				folders = join(folders, musicFolders(own));
		}
		return new Music(value, folders, a);
	}

	/**
	 * Whether the config's background or music can only play through FFmpeg: a video background
	 * (named, linked, or among the files an empty value picks from), or any music, which is always
	 * decoded through the media library.
	 */
	static boolean needsFfmpeg(DungeonConfig config) {
		Background bg = background(config);
		boolean video = DungeonsVideo.isVideo(bg.spec()) || bg.spec().isEmpty()
				&& bg.folders().stream().anyMatch(f -> !DungeonsMediaFiles.list(f, DungeonsVideo::isVideo).isEmpty());
		Music m = music(config);
		boolean music = !DungeonsMediaFiles.isOff(m.spec()) && (!m.spec().isEmpty() || DungeonsMusic.hasFiles(m.folders()));
		return video || music;
	}

	/**
	 * The result is a new mutable list; neither input is changed.
	 */
	private static List<Path> join(List<Path> a, List<Path> b) {
		List<Path> out = new ArrayList<>(a);
		out.addAll(b);
		return out;
	}

	/**
	 * Configures the fonts for a config.
	 *
	 * <p>Places, in order:
	 * <ol>
	 *   <li>the config's {@code fonts} folder;</li>
	 *   <li>for another mod's config, that mod's bundled fonts and this mod's {@code fonts} folder;</li>
	 *   <li>this mod's bundled fonts per role;</li>
	 *   <li>this mod's built-in fonts for the title, value, heading and body roles.</li>
	 * </ol>
	 */
	static void configureFonts(DungeonConfig config) {
		DungeonConfig own = own();
		List<DungeonsFonts.Place> places = new ArrayList<>();
		// Each folder is created first; a failure to create it is ignored and the path is used
		// anyway.
		places.add(DungeonsFonts.Place.folder(folder(config.directory().resolve("fonts"))));
		if (config != own) {
			places.add(DungeonsFonts.Place.resources(modFonts(config.modId())));
			places.add(DungeonsFonts.Place.folder(folder(own.directory().resolve("fonts"))));
		}
		places.add(DungeonsFonts.Place.resources(modFonts(own.modId())));
		String ns = "dungeonconfig";
		List<DungeonsFonts.Source> heavy = List.of(
				new DungeonsFonts.Source(ns, "font/dungeons.ttf", 0),
				new DungeonsFonts.Source(ns, "fonts/sanctum_pixel_bold.ttf", 0));
		List<DungeonsFonts.Source> light = List.of(
				new DungeonsFonts.Source(ns, "fonts/sanctum_pixel.ttf", 0));
		// Only these four roles get built-in sources; a role missing from this map has no built-in
		// entry.
		places.add(DungeonsFonts.Place.resources(Map.of(
				DungeonsFonts.Role.TITLE, heavy, DungeonsFonts.Role.VALUE, heavy,
				DungeonsFonts.Role.HEADING, light, DungeonsFonts.Role.BODY, light)));
		DungeonsFonts.configure(places);
		DungeonsFonts.refresh();
	}

	private static Path folder(Path dir) {
		try { Files.createDirectories(dir); } catch (IOException ignored) {}
		return dir;
	}

	/**
	 * A mod's bundled fonts for every role: a {@code .ttf} and an {@code .otf}
	 * candidate under {@code dungeonconfig/fonts/}, named after the role.
	 */
	private static Map<DungeonsFonts.Role, List<DungeonsFonts.Source>> modFonts(String modId) {
		Map<DungeonsFonts.Role, List<DungeonsFonts.Source>> map = new EnumMap<>(DungeonsFonts.Role.class);
		for (DungeonsFonts.Role role : DungeonsFonts.Role.values()) {
			// Example: role TITLE gives dungeonconfig/fonts/title, tried as title.ttf and then
			// title.otf in the mod's namespace.
			String name = "dungeonconfig/fonts/" + role.name().toLowerCase(Locale.ROOT);
			map.put(role, List.of(
					new DungeonsFonts.Source(modId, name + ".ttf", 0),
					new DungeonsFonts.Source(modId, name + ".otf", 0)));
		}
		return map;
	}

	/**
	 * Unpacks the background and music defaults a mod bundles into the config's
	 * cache, once per mod id and session, on a background thread.
	 */
	static CompletableFuture<Void> prepareDefaults(DungeonConfig config) {
		// add returns false for a repeated mod id, so later calls complete at once even if the
		// first copy is still running or failed.
		if (!PREPARED.add(config.modId())) return CompletableFuture.completedFuture(null);
		String ns = config.modId();
		List<String> bg = direct(DungeonsCanvas.listResources(ns, "dungeonconfig/bg"), "dungeonconfig/bg");
		List<String> music = direct(DungeonsCanvas.listResources(ns, "dungeonconfig/bgmusic"), "dungeonconfig/bgmusic");
		Path base = defaultsDir(config);
		// Nothing bundled and nothing left over to clear.
		if (bg.isEmpty() && music.isEmpty() && !Files.isDirectory(base)) return CompletableFuture.completedFuture(null);
		// The version goes into the marker, so a new release unpacks again.
		String version = config.version();
		// Both folders are copied in sequence. Any exception is logged and turned into a normal
		// completion, so the returned future never completes exceptionally.
		return CompletableFuture.runAsync(() -> {
			copy(ns, bg, base.resolve("bg"), version);
			copy(ns, music, base.resolve("bgmusic"), version);
		}, COPIER).exceptionally(e -> {
			DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't unpack the default menu media of {}: {}",
					ns, e.toString());
			return null;
		});
	}

	/** Keeps only the direct children of {@code folder}, no files in subfolders. */
	private static List<String> direct(List<String> paths, String folder) {
		List<String> out = new ArrayList<>();
		for (String path : paths) {
			// Example: for folder dungeonconfig/bg, the path dungeonconfig/bg/a.png gives rest
			// a.png and is kept, while dungeonconfig/bg/x/a.png gives x/a.png and is dropped.
			// Math.min stops a path shorter than the prefix from throwing; it yields an empty
			// rest.
			String rest = path.substring(Math.min(path.length(), folder.length() + 1));
			if (!rest.isEmpty() && rest.indexOf('/') < 0) out.add(path);
		}
		return out;
	}

	/**
	 * Copies a defaults folder to disk, one file per resource: each file is written to a {@code .part} file and moved into place, a marker holding the version and resource paths skips work that's done, and a resource that won't read or write is logged, never thrown. When nothing is shipped any more, the previous defaults are removed.
	 */
	private static void copy(String ns, List<String> paths, Path target, String version) {
		try {
			Path marker = target.resolve(".source");
			// The stamp is the version followed by each path on its own line, so any change of
			// version, path or path order fails the comparison.
			String stamp = version + "\n" + String.join("\n", paths);
			Set<String> names = new HashSet<>();
			// Only the last path segment is used as the file name on disk.
			for (String path : paths) names.add(path.substring(path.lastIndexOf('/') + 1));
			// Skipping needs both a matching marker and every expected file present, so a deleted
			// file causes a full recopy.
			if (Files.isRegularFile(marker) && stamp.equals(Files.readString(marker, StandardCharsets.UTF_8))
					&& names.stream().allMatch(n -> Files.isRegularFile(target.resolve(n)))) {
				return; // already unpacked from this exact release, nothing changed.
			}
			if (paths.isEmpty()) {
				if (Files.isDirectory(target)) clear(target, Set.of()); // no defaults now - remove a previous build's files
				return;
			}
			Files.createDirectories(target);
			// Every regular file not named in this release is deleted, including old .part files
			// and the marker itself, which is written again at the end.
			clear(target, names);
			for (String path : paths) {
				Path out = target.resolve(path.substring(path.lastIndexOf('/') + 1));
				Path part = out.resolveSibling(out.getFileName() + ".part");
				try (InputStream in = DungeonsCanvas.openResource(ns, path)) {
					// A resource that cannot be opened produces no file; the marker is still
					// written, but the missing file fails the check next time and forces a recopy.
					if (in == null) continue;
					long written = 0;
					try (OutputStream o = Files.newOutputStream(part)) {
						byte[] buf = new byte[64 * 1024];
						for (int n; (n = in.read(buf)) > 0; ) {
							written += n;
							// The count is checked before writing, so the copy stops at the first
							// chunk that passes 512 MiB, and the catch deletes the partial .part
							// file.
							if (written > MAX_DEFAULT_BYTES) throw new IOException(path + " is too large");
							o.write(buf, 0, n);
						}
					}
					// Writing to .part and then moving means the target name only ever holds a
					// finished copy; REPLACE_EXISTING overwrites the previous file.
					Files.move(part, out, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					// A failure on one file removes its partial copy, is logged, and the loop goes
					// on with the next resource.
					Files.deleteIfExists(part);
					DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't unpack {}:{}: {}",
							ns, path, e.getMessage());
				}
			}
			// The marker is written last, so an interrupted copy is redone next time.
			Files.writeString(marker, stamp, StandardCharsets.UTF_8);
		} catch (IOException e) {
			DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't unpack the default menu media of {} into {}: {}",
					ns, target, e.getMessage());
		}
	}

	/** Removes regular files of {@code dir} whose names are not in {@code keep}. */
	private static void clear(Path dir, Set<String> keep) throws IOException {
		// Files.list is not recursive and only regular files are removed, so subfolders and their
		// contents stay.
		try (Stream<Path> list = Files.list(dir)) {
			for (Path file : (Iterable<Path>) list::iterator) {
				String name = file.getFileName().toString();
				if (Files.isRegularFile(file) && !keep.contains(name)) Files.deleteIfExists(file);
			}
		}
	}
}
