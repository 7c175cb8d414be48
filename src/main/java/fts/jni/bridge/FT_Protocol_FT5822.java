/*
 * Overrides two FT5x46 weak-short helpers. Each one writes to register 0x07, polls that register
 * until it reads zero or the poll limit runs out, and then reads results from register 0xF4. Byte
 * pairs are joined big-endian into unsigned ints.
 */
package fts.jni.bridge;

public class FT_Protocol_FT5822 extends FT_Protocol_FT5x46 {

    @Override
    public int WeakShort_GetAdcData(int iLen, int[] ipData, int eAddr) throws Exception {
        int err;
        char cBuffer[] = new char[1];
        char buffer[] = new char[iLen];
        // eAddr starts the conversion; the read below still runs if the poll never sees zero.
        err = _WriteReg(0x07, eAddr);
        if (err != 0) {
            return err;
        }
        Sleep(100);
        cBuffer[0] = 0xFF;
        for (int i = 0; i < 100; i++) {
            Sleep(5);
            if (_ReadReg(0x07, cBuffer) == 0 && cBuffer[0] == 0)
                break;
        }
        cBuffer[0] = 0xF4;
        // Reads longer than 126 bytes are split into two parts. The first 126 bytes are read after
        // sending the address, and the rest with an address length of 0, copied in at index 126;
        // e.g. iLen 200 reads 126 bytes, then 74.
        if (iLen > 126) {
            if ((err = _ReadIIC(cBuffer, 1, buffer, 126)) == 0) {
                char littlebuf[] = new char[iLen - 126];
                err = _ReadIIC(cBuffer, 0, littlebuf, iLen - 126);
                System.arraycopy(littlebuf, 0, buffer, 126, iLen - 126);
            }
        } else {
            err = _ReadIIC(cBuffer, 1, buffer, iLen);
        }

        if (err != 0) {

            return err;
        } else {
            // For example, the bytes 0x01, 0x2C give 300.
            for (int i = 0; i < iLen / 2; i++)
                ipData[i] = buffer[i * 2] * 256 + buffer[i * 2 + 1];
        }
        return err;
    }

    @Override
    public int WeakShort_GetGndClbData(int[] data) throws Exception {
        int err;
        // Writes 0xF8, 1, 0, then writes 2 to register 0x07; neither write's result is checked.
        // After polling up to 40 times, it reads two bytes into data[0].
        char cBuffer[] = new char[3];
        char buffer[] = new char[512];
        cBuffer[0] = (char) 0xF8;
        cBuffer[1] = (char) 1;
        cBuffer[2] = (char) 0;
        _WriteIIC(cBuffer, 3);
        Sleep(50);
        _WriteReg(0x07, 2);
        cBuffer[0] = 0xFF;
        for (int i = 0; i < 40; i++) {
            Sleep(50);
            if (_ReadReg(0x07, cBuffer) == 0 && cBuffer[0] == 0)
                break;
        }
        cBuffer[0] = 0xF4;
        if ((err = _ReadIIC(cBuffer, 1, buffer, 2)) == 0) {
            data[0] = (buffer[0] * 256) + buffer[1];
        }

        return err;
    }

}
