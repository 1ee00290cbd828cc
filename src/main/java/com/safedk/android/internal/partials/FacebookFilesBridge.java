/*
 * Wraps java.io and Context file calls for the "com.facebook" key: each method logs, asks
 * FilesBridge whether files are enabled for that key and, if so, performs the call. When disabled,
 * queries return false, an empty string, 0 or an empty array, and methods that create, open or
 * write throw FileNotFoundException or IOException. The output constructor and the String input
 * constructor also hand the path and the new stream to CreativeInfoManager.a, in different
 * argument orders, and they differ in which stream reaches the caller.
 */
package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FacebookFilesBridge {

    public static boolean fileCreateNewFile(File file) throws IOException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            // Thrown before createNewFile runs, so a disabled key leaves no new empty file behind.
            throw new IOException();
        }

        return file.createNewFile();
    }

    public static boolean fileDelete(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // Returns false both when the key is off and when File.delete fails.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.delete() : false;
    }

    public static boolean fileExists(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.facebook") ? f.exists() : false;
    }

    public static String fileGetName(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        return FilesBridge.isFilesEnabled("com.facebook") ? f.getName() : new String();
    }

    public static String fileGetPath(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // An empty string rather than null is returned when disabled, just as in fileGetName.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.getPath() : new String();
    }

    public static long fileLength(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileLength(Ljava/io/File;)J");
        return FilesBridge.isFilesEnabled("com.facebook") ? f.length() : 0;
    }

    public static File[] fileListFiles(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // When disabled this returns an empty array, but when enabled File.listFiles can still
        // return null if f is not a directory or an I/O error occurs, so callers need the null
        // check either way.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.listFiles() : new File[0];
    }

    public static File[] fileListFiles(File f, FilenameFilter filter) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileListFiles(Ljava/io/File;Ljava/io/FilenameFilter;)[Ljava/io/File;");
        // Works like the one-argument form; the filter is not consulted when the key is off.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.listFiles(filter) : new File[0];
    }

    public static boolean fileMkdirs(File f) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.facebook") ? f.mkdirs() : false;
    }

    public static boolean fileRenameTo(File f, File newFile) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        // false when disabled leaves both files untouched.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.renameTo(newFile) : false;
    }

    public static boolean fileSetLastModified(File f, long time) {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileSetLastModified(Ljava/io/File;J)Z");
        // Per File.setLastModified, time is milliseconds since the epoch; when disabled this
        // returns false without changing anything.
        return FilesBridge.isFilesEnabled("com.facebook") ? f.setLastModified(time) : false;
    }

    public static FileInputStream contextOpenFileInput(Context context, String name) throws FileNotFoundException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new FileNotFoundException();
        }

        // openFileInput resolves name inside the app's private files directory and itself throws
        // FileNotFoundException if the file is missing, so both outcomes share one exception type.
        return context.openFileInput(name);
    }

    public static FileOutputStream contextOpenFileOutput(Context context, String name, int mode) throws FileNotFoundException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new FileNotFoundException();
        }

        // mode passes unchanged to openFileOutput, which creates the file if needed.
        return context.openFileOutput(name, mode);
    }

    public static FileOutputStream fileOutputStreamCtor(File fos) throws FileNotFoundException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new FileNotFoundException();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(fos);
        // The caller receives the stream returned by CreativeInfoManager.a, given the key, the
        // path and the new stream, rather than fileOutputStream itself.
        return CreativeInfoManager.a("com.facebook", fos.getPath(),fileOutputStream);

    }

    public static void fileOutputStreamWrite(FileOutputStream fos, byte[] buffer) throws IOException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new IOException();
        }

        // Writes the whole buffer; a disabled key throws before any byte is written.
        fos.write(buffer);
    }

    public static FileInputStream fileInputStreamCtor(File ism) throws FileNotFoundException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");

        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new FileNotFoundException();
        }

        // Unlike the String overload, this one does not pass the stream to CreativeInfoManager.
        return new FileInputStream(ism);
    }

    public static FileInputStream fileInputStreamCtor(String ism) throws FileNotFoundException {// NOSONAR
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");

        // As in the File overload, the check comes before the stream is opened. A missing path and
        // a disabled SDK both end in FileNotFoundException.
        if (!FilesBridge.isFilesEnabled("com.facebook")) {
            throw new FileNotFoundException();
        }
        FileInputStream fileInputStream = new FileInputStream(ism);
        // Here the result of CreativeInfoManager.a is ignored and the stream opened above is
        // returned; the stream comes before the path, the opposite order from
        // fileOutputStreamCtor.
        CreativeInfoManager.a("com.facebook", fileInputStream, ism);
        return fileInputStream;

    }
}
