package com.mi.AutoTest;

import android.os.FileUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Started by BootReceiver: when the last power-up was an abnormal reboot (kpanic, other, wdog,
 * reboot), appends its reason to the record file in persist that AbnormalPowerOffService keeps.
 */
public class AbnormalRebootService extends AbnormalPowerOffService {
    private static final String TAG = "AbnormalRebootService";

    @Override
    void storePowerOffRecordToPersist() {
        if (!isAbnormalReboot()) {
            return;
        }
        try {
            String reason = FileUtils.readTextFile(new File(REBOOT_REASON_FILE), 20, null).trim();
            File recordFile = getPowerOffRecordFilePersist();
            if (recordFile != null) {
                rebootRecordInPersist(recordFile, reason, mCurrentTime);
            }
        } catch (IOException e) {
            Log.i(TAG, "storeRebootRecordToPersist operate file failed");
        }
    }
}
