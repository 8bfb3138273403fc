/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * UploadStore: keeps uploaded files in a temp folder (deleted when the JVM exits), names each by
 * the md5 of its bytes, and serves it back at GET /files/{md5}. An upload endpoint calls
 * save(part) and answers Reply.upload(stored.md5, uploads.url(req, stored.md5), ext).
 */
package com.torvera.truck.stub.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadStore {
    public static final String FILES_PATH = "/files/";

    /** A file kept by the store. */
    public static final class Stored {
        public final String md5;
        public final String filename;
        public final String contentType;
        public final long size;
        public final Path path;

        Stored(String md5, String filename, String contentType, long size, Path path) {
            this.md5 = md5;
            this.filename = filename;
            this.contentType = contentType;
            this.size = size;
            this.path = path;
        }
    }

    private final Path dir;
    private final Map<String, Stored> byMd5 = new ConcurrentHashMap<>();

    public UploadStore() {
        try {
            dir = Files.createTempDirectory("truck-stub-uploads-");
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create the upload folder", e);
        }
        dir.toFile().deleteOnExit(); // registered first, so deleted after the files in it
    }

    public Path dir() {
        return dir;
    }

    /** Saves the part's bytes as {md5}, returns what was stored (the same md5 twice keeps one file). */
    public Stored save(Multipart.FilePart part) {
        String md5 = md5(part.bytes);
        String type = part.contentType;
        if (type == null || type.isBlank() || type.startsWith("application/octet-stream")) {
            String guess = URLConnection.guessContentTypeFromName(part.filename);
            type = guess != null ? guess : "application/octet-stream";
        }
        String contentType = type;
        return byMd5.computeIfAbsent(md5, k -> {
            Path p = dir.resolve(k);
            try {
                Files.write(p, part.bytes);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot save upload " + part.filename, e);
            }
            File f = p.toFile();
            f.deleteOnExit();
            return new Stored(k, part.filename, contentType, part.bytes.length, p);
        });
    }

    /** The stored file with this md5, or null. */
    public Stored get(String md5) {
        return md5 == null ? null : byMd5.get(md5);
    }

    /** Where the file with this md5 is served, built from the request's Host header. */
    public String url(Request req, String md5) {
        String host = req.header("Host");
        if (host == null || host.isBlank()) host = req.localHost;
        return "http://" + host + FILES_PATH + md5;
    }

    /** Registers GET /files/{md5}. */
    public void routes(Router router) {
        router.get(FILES_PATH + "{md5}", req -> {
            Stored s = get(req.pathParam("md5"));
            if (s == null) return Reply.error(404, Reply.NOT_FOUND, "没有这个文件");
            return Reply.file(Files.readAllBytes(s.path), s.contentType);
        });
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
