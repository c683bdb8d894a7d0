/*
 * Downloads a link on a daemon thread pool under one overall deadline and a byte cap, either into
 * memory or streamed to a file. Each hop is resolved and rejected if any address is private or
 * local, then opened: https through a socket factory that records the real peer for a check after
 * connecting, plain http through a proxy set to the checked address. Redirects are followed by
 * hand, up to MAX_REDIRECTS, and may not leave https. fetchToFile writes into a .part file and
 * moves it into place only after a complete, uncancelled download, deleting it on any failure.
 */
package com.ixrolio.dungeonconfig.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Downloads with a deadline, a response-size cap before and while reading, manual redirects that
 * stay https, plain-http hops pinned to the address they were checked against, and https hops
 * checked for where they actually connected.
 */
public final class SafeDownloader {
    /** Default size cap for {@link #fetch(String)}: 8 MB. */
    public static final int MAX_IMAGE_BYTES = 8 * 1024 * 1024;

    /**
     * Hops run from 0 to MAX_REDIRECTS inclusive, so up to six requests: the first plus five
     * redirects.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Covers every hop and the body read together, not each request separately.
     */
    private static final long DEADLINE_MILLIS = 30_000;
    /**
     * Per-hop connect and read timeout, shortened further once less than this remains of the
     * overall deadline.
     */
    private static final int HOP_TIMEOUT_MILLIS = 20_000;

    /**
     * body is empty when the download was streamed to a file; path comes from the URI of the final
     * hop after redirects, and contentType is lower-cased or empty.
     */
    public record Result(byte[] body, String contentType, String path) {
        public boolean looksLikeText() {
            // For example, contentType "text/plain; charset=utf-8" or a final path ending in
            // ".TXT" both count as text.
            return contentType.startsWith("text/plain") || path.toLowerCase(Locale.ROOT).endsWith(".txt");
        }
    }

