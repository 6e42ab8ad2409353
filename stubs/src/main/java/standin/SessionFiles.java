/* Stand-in support: files in the profile directory that stand-ins change within a configuration session, held until ConfigService.save writes them or ConfigService.discard drops them. Not the product's code. */
package standin;

import com.ibm.websphere.management.Session;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pending contents of profile files, per session. A session reads its own pending content of a
 * file, else the file on disk. A change made with a null session is written at once.
 */
public final class SessionFiles {
    private static final Map<Long, Map<File, byte[]>> PENDING = new HashMap<>();

    private SessionFiles() {
    }

    /** The file as the session sees it, or null when it does not exist. */
    public static synchronized byte[] read(Session session, File file) throws IOException {
        Map<File, byte[]> files = session == null ? null : PENDING.get(session.getId());
        if (files != null && files.containsKey(file.getAbsoluteFile())) {
            return files.get(file.getAbsoluteFile());
        }
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static synchronized void write(Session session, File file, byte[] content) throws IOException {
        if (session == null) {
            store(file, content);
        } else {
            PENDING.computeIfAbsent(session.getId(), k -> new LinkedHashMap<>()).put(file.getAbsoluteFile(), content);
        }
    }

    /** Writes the session's pending files. */
    public static synchronized void save(Session session) {
        Map<File, byte[]> files = session == null ? null : PENDING.remove(session.getId());
        if (files != null) {
            for (Map.Entry<File, byte[]> e : files.entrySet()) {
                try {
                    store(e.getKey(), e.getValue());
                } catch (IOException x) {
                    throw new UncheckedIOException("Cannot write " + e.getKey(), x);
                }
            }
        }
    }

    public static synchronized void discard(Session session) {
        if (session != null) {
            PENDING.remove(session.getId());
        }
    }

    private static void store(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }
}
