/*
 * Byte-level helpers: draining an input stream into a UTF-8 string, formatting byte counts as
 * human-readable B/KB/MB/GB text, truncating a byte count to whole kilobytes, and gzip-compressing
 * text into a string that keeps one character per compressed byte.
 */
package com.library.common.analytics.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPOutputStream;

/**IO流操作的工具类
 */
public class StreamUtils {

    /**
     * 将一个输入字节流，转为对应的字符串
     *
     * @param inputStream
     * @return
     */
    public static String readToString(InputStream inputStream) {
        String response = "";
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Copies the stream in chunks of up to 1024 bytes until read returns -1. An
            // IOException returns "" rather than the partial content.
            while ((length = bis.read(buffer)) != -1) {
                os.write(buffer, 0, length);
                os.flush();
            }
            os.close();
            response = os.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 格式化容量大小显示，保留两位小数
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // "#.00" always prints two decimals. For example, 512 gives "512.00B" and 1536 gives 1.5
        // KB, shown as "1.50KB". Zero and negative sizes give "0B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {// if file size less than a KB
            return df.format((double) size) + "B";
        } else if (size < 1048576) {// less than a MB
            double kb = (size / 1024.0);
            return df.format(kb) + "KB";
        } else if (size < 1048576L * 1024) {// less than a GB
            double mb = (size / 1048576.0);
            return df.format(mb) + "MB";
        } else {// more than a GB
            double gb = (size / (1048576.0 * 1024));
            return df.format(gb) + "GB";
        }
    }

    public static String toKbString(long value) {
        // Integer division truncates: 2047 gives "1", and any value below 1024, negatives
        // included, gives "0".
        return (value < 1024) ? "0" : ((value / 1024) + "");
    }

    public static String gzip(String plainText) throws IOException {
        if (plainText != null && plainText.length() > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
            gzipOutputStream.write(plainText.getBytes("UTF-8"));
            gzipOutputStream.close();
            // ISO-8859-1 maps each byte to exactly one char, so getBytes("ISO-8859-1") on the
            // result gives back the compressed bytes. Null or empty input is returned unchanged.
            return out.toString("ISO-8859-1");
        }
        return plainText;
    }
}
