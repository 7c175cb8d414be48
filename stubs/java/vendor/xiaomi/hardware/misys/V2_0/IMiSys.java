/*
 * Stand-in for the phone's vendor system service (MiSys HAL, version 2.0), which this machine
 * does not have: it does the same file work on this machine's file system. Only the members
 * MiSysUtils calls.
 */
package vendor.xiaomi.hardware.misys.V2_0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public interface IMiSys {

    boolean IsExists(String path, String name);

    /** Writes the first size bytes as path/name, making the folder; 0 on success, -1 otherwise. */
    int MiSysWriteBuffer(String path, String name, ArrayList<Byte> data, int size);

    static IMiSys getService(boolean retry) {
        return new IMiSys() {
            @Override
            public boolean IsExists(String path, String name) {
                return new File(path, name).exists();
            }

            @Override
            public int MiSysWriteBuffer(String path, String name, ArrayList<Byte> data, int size) {
                byte[] bytes = new byte[size];
                for (int i = 0; i < size; i++) {
                    bytes[i] = data.get(i);
                }
                new File(path).mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
                    out.write(bytes);
                    return 0;
                } catch (IOException e) {
                    return -1;
                }
            }
        };
    }
}