    // Cached pool of daemon threads, so downloads never keep the game from exiting.
    private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "DungeonConfig download");
        t.setDaemon(true);
        return t;
    });

    private SafeDownloader() {
    }

    /**
     * A case-insensitive prefix test only; the rest of the link is checked later by download.
     */
    public static boolean isUrl(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.startsWith("https://") || lower.startsWith("http://");
    }

    public static CompletableFuture<Result> fetch(String url) {
        return fetch(url, MAX_IMAGE_BYTES, DEADLINE_MILLIS);
    }

    public static CompletableFuture<Result> fetch(String url, int maxBytes, long deadlineMillis) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // URI.create throws on malformed links; that, like any IOException, is rethrown so
                // the future completes exceptionally with the same message.
                return download(URI.create(url.trim()), maxBytes, deadlineMillis, null, null, null);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }, DOWNLOADS);
    }

    /** Streams the body to {@code target} (written to a {@code .part} sibling, moved on success). */
    public static CompletableFuture<Result> fetchToFile(String url, Path target, long maxBytes, long deadlineMillis) {
        return fetchToFile(url, target, maxBytes, deadlineMillis, null);
    }

    /** As {@link #fetchToFile(String, Path, long, long)}, adding each chunk's size to {@code progress}. */
    public static CompletableFuture<Result> fetchToFile(String url, Path target, long maxBytes, long deadlineMillis, @Nullable AtomicLong progress) {
        return fetchToFile(url, target, maxBytes, deadlineMillis, progress, null);
    }

    /** As above, stopping with an {@link IOException} when {@code cancelled} turns true. */
    public static CompletableFuture<Result> fetchToFile(String url, Path target, long maxBytes, long deadlineMillis, @Nullable AtomicLong progress, @Nullable BooleanSupplier cancelled) {
        return CompletableFuture.supplyAsync(() -> {
            // For a target of "pack.zip" the body is first written to "pack.zip.part" in the same
            // folder.
            Path part = target.resolveSibling(target.getFileName() + ".part");
            try {
                Files.createDirectories(target.getParent());
                Result result = download(URI.create(url.trim()), maxBytes, deadlineMillis, part, progress, cancelled);
                // A cancel that arrives after the last chunk still discards the file instead of
                // moving it.
                checkCancelled(cancelled);
                FileUtil.moveReplacing(part, target);
                return result;
            } catch (Exception e) {
                // A truncated download must never pass for a finished file.
                try {
                    Files.deleteIfExists(part);
                } catch (IOException ignored) {
                }
                throw new RuntimeException(e.getMessage(), e);
            }
        }, DOWNLOADS);
    }

    private static Result download(URI uri, long maxBytes, long deadlineMillis, @Nullable Path file, @Nullable AtomicLong progress, @Nullable BooleanSupplier cancelled) throws IOException {
        // One deadline for the whole call, so time spent on redirects reduces what is left for the
        // body.
        long deadline = System.currentTimeMillis() + deadlineMillis;
        for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
            checkCancelled(cancelled);
            // remaining throws once the deadline has passed; the int cast is safe because the
            // value is at most HOP_TIMEOUT_MILLIS. With a 30 s deadline and 25 s used, this hop
            // gets 5000 ms.
            int timeout = (int) Math.min(HOP_TIMEOUT_MILLIS, remaining(deadline));
            // Resolved and checked again on every hop, since a redirect can point to another host.
            Connection connection = open(uri, allowedAddress(uri));
            HttpURLConnection conn = connection.http();
            try {
                // Redirects are followed in this loop rather than by the connection, so each
                // target gets its scheme, address and peer checks.
                conn.setInstanceFollowRedirects(false);
                conn.setUseCaches(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestProperty("User-Agent", "DungeonConfig");
                // Callers raising the cap above MAX_IMAGE_BYTES accept any type; the default asks
                // for images, with plain text as a lower preference.
                conn.setRequestProperty("Accept", maxBytes > MAX_IMAGE_BYTES ? "*/*" : "image/*, text/plain;q=0.9");
                // No keep-alive: every hop gets its own, freshly checked connection.
                conn.setRequestProperty("Connection", "close");
                conn.connect();
                // After connect: the factory has created the socket and captured where we landed.
                connection.verifyPeer();

                int status = conn.getResponseCode();
                // 307 and 308 are literals because HttpURLConnection has no constants for them.
                if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307 || status == 308) {
                    String location = conn.getHeaderField("Location");
                    if (location == null || location.isBlank()) {
                        throw new IOException("Redirect without a target");
                    }
                    // Relative Location values resolve against the current URI, so "/img.png"
                    // keeps the current host.
                    URI next = uri.resolve(location.trim());
                    // Never step down from https.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(next.getScheme())) {
                        throw new IOException("Refusing to follow a redirect away from https");
                    }
                    uri = next;
                } else if (status / 100 == 2) {
                    // An unknown length reads as -1 and passes here; read enforces the cap while
                    // streaming.
                    long declared = conn.getContentLengthLong();
                    if (declared > maxBytes) {
                        throw tooLarge(maxBytes);
                    }
                    byte[] body = read(conn, maxBytes, deadline, file, progress, cancelled);
                    String type = conn.getContentType() == null ? "" : conn.getContentType().toLowerCase(Locale.ROOT);
                    String path = uri.getPath() == null ? "" : uri.getPath();
                    return new Result(body, type, path);
                } else {
                    // Any other status, such as 404 or 304, ends the download with "HTTP 404" or
                    // similar.
                    throw new IOException("HTTP " + status);
                }
            } finally {
                // Runs for redirect hops as well, so no connection outlives its hop.
                conn.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }

    private static long remaining(long deadline) throws IOException {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            throw new IOException("Download timed out");
        }
        return left;
    }

    private static void checkCancelled(@Nullable BooleanSupplier cancelled) throws IOException {
        if (cancelled != null && cancelled.getAsBoolean()) {
            throw new IOException("Download cancelled");
        }
    }

    private static byte[] read(HttpURLConnection conn, long maxBytes, long deadline, @Nullable Path file, @Nullable AtomicLong progress, @Nullable BooleanSupplier cancelled) throws IOException {
        // null when streaming to a file, which makes the returned body an empty array.
        ByteArrayOutputStream memory = file == null ? new ByteArrayOutputStream() : null;
        try (InputStream in = conn.getInputStream();
             OutputStream out = file != null
                 ? new BufferedOutputStream(Files.newOutputStream(file), 65536) : memory) {
            byte[] buffer = new byte[65536];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                total += n;
                // Checked before the chunk is written, so neither the file nor memory ever holds
                // more than maxBytes.
                if (total > maxBytes) {
                    throw tooLarge(maxBytes);
                }
                // The read timeout only bounds one blocking read; this enforces the overall
                // deadline between chunks.
                remaining(deadline);
                checkCancelled(cancelled);
                out.write(buffer, 0, n);
                if (progress != null) {
                    // Counted only for 2xx bodies and never rolled back, so a failed download
                    // leaves its partial count here.
                    progress.addAndGet(n);
                }
            }
        }
        return memory == null ? new byte[0] : memory.toByteArray();
    }

    private static IOException tooLarge(long limit) {
        // Integer division: a limit of 8,388,608 reads "8 MB", and any limit under 1 MB reads "0
        // MB".
        return new IOException("Download is larger than " + limit / 1024 / 1024 + " MB");
    }

    /**
     * The socket factory matters only on https: it is what reveals where the socket landed.
     * It wraps the connection's own SSL socket factory, so its TLS settings stay.
     */
    private record Connection(HttpURLConnection http, @Nullable CheckingSocketFactory sockets) {
        /**
         * On http hops sockets is null and the address check already happened through the pinned
         * proxy.
         */
        void verifyPeer() throws IOException {
            if (sockets == null) {
                return;
            }
            Socket socket = sockets.created;
            // A socket that was created but never connected has no remote address, which counts as
            // unverifiable here.
            InetAddress peer = socket == null ? null : socket.getInetAddress();
            if (peer == null) {
                throw new IOException("Couldn't check where the download connected to");
            }
            if (isBlocked(peer)) {
                throw new IOException("Local and private network addresses are not allowed");
            }
        }
    }

    private static Connection open(URI uri, InetAddress address) throws IOException {
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            // NO_PROXY makes the socket go straight to the host, so the recorded peer is the real
            // server; the checked address is not used on https.
            HttpsURLConnection conn = (HttpsURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
            // Built per hop, so each record holds only that hop's socket.
            CheckingSocketFactory sockets = new CheckingSocketFactory(conn.getSSLSocketFactory());
            conn.setSSLSocketFactory(sockets);
            return new Connection(conn, sockets);
        }
        // Plain http has no socket factory to check the peer with, so this hop goes through a
        // transport pinned to the address that was checked.
        int port = uri.getPort() != -1 ? uri.getPort() : 80;
        Proxy pinned = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address, port));
        return new Connection((HttpURLConnection) uri.toURL().openConnection(pinned), null);
    }

    /** The first resolved address, every one of which must be public. */
    private static InetAddress allowedAddress(URI uri) throws IOException {
        // Needed here too because a redirect from plain http can name any scheme.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            throw new IOException("Only http(s) links are allowed");
        }
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            throw new IOException("Link has no host");
        }
        // Check all of them, not only the one that ends up being used.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        if (addresses.length == 0) {
            throw new IOException("Couldn't resolve " + host);
        }
        for (InetAddress address : addresses) {
            if (isBlocked(address)) {
                throw new IOException("Local and private network addresses are not allowed");
            }
        }
        // Only http hops use this address; https relies on verifyPeer instead.
        return addresses[0];
    }

    /**
     * Wraps an SSL socket factory and remembers the last socket it created, so the peer can be
     * checked after connecting.
     */
    private static final class CheckingSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory inner;
        @Nullable
        volatile Socket created;

        CheckingSocketFactory(SSLSocketFactory inner) {
            this.inner = inner;
        }

        private Socket track(Socket socket) {
            created = socket;
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return inner.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return inner.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return track(inner.createSocket());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return track(inner.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return track(inner.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return track(inner.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return track(inner.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return track(inner.createSocket(address, port, localAddress, localPort));
        }
    }

    private static boolean isBlocked(InetAddress address) {
        // These built-in checks cover both IPv4 and IPv6; the byte checks below add the ranges
        // they miss.
        if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
            || address.isAnyLocalAddress() || address.isMulticastAddress()) {
            return true;
        }
        byte[] b = address.getAddress();
        if (address instanceof Inet4Address) {
            return isBlockedV4(b, 0);
        }
        if (address instanceof Inet6Address && b.length == 16) {
            // fc00::/7 unique-local, which isSiteLocalAddress does not cover.
            if ((b[0] & 0xfe) == 0xfc) {
                return true;
            }
            boolean zeroPrefix = true;
            // True when the first ten bytes are all zero, the prefix shared by the IPv4-mapped and
            // IPv4-compatible forms.
            for (int i = 0; i < 10; i++) {
                zeroPrefix &= b[i] == 0;
            }
            // IPv4-mapped (::ffff:a.b.c.d) and IPv4-compatible (::a.b.c.d) addresses are checked
            // by their embedded IPv4 address.
            if (zeroPrefix && ((b[10] == (byte) 0xff && b[11] == (byte) 0xff) || (b[10] == 0 && b[11] == 0))) {
                return isBlockedV4(b, 12);
            }
            // The NAT64 prefix 64:ff9b::/96 embeds an IPv4 address in the last four bytes.
            if (b[0] == 0x00 && b[1] == 0x64 && b[2] == (byte) 0xff && b[3] == (byte) 0x9b) {
                return isBlockedV4(b, 12);
            }
            // 6to4 (2002::/16) carries an IPv4 address in bytes 2..5.
            if (b[0] == 0x20 && b[1] == 0x02) {
                return isBlockedV4(b, 2);
            }
        }
        return false;
    }

    private static boolean isBlockedV4(byte[] b, int at) {
        int a0 = b[at] & 0xff;
        int a1 = b[at + 1] & 0xff;
        int a2 = b[at + 2] & 0xff;
        return a0 == 0 || a0 == 10 || a0 == 127 || a0 >= 224       // unspecified, private, loopback, multicast/reserved
            || (a0 == 100 && a1 >= 64 && a1 <= 127)                // 100.64.0.0/10
            || (a0 == 169 && a1 == 254)                            // IPv4 link-local
            || (a0 == 172 && a1 >= 16 && a1 <= 31)                 // 172.16.0.0/12
            || (a0 == 192 && a1 == 168)                            // 192.168.0.0/16
            || (a0 == 192 && a1 == 0 && a2 == 0)                   // 192.0.0.0/24
            || (a0 == 198 && (a1 == 18 || a1 == 19));               // 198.18.0.0/15
    }
}
