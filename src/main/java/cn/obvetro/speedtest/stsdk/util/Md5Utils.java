/*
 * Computes MD5 digests of strings and files as 32 lowercase hex characters. Three file variants
 * differ in how they read the file and what they return on failure. mappedFileMd5 maps the whole
 * file into memory and throws IOException. streamFileMd5 reads 1 KiB chunks and returns "" for a
 * non-file or null on error. fileMd5 reads chunks of up to 1 MiB and returns "" on null, missing
 * file or error. bytesToHex formats the digests for the string variant and the first two file
 * variants.
 */
package cn.obvetro.speedtest.stsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5相关操作
 * 
 */
public class Md5Utils {

    private static MessageDigest digest;

    private Md5Utils() {}

    /**
     * 获取文件的md5值<br>
     * <font size='20px'><b>注意</b></font>: 
     * 此方法采用内存映射方式（{@link java.nio.MappedByteBuffer}）加载文件，在读取完成后才会回收资源，
     * 这将导致加载大文件时家在不进内存和gc频繁的问题（大文件占用内存巨大，在内存不足时会立即崩溃）
     * <p>
     * 谨慎使用此方法加载大文件进行md5操作
     * 
     * @param file 加密文件
     * @return 加密后的信息串
     */
    public static String mappedFileMd5(File file) throws IOException {
        FileInputStream fis = null;
        FileChannel channel = null;
        MessageDigest md5Digest = null;
        byte[] bytes = null;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            // FileChannel.map accepts at most Integer.MAX_VALUE bytes, so larger files throw
            // IllegalArgumentException here.
            md5Digest.update(channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
            bytes = md5Digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            if (md5Digest != null) {
                md5Digest.reset();
            }
            IoUtils.close(fis);
            IoUtils.close(channel);
        }
        return bytesToHex(bytes);
    }

    /**
     * md5 加密字符串 <b>(结果默认UTF-8)</b>
     * 
     * @return 加密后字符串
     */
    public static String stringMd5(String string) {
        byte[] bytes = null;
        try {
            // Hashes the UTF-8 bytes of the string, so a null argument throws
            // NullPointerException.
            bytes = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return bytesToHex(bytes);
    }

    /**
     * java 信息摘要 <br>
     * 
     * @return hex string
     */
    public static String bytesToHex(byte[] bytes) {
        // null gives an empty string rather than an exception.
        if (bytes == null) {
            return "";
        }
        StringBuilder md5_32 = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0x0f undoes sign extension. For example, byte 0xAB (-85) >> 4 is -6,
            // and -6 & 0x0f is 10, giving 'a'; the low nibble 11 gives 'b'.
            md5_32.append(hexDigits[(bytes[i] >> 4) & 0x0f]);
            md5_32.append(hexDigits[bytes[i] & 0x0f]);
        }
        return md5_32.toString();
    }

    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * 获取文件的md5值（此方法采用读取文件流方式，此方法不会占用过多内存）
     * 
     * @param file 需要计算md5值的文件
     * @return 加密后的md5字符串（小写）
     */
    public static String streamFileMd5(File file) {
        // isFile is false for missing paths and directories, which both return "".
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed here on success and in the catch on an exception.
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.close(in);

            // null marks a read or digest failure, distinct from the "" returned for a non-file.
            return null;
        }

        return bytesToHex(digest.digest());
    }

    /**
     * 计算一个文件的md5值（此方法采用读取文件流方式，此方法不会占用过多内存）
     */
    @SuppressWarnings("resource")
    public static String fileMd5(File file) {
        String value = "";
        byte[] dataBytes;
        RandomAccessFile in = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // Null and missing files return "" before any read. The MD5 lookup above still runs
            // first.
            if (file == null) {
                return "";
            }
            if (!file.exists()) {
                return "";
            }
            in = new RandomAccessFile(file, "r");

            // The buffer starts at 1 MiB and, on OutOfMemoryError, falls back to 512 KiB and then
            // to 10,240 bytes.
            int bytesize = 1024 * 1024;
            try {
                dataBytes = new byte[bytesize];
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    bytesize = bytesize / 2;
                    dataBytes = new byte[bytesize];
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    bytesize = 1024 * 10;
                    dataBytes = new byte[bytesize];
                }
            }
            int nRead = 0;
            while ((nRead = in.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nRead);
            }
            byte[] mdbytes = md.digest();

            // Signum 1 treats the digest bytes as unsigned. toString(16) drops leading zeros, so a
            // digest starting 0x00 0x1f gives 30 characters until the loop pads it.
            BigInteger bi = new BigInteger(1, mdbytes);
            value = bi.toString(16);
            // 如果生成数字未满32位，需要前面补0
            while (value.length() < 32) {
                value = "0" + value;
            }
        } catch (NoSuchAlgorithmException e) {
            // Every caught failure only prints a stack trace, so value stays "".
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns 32 hex characters on success and "" in every failure case.
        return value;
    }
}
