/*
 * Each method logs its call and then performs one java.io file operation for the
 * "com.loopj.android.http" key, only when FilesBridge reports files enabled for it. When disabled,
 * queries return a neutral value (false, an empty string or 0). Operations that open, create,
 * write or read throw FileNotFoundException or IOException without a message, so callers see the
 * same outcome as a real failure. The class keeps no state; each call checks the key afresh.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsynchronousHttpClientFilesBridge {

    public static boolean fileCanWrite(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileCanWrite(Ljava/io/File;)Z");
        // A disabled key and an unwritable file both yield false.
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.canWrite() : false;
    }

    public static File fileCreateTempFile(String prefix, String suffix, File directory) throws IOException {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileCreateTempFile(Ljava/lang/String;Ljava/lang/String;Ljava/io/File;)Ljava/io/File;");
        if (!FilesBridge.isFilesEnabled("com.loopj.android.http")) {
            // Thrown before File.createTempFile runs, so no file is made and prefix, suffix and
            // directory are not validated on this path.
            throw new IOException();
        }

        return File.createTempFile(prefix, suffix, directory);
    }

    public static boolean fileDelete(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // false here means nothing was deleted, whether the key is off or the delete failed.
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.delete() : false;
    }

    public static boolean fileExists(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.exists() : false;
    }

    public static String fileGetName(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        // An empty string instead of null keeps working for callers that use the name without a
        // null check.
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.getName() : new String();
    }

    public static long fileLength(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileLength(Ljava/io/File;)J");
        // 0 matches what File.length gives for a missing file, so a disabled key looks like an
        // absent or empty file.
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.length() : 0;
    }

    public static boolean fileMkdirs(File f) {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.loopj.android.http") ? f.mkdirs() : false;
    }

    public static FileOutputStream fileOutputStreamCtor(File fos, boolean append) throws FileNotFoundException {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");

        if (!FilesBridge.isFilesEnabled("com.loopj.android.http")) {
            // FileNotFoundException extends IOException, so callers catching IOException also
            // handle a disabled key; no stream is opened, so nothing needs closing.
            throw new FileNotFoundException();
        }

        // With append true, writes go after the existing content; false truncates the file.
        return new FileOutputStream(fos, append);
    }

    public static void fileOutputStreamWrite(FileOutputStream fos, byte[] buffer, int offset , int count) throws IOException {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (!FilesBridge.isFilesEnabled("com.loopj.android.http")) {
            throw new IOException();
        }

        fos.write(buffer, offset, count);
    }

    public static FileInputStream fileInputStreamCtor(File ism) throws FileNotFoundException { // NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");

        if (!FilesBridge.isFilesEnabled("com.loopj.android.http")) {
            throw new FileNotFoundException();
        }

        return new FileInputStream(ism);
    }

    public static int fileInputStreamRead(FileInputStream ism, byte[] bufferBytes) throws IOException {// NOSONAR
        Logger.d("AsynchronousHttpClientFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AsynchronousHttpClientFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[B)I");
        if (!FilesBridge.isFilesEnabled("com.loopj.android.http")) {
            // Throws rather than returning -1, so a loop reading until end of stream exits by
            // exception when the key is off; the stream is left open.
            throw new IOException();
        }
        return ism.read(bufferBytes);

    }
}
