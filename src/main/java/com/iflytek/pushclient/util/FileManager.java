package com.iflytek.pushclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    public static String readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The buffer is sized to the length reported now; bytes appended after this are not
            // read.
            byte[] data = new byte[(int) file.length()];
            int total = 0;
            int len;
            // A read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends.
            while (total < data.length && (len = in.read(data, total, data.length - total)) > 0) {
                total += len;
            }
            // Decodes only the bytes actually read, so a file that shrank still gives valid text.
            return new String(data, 0, total, "UTF-8");
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * Makes the folder and the empty file as needed; true when the file exists afterwards.
     */
    public static boolean createFileInDir(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        // The results of mkdirs and createNewFile are ignored, so an existing folder or file still
        // yields true.
        folder.mkdirs();
        File file = new File(folder, fileName);
        file.createNewFile();
        return file.exists();
    }

    public static void writeFile(File file, String content) throws IOException {
        // FileOutputStream truncates an existing file, so content replaces it entirely.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            IoUtils.close(out);
        }
    }
}
