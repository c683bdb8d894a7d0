/*
 * Holds one lazily created Velocity engine that all callers share, and offers two string checks
 * for classifying media links: a file-extension match and a YouTube host match.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.velocityprime.Velocity;
import com.ixrolio.velocityprime.codec.hw.HardwareVideo;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bridge to Velocity Prime: one shared engine instance for the videos a
 * GUI shows, plus simple link checks.
 */
public final class DungeonsMedia {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    /**
     * Created on the first velocity() call and only read or written while holding the class lock.
     */
    private static Velocity velocity;

    private DungeonsMedia() {}

    /** The shared engine, built on first use; logs the GPU decoding status. */
    public static synchronized Velocity velocity() {
        // The synchronized method makes sure that two threads calling at the same time share one
        // engine instead of creating two.
        if (velocity == null) {
            velocity = Velocity.create();
            LOGGER.info("Media engine: Velocity Prime, GPU video decoding {}", HardwareVideo.status());
        }
        return velocity;
    }

    /** True when {@code name} ends in one of {@code extensions}, ignoring any query or fragment. */
    public static boolean hasExtension(String name, List<String> extensions) {
        // Example: "Clip.MP4?x=1#t" becomes "clip.mp4" and matches ".mp4"; extensions must be
        // given in lowercase to match.
        String lower = name.toLowerCase(Locale.ROOT);
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        int hash = lower.indexOf('#');
        if (hash >= 0) {
            lower = lower.substring(0, hash);
        }
        for (String ext : extensions) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** True for youtube.com, youtu.be and youtube-nocookie.com over http(s). */
    public static boolean isYoutube(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.matches("^https?://([a-z0-9-]+\\.)*(youtube\\.com|youtu\\.be|youtube-nocookie\\.com)(/.*)?$");
    }
}
