/*
 * Copies the .bin files in a staging folder on shared storage into the vendor persist camera
 * folder, then records the outcome and deletes the staging folder. onCreate collects the file
 * names with getFileName, reads each file's bytes and hands them to MiSysUtils.writeFileToPersist.
 * destroy maps the outcome to PASS, FAIL or NONE, removes the staging folder through deleteDir,
 * and saves a DACA_CAMOTP line.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CameraOTP extends Activity {
    private final String TAG="CameraOTP";
    String sdcard_path = "/sdcard/CAMOTP/";
    String camera_bin_path = "/mnt/vendor/persist/camera/";
    String fileType = ".bin";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        ArrayList<String> result = getFileName(sdcard_path,fileType);
        Log.d(TAG,"binFiles.size = "+result.size());
        // An empty or missing staging folder gives an empty list and the NONE result; no write is
        // attempted.
        if (result.size() > 0) {
            boolean res = true;
            for (String binFile : result) {
                Log.d(TAG,"binFile = "+binFile);
                byte[] binData = FileUtil.getFileBytes(sdcard_path+binFile);
                // res stays true only if every file's write succeeds.
                res &= MiSysUtils.writeFileToPersist(binData,camera_bin_path,binFile);
			}
            // One failed write makes the whole run FAIL, but the later files are still written.
            if (res){
                destroy(0);
            }else{
                destroy(1);
            }
        }else{
            destroy(2);
        }
    }

    /**
     * Returns the names, not the paths, of plain files whose trimmed, lower-cased name ends with
     * suffix. The suffix itself is not lower-cased, so it must be passed in lower case; for
     * example, "A.BIN" matches ".bin". Directories are skipped, and a missing or unlistable path
     * gives an empty list.
     */
    public ArrayList<String> getFileName(String path , String suffix) {
        ArrayList<String> list = new ArrayList<String>();
        File[] files = new File(path).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (!f.isDirectory()) {
                    String name = files[i].getName();
                    if (name.trim().toLowerCase().endsWith(suffix)) {
                        list.add(name);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true only when the whole copy finishes and both streams close; any exception leaves
     * it false.
     */
    public boolean copyFile(String oldPath, String newPath) {
        boolean isok = false;
        byte[] buffer = new byte[8192];
        int c;
        try {
            FileInputStream fis = new FileInputStream(oldPath);
            FileOutputStream fos = new FileOutputStream(newPath);
            while ((c = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
            }
            fis.close();
            fos.close();
            isok = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isok;
    }

    public void deleteDir(String path) {
        File file = new File(path);
        deleteDirWihtFile(file);
    }

    /**
     * Deletes the files, recurses into subfolders, then removes the folder itself. A null, missing
     * or non-folder argument is left alone.
     */
    public void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }
    private void destroy(int res) {
        Log.d(TAG,"destroy res = "+res);
        String save_diag_result = "";

        String result;
        switch (res){
            case 0 : result= "PASS"; break;
            case 1 : result= "FAIL"; break;
            case 2 : result= "NONE"; break;
            default: result="";
        }
        // The staging folder is removed whatever the result, including NONE.
        deleteDir(sdcard_path);
        save_diag_result = "DACA_CAMOTP"+"\n"+"DACA_CAMOTP:"+result+"\n";
        Util.saveTestResult(save_diag_result);
        finish();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
