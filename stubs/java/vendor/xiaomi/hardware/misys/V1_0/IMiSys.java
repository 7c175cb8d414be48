/*
 * Stand-in for the phone's vendor system service (MiSys HAL, version 1.0), which this machine
 * does not have: it does the same file work on this machine's file system. Only the members
 * MiSysUtils calls.
 */
package vendor.xiaomi.hardware.misys.V1_0;

import java.io.File;

public interface IMiSys {

    /** 0 when path/name is gone afterwards (a folder is erased with all it holds), -1 otherwise. */
    int EraseFileOrDirectory(String path, String name);

    static IMiSys getService(boolean retry) {
        return new IMiSys() {
            @Override
            public int EraseFileOrDirectory(String path, String name) {
                File target = new File(path, name);
                erase(target);
                return target.exists() ? -1 : 0;
            }

            private void erase(File file) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        erase(child);
                    }
                }
                file.delete();
            }
        };
    }
}
