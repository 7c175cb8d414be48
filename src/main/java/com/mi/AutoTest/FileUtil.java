/*
 * Static file helpers: move by rename, read a whole file into bytes, write bytes to a file, hex
 * encoding, recursive delete, creating a file with 0664 permissions, reading lines into a
 * JSONArray and finding the newest file whose name starts with a given prefix. Errors are logged
 * or printed and then swallowed, so callers get null, false, an empty or partial result, or no
 * effect instead of an exception.
 */
package com.mi.AutoTest;

import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static boolean move(File src, File dest){
        if(src != null && dest != null){
            // The result is whatever renameTo reports; no copy is tried when the rename fails.
            boolean ret = src.renameTo(dest);
            return ret;
        }
        return false;
    }

    public static byte[] getFileBytes(String fileName) {
        if(TextUtils.isEmpty(fileName))
            return null;

        InputStream bis = null;
        ByteArrayOutputStream baos = null;
        File file = new File(fileName);
        byte[] result;
        // A missing or zero-length file returns null without opening it.
        if(file.exists() && file.length() > 0){
            try{
                bis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // Reads in 1024-byte chunks until read returns -1 at end of file.
                while((length = bis.read(buffer)) > 0){
                    // The output stream is created only once data arrives, so a file that yields
                    // no bytes gives null rather than an empty array.
                    if(baos == null){
                        baos = new ByteArrayOutputStream();
                    }
                    baos.write(buffer, 0, length);
                }
                if(baos != null){
                    result = baos.toByteArray();
                }else
                    result = null;

            }catch (Exception e){
                result = null;
                Log.e(TAG, "FileUtil");
                e.printStackTrace();
            }finally {
                if(baos != null){
                    try{
                        baos.close();
                    }catch (IOException e){
                        Log.e(TAG, "FileUtil");
                        e.printStackTrace();
                    }
                }
                if(bis != null){
                    try{
                        bis.close();
                    }catch (IOException e){
                        Log.e(TAG, "FileUtil");
                        e.printStackTrace();
                    }
                }
            }
        }else{
            return null;
        }
        return result;
    }

    public static void writeByteArrayToFile(byte []data, String fileName){
        ByteArrayInputStream bis = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        try{
            bis = new ByteArrayInputStream(data);
            // FileOutputStream without append truncates an existing file; a null data array throws
            // NullPointerException, which the IOException handler does not catch.
            fos = new FileOutputStream(fileName);
            int length;
            while((length = bis.read(buffer)) > 0){
                fos.write(buffer, 0, length);
            }
        }catch (IOException e){
            Log.i(TAG, "bis file cread read write failed");
        }finally {
            if(bis != null){
                try{
                    bis.close();
                }catch (IOException e){
                    Log.i(TAG, "bis close failed");
                }
            }
            if(fos != null){
                try{
                    fos.close();
                }catch (IOException e){
                    Log.i(TAG, "fos close failed");
                }
            }
        }
    }

    public static String byte2Hex(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        String tmp;
        for(byte b : bytes){
            // Masking with 0xFF stops sign extension, and the loop pads to two digits. Example: -1
            // gives "ff" and 10 gives "a", padded to "0a".
            tmp = Integer.toHexString(b & 0xFF);
            while(tmp.length() < 2){
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    public static void deleteDir(File dir){
        File [] files;
        if(dir != null&& dir.exists()) {
            // A plain file passed in is deleted directly.
            if(!dir.isDirectory()){
                dir.delete();
                return;
            }
            files = dir.listFiles();
            // listFiles returns null on an I/O error; an empty array lets the loop be skipped and
            // the delete below still be tried.
            if(files == null)
                files = new File[0];
            for(File file :files){
                if(file.isFile()){
                    file.delete();
                }else if(file.isDirectory())
                    deleteDir(file);
            }
            // Children are removed first because a directory can only be deleted once it is empty;
            // the results of delete are ignored.
            dir.delete();
        }
    }

    public static void createNewFile(String filename){
        File file = new File(filename);
        try{
            // An existing file is left as it is, but its permissions are still set.
            file.createNewFile();
            // 0664 is octal: read and write for owner and group, read for others; -1 for owner and
            // group ids leaves them unchanged.
            FileUtils.setPermissions(file.getPath(),0664, -1, -1);
        }catch (IOException e){
            Log.i(TAG, "create file failed: " + filename);
            e.printStackTrace();
        }
    }

    /**
     * 将文件按行读出来塞入jsonarray
     * @param fileName
     * @return jsonarray
     */
    public static JSONArray makeFileLines2JSonArray(String fileName){
        JSONArray fileArray = new JSONArray();
        File file = new File(fileName);
        BufferedReader reader = null;
        FileReader fReader = null;
        try {
            String tempString;
            fReader = new FileReader(file);
            reader = new BufferedReader(fReader);
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // If reading fails partway, the lines read so far are still returned, and an
                // unreadable file gives an empty array.
                fileArray.put(tempString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if(fReader != null){
                    fReader.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return fileArray;
    }

    public static File getLastFileWithPatternInDir(String fileName, final String pattern){
        Log.d(TAG,"file name: " + fileName + " pattern: " + pattern);
        File file = new File(fileName);
        if(!file.exists()){
            Log.d(TAG,"dir not exists");
            return null;
        }
        File [] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is a plain name prefix, not a wildcard pattern.
                return name.startsWith(pattern);
            }
        });

        // listFiles returns null when the path is not a directory.
        if (files == null || files.length == 0){
            Log.d(TAG,"files not exists");
            return null;
        }else {
            // Sorts newest first, so files[0] is the most recently modified. Example: a modified
            // at 100 and b at 200 gives compare(a, b) = 1, so b comes first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if(lhs.lastModified() < rhs.lastModified()){
                        return 1;
                    }
                    return lhs.lastModified() == rhs.lastModified() ? 0 : -1;
                }
            });
            Log.d(TAG,"file is : " + files[0].getName());
            return files[0];
        }
    }

}
