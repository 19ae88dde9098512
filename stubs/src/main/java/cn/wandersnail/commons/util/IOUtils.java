/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: quiet
 * closing of streams.
 */
package cn.wandersnail.commons.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /** Closes each non-null closeable, ignoring IOExceptions. */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
