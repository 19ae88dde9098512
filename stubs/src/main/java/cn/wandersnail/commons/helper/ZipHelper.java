/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: zips
 * files and directories into targetDir/name.zip.
 */
package cn.wandersnail.commons.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    public static ZipBuilder zip() {
        return new ZipBuilder();
    }

    public static class ZipBuilder {
        private final List<File> sources = new ArrayList<>();
        private boolean replace;
        private int level = Deflater.DEFAULT_COMPRESSION;
        private String targetDir;
        private String name;

        /** A file, or a directory that goes in with its name as the top folder. */
        public ZipBuilder addSourceFile(File file) {
            sources.add(file);
            return this;
        }

        /** Whether an existing archive of the same name is overwritten; if not, execute gives null. */
        public ZipBuilder setReplace(boolean replace) {
            this.replace = replace;
            return this;
        }

        /** A java.util.zip.Deflater level. */
        public ZipBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        /** The archive is targetDir/name.zip. */
        public ZipBuilder setTarget(String targetDir, String name) {
            this.targetDir = targetDir;
            this.name = name;
            return this;
        }

        /** Writes the archive; returns it, or null on failure. */
        public File execute() {
            File target = new File(targetDir, name + ".zip");
            if (target.exists() && !replace) {
                return null;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
                out.setLevel(level);
                for (File source : sources) {
                    add(out, source, source.getName());
                }
            } catch (IOException e) {
                target.delete();
                return null;
            }
            return target;
        }

        private void add(ZipOutputStream out, File file, String entryName) throws IOException {
            if (file.isDirectory()) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        add(out, child, entryName + "/" + child.getName());
                    }
                }
            } else {
                out.putNextEntry(new ZipEntry(entryName));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
