/*
 * Runs once per start intent on the IntentService worker thread: it reads the kernel-reported
 * power-off reason and checks whether it is on the list of normal reasons. If the reason is not
 * normal and the power-up reason is not one of the abnormal reboot reasons, it appends a record to
 * a file under /persist/stability. onHandleIntent sets mCurrentTime first, because both the record
 * body and the name of any new record file use it. getPowerOffRecordFilePersist keeps at most two
 * record files and moves to a new one when the newest grows past 10 KB.
 * poweroffRecordInPersist_encryed then rewrites the whole chosen file as Base64 of AES ciphertext,
 * converting an older plain-text file on its first write.
 */
package com.mi.AutoTest;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class AbnormalPowerOffService extends IntentService {
    private static final String TAG = AbnormalPowerOffService.class.getSimpleName();
    private Context mContext = this;
    private int mCurrentUserId;
    /**
     * Second-resolution local timestamp in yyyy-MM-dd-HH:mm:ss form, set per intent; it is used
     * both in record text and in new file names.
     */
    String mCurrentTime;

    /**
     * Size limit in bytes (10 * 1024 = 10240) for the newest record file; once that file is
     * larger, the next record goes into a new file.
     */
    private static final int MAX_FILE_SIZE = 10 * 1024;
    /**
     * Number of record files kept. With two present and the newest over the limit, the older one
     * is deleted before a new one is created; finding more than two clears the directory.
     */
    private static final int MAX_FILES = 2;

    private static final String ABNORMAL_POWEROFF_IN_PERSIST = "/persist/stability";
    private static final String POWEROFF_REASON_FILE = "/sys/bootinfo/poweroff_reason";
    static final String REBOOT_REASON_FILE = "/sys/bootinfo/powerup_reason";

    /**
     * Any reason that starts with this prefix counts as normal, not only an exact match.
     */
    private static final String normalPoweroffReasonResever = "resever";

    /**
     * Exact power-off reasons treated as normal; any other value read from the poweroff_reason
     * node is recorded.
     */
    private static final String[] normalPoweroffReason = {
            "keypad_reset1",
            "keypad_reset2",
            "soft",
            "ps_hold",
            "kpdpwr_resin",
            "kpdpwr_n",
            "charger"
    };

    public AbnormalPowerOffService() {
        super("AbnormalShutDownService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only user 0 records; the service returns before even setting the timestamp for any other
        // current user.
        mCurrentUserId = ActivityManager.getCurrentUser();
        if (mCurrentUserId != 0) {
            Log.i(TAG, "return when userID is not 0: currentUserId is: " + mCurrentUserId);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        mCurrentTime = sdf.format(new Date());

        storePowerOffRecordToPersist();
    }

    /**
     * Records an abnormal power-off reason, unless the last power-up was an
     * abnormal reboot, into an encrypted file in persist.
     */
    void storePowerOffRecordToPersist() {
        final File powerOff = new File(POWEROFF_REASON_FILE);
        final File recordFile;

        try {
            // Reads at most the first 20 bytes of the sysfs node and trims surrounding whitespace,
            // so the exact-match checks below compare the bare reason word.
            String shutDownReason = FileUtils.readTextFile(powerOff, 20, null).trim();

            if(isAbnormalPowerOff(shutDownReason)) {
                // A power-off followed by a kpanic, other, wdog or reboot power-up is not recorded
                // here.
                if(isAbnormalReboot()) {
                    return;
                }
                // May return null when more than two record files were found; in that case nothing
                // is written this time.
                recordFile = getPowerOffRecordFilePersist();

                if (null != recordFile) {
                    // Decrypts the current content only for the debug log. On an empty or
                    // plain-text file the decode fails, returns null, and that null is just
                    // logged.
                    String number = decodeFileWithBase64AES(recordFile.toString(),getAESKey());
                    Log.d(TAG,"decoded:"+number);
                    poweroffRecordInPersist_encryed(recordFile, shutDownReason,mCurrentTime);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "storePowerOffRecordToPersist operate file failed");
            e.printStackTrace();
        }
    }

    /**
     * Examples: "soft" gives false, "resever_x" gives false through the prefix check, and
     * "thermal" gives true because it matches nothing.
     */
    private boolean isAbnormalPowerOff(String shutDownReason) {
        if(shutDownReason.startsWith(normalPoweroffReasonResever)) {
            return false;
        }
        for(String reason : normalPoweroffReason) {
            if(reason.equals(shutDownReason)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only for the four exact power-up reasons below. A read failure is logged and
     * counts as not abnormal, so the power-off is still recorded.
     */
    boolean isAbnormalReboot() {
        final File reboot = new File(REBOOT_REASON_FILE);

        try {
            String reason = FileUtils.readTextFile(reboot, 20, null).trim();
            if (reason.equals("kpanic")
                    || reason.equals("other")
                    || reason.equals("wdog")
                    || reason.equals("reboot")) {
                return true;
            }
        } catch (IOException e) {
            Log.i(TAG, "isNotAbnormalRebootReason operate REBOOT_REASON_FILE failed");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates an empty abnormal_poweroff_<mCurrentTime>.txt with mode 0664, leaving the owner
     * unchanged. Failures are only logged and the File is returned either way.
     */
    private File createPowerOffRecordFileInPersist() {
        final String recordFilePath = ABNORMAL_POWEROFF_IN_PERSIST + "/" + "abnormal_poweroff_" + mCurrentTime + ".txt";
        final File recordFile = new File(recordFilePath);

        try {
            recordFile.createNewFile();
            FileUtils.setPermissions(recordFile.getPath(), 0664, -1, -1);
        } catch (IOException e) {
            Log.i(TAG, "isAbnormalReboot operate file failed");
            e.printStackTrace();
        }
        return recordFile;
    }

    /**
     * Chooses the file for the next record. If the directory is missing, it is created with mode
     * 0775 along with a fresh file. Otherwise matching files are sorted newest first: one file is
     * reused unless it is over 10 KB; with two, the newest is reused, or the oldest is deleted and
     * a new file created when the newest is over 10 KB; with three or more, the directory is
     * removed and null returned.
     */
    File getPowerOffRecordFilePersist() {
        File currentFile;
        final File abnormalPowerOffDir = new File(ABNORMAL_POWEROFF_IN_PERSIST);

        if(!abnormalPowerOffDir.exists() && !abnormalPowerOffDir.isDirectory()) {
            abnormalPowerOffDir.mkdir();
            FileUtils.setPermissions(abnormalPowerOffDir.getPath(), 0775, -1, -1);

            currentFile = createPowerOffRecordFileInPersist();
            return currentFile;
        } else {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matches any name containing abnormal_poweroff, whatever its extension.
                    return (name.indexOf("abnormal_poweroff") != -1);
                }
            };

            File[] filesList = abnormalPowerOffDir.listFiles(filter);
            if(filesList != null && filesList.length != 0) {
                // Newest file first
                Arrays.sort(filesList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        if(file1.lastModified() < file2.lastModified()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });

                // Length is 1 here because the list is non-empty. For example, a newest file of
                // 12000 bytes (over 10240) leads to a new file, giving two.
                if(filesList.length < MAX_FILES) {
                    if(filesList[0].length() > MAX_FILE_SIZE) {
                        currentFile = createPowerOffRecordFileInPersist();
                    } else {
                        currentFile = filesList[0];
                    }
                } else if(filesList.length == MAX_FILES) {
                    if(filesList[0].length() > MAX_FILE_SIZE) {
                        // After the newest-first sort the last element is the oldest, so removing
                        // it keeps the count at two.
                        filesList[filesList.length - 1].delete();
                        currentFile = createPowerOffRecordFileInPersist();
                    } else {
                        currentFile = filesList[0];
                    }
                } else {
                    // Returning null makes the caller skip writing for this power-off.
                    FileUtil.deleteDir(abnormalPowerOffDir);
                    currentFile = null;
                }
            } else {
                // The directory exists but holds no record file, so its mode is reset to 0775
                // before the first file is created.
                File persistDir = new File(ABNORMAL_POWEROFF_IN_PERSIST);
                FileUtils.setPermissions(persistDir.getPath(), 0775, -1, -1);
                currentFile = createPowerOffRecordFileInPersist();
            }
            return currentFile;
        }
    }

    /**
     * Appends a plain-text reboot record in the same four-line layout. The FileWriter opens in
     * append mode so earlier content stays, and unlike the power-off path nothing is encrypted.
     */
    void rebootRecordInPersist(File file, String info, String happenedTime) {
        StringBuilder sb = new StringBuilder(512);

        sb.append("abnormalReboot:    ");
        sb.append(info).append("\n");
        sb.append("version:           ");
        sb.append(Build.VERSION.INCREMENTAL).append("\n");
        sb.append("happenedTime:      ");
        sb.append(happenedTime).append("\n");
        sb.append("--------------------------------");
        sb.append("\n");

        String str = sb.toString();

        try {
            FileWriter fw = new FileWriter(file, true);
            fw.write(str);
            fw.close();
        } catch (IOException e) {
            Log.i(TAG, "rebootRecordInPersist operate file failed");
            e.printStackTrace();
        }
    }

    /**
     * Builds the record, then rewrites the whole file encrypted. An empty file gets only the new
     * record; an encrypted file is decrypted, appended to and re-encrypted; a plain-text file is
     * read as is, appended to and encrypted. Old and new records therefore end up in one
     * ciphertext.
     */
    private void poweroffRecordInPersist_encryed(File file, String info, String happenedTime) {
        StringBuilder sb = new StringBuilder(512);
        sb.append("abnormalPoweroff:    ");
        sb.append(info).append("\n");
        sb.append("version:           ");
        sb.append(Build.VERSION.INCREMENTAL).append("\n");
        sb.append("happenedTime:      ");
        sb.append(happenedTime).append("\n");
        sb.append("--------------------------------");
        sb.append("\n");

        String str_new = sb.toString();

        // The path is rebuilt from the directory constant and the file name, so the file must sit
        // in /persist/stability, as getPowerOffRecordFilePersist ensures.
        String path = file.getName();
        String aesKey = getAESKey();
        String completePath = ABNORMAL_POWEROFF_IN_PERSIST + "/" + path;

        try {
            // length() is 0 both for a freshly created file and for a file that does not exist.
            int len = (int) file.length();
            if(len == 0) {
                encodeBase64AESWrite2File(completePath,str_new,aesKey);
            } else {
                if(isFileContentEncry(completePath)) {
                    String str = decodeFileWithBase64AES(completePath,aesKey);
                    // Returning here keeps undecodable content rather than replacing it with only
                    // the new record.
                    if (str == null) {
                        Log.i(TAG, "poweroffRecordInPersist_encryed decode failed, file kept");
                        return;
                    }
                    encodeBase64AESWrite2File(completePath,str+str_new,aesKey);
                } else {
                    final File uncryptFile = new File(completePath);
                    // A max of 0 reads the whole file.
                    String str = FileUtils.readTextFile(uncryptFile,0,null);
                    encodeBase64AESWrite2File(completePath,str+str_new,aesKey);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "poweroffRecordInPersist_encryed failed");
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file, Base64-decodes it, AES-decrypts it with the key bytes, and builds a
     * String in the platform charset. Any failure, such as a missing file, bad Base64 or a wrong
     * key or padding, returns null.
     */
    private String decodeFileWithBase64AES(String path, String key){
        try {
            final File file = new File(path);
            String str = FileUtils.readTextFile(file,0,null);

            byte[] encryFinal = Coder.decodeBase64Bytes(str);
            byte[] decrypt = Coder.decryptAES(key.getBytes(), "AES", encryFinal);
            String finalStr = new String(decrypt);
            return finalStr;
        } catch (Exception e) {
            Log.i(TAG, "decodeFileWithBase64AES failed");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opening with append false replaces any existing content, so the file ends up holding one
     * Base64 string of AES/ECB/PKCS5Padding ciphertext of str.
     */
    private void encodeBase64AESWrite2File(String path, String str, String key) {
        try {
            FileWriter fw = new FileWriter(path,false);
            byte[] encryption = Coder.encryptAES(key.getBytes(), "AES/ECB/PKCS5Padding", str.getBytes());
            String base64encode = Coder.encodeBase64(encryption);
            fw.write(base64encode);
            fw.close();
        } catch (Exception e) {
            Log.i(TAG, "encodeBase64AESWrite2File failed");
            e.printStackTrace();
        }
    }

    /**
     * Content counts as plain text only when it begins with the abnormalPoweroff: header written
     * by poweroffRecordInPersist_encryed. Any other content, including a reboot record, counts as
     * encrypted, and a read error returns false.
     */
    private boolean isFileContentEncry(String path) {
        try {
            final File file = new File(path);
            String head = FileUtils.readTextFile(file,0,null);
            // Plain-text records start with the record header
            if(head.startsWith("abnormalPoweroff:")){
                return false;
            }
        } catch (IOException e) {
            Log.i(TAG, "read file failed");
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "AbnormalPowerOffService onDestroy");
        super.onDestroy();
    }
    /**
     * The string's bytes are the AES key for both the encrypt and decrypt paths, so changing it
     * makes existing record files undecodable.
     */
    private String getAESKey() {
        String key = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";
        return key;
    }
}
