/*
 * Serializes objects to UTF-8 JSON with the shared Gson configuration. The output goes either into
 * a file, whose canonical path is returned, or into an in-memory byte array that can optionally be
 * gzip-compressed.
 */
package com.vmware.vlat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

public final class Persistence {

    private Persistence() {
    }

    public static String asJsonFile(Object jsonObject, String fileName) throws IOException {
        Gson gson = GsonUtil.createGson();
        File file = Utils.normalizeFileName(fileName);
        boolean compress = false;
        // With append set to false, an existing file is truncated and overwritten.
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            try (Writer out = new OutputStreamWriter(
                    compress ? new GZIPOutputStream(fos, true) : fos, "UTF-8")) {

                gson.toJson(jsonObject, out);
                out.flush();
                return file.getCanonicalPath();
            }
        }
    }

    public static byte[] asJsonObject(Object jsonObject) throws IOException {
        // Defaults to plain, uncompressed JSON bytes, as used by DataCollectorImpl.
        return asJsonObject(jsonObject, false);
    }

    public static byte[] asJsonObject(Object jsonObject, boolean compress) throws IOException {
        Gson gson = GsonUtil.createGson();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (Writer out = new OutputStreamWriter(
                compress ? new GZIPOutputStream(baos, true) : baos, "UTF-8")) {

            gson.toJson(jsonObject, out);
            out.flush();
        }
        // closing the writer finishes the gzip stream, so the bytes are read afterwards
        return baos.toByteArray();
    }
}
