/*
 * Gathers the fixed numbers shared by the bridge classes: communication result codes with a
 * parallel message table, controller register addresses and mode values, a separate small-integer
 * numbering of chip types, and background colour ids. It also supplies a sleep helper. Everything
 * is static and nothing is computed at run time. Several names share one value (E2_ERROR and
 * ERROR_CODE_WRITE_USB_ERROR are both 0x06, and three registers are 3), so a raw number alone does
 * not tell which constant produced it.
 */
package fts.jni.bridge;

public class FT_ConstData {

    /**
     * The argument goes straight to Thread.sleep(long), which counts milliseconds despite the
     * parameter name, so ft_sleep(400) pauses about 0.4 s. Any exception, including an interrupt,
     * is swallowed, so the call may return early with no sign to the caller.
     */
    public static void ft_sleep(int ns) {
        try {
            Thread.currentThread()
                    .sleep(ns);
        } catch (Exception e) {
        }
    }

    public static final int E2_ERROR                        = 0x06;

    public static final int I2C_RW_Byte_8                   = 0x08;
    public static final int I2C_RW_Byte_Inf                 = 0x7e;
    
    /**
     * Result codes run contiguously from 0x00 to 0x0f, which lets each one index ErrorCode
     * directly: ERROR_CODE_WAIT_RESPONSE_TIMEOUT (0x07) selects "Wait Response Timeout!".
     */
    public static final int ERROR_CODE_OK                   = 0x00;
    public static final int ERROR_CODE_CHECKSUM_ERROR       = 0x01;
    public static final int ERROR_CODE_INVALID_COMMAND      = 0x02;
    public static final int ERROR_CODE_INVALID_PARAM        = 0x03;
    public static final int ERROR_CODE_IIC_WRITE_ERROR      = 0x04;
    public static final int ERROR_CODE_IIC_READ_ERROR       = 0x05;
    public static final int ERROR_CODE_WRITE_USB_ERROR      = 0x06;
    public static final int ERROR_CODE_WAIT_RESPONSE_TIMEOUT= 0x07;
    public static final int ERROR_CODE_PACKET_RE_ERROR      = 0x08;
    public static final int ERROR_CODE_NO_DEVICE            = 0x09;
    public static final int ERROR_CODE_WAIT_WRITE_TIMEOUT   = 0x0a;
    public static final int ERROR_CODE_READ_USB_ERROR       = 0x0b;
    public static final int ERROR_CODE_COMM_ERROR           = 0x0c;
    public static final int ERROR_CODE_ALLOCATE_BUFFER_ERROR= 0x0d;
    public static final int ERROR_CODE_DEVICE_OPENED        = 0x0e;
    public static final int ERROR_CODE_DEVICE_CLOSED        = 0x0f;
    public static final int MAX_CHANNEL                     = 0xff;
    
    /**
     * Sixteen messages in the same order as the ERROR_CODE_ values. An index outside 0 to 15, such
     * as MAX_CHANNEL (255) or a negative result, throws ArrayIndexOutOfBoundsException, so
     * range-check before looking up. final fixes only the array reference; its slots can still be
     * reassigned.
     */
    public static final String []ErrorCode                  = new String[]{
                                                                "Comm OK.",
                                                                "Checksum Error!",
                                                                "Invalid Command!",
                                                                "Invalid Parameter!",
                                                                "IIC Write Error!",
                                                                "IIC Read Error!",
                                                                "Write USB Error!",
                                                                "Wait Response Timeout!",
                                                                "Return Packet Error!",
                                                                "No Device!",
                                                                "Wait Write Timeout!",
                                                                "Read USB Error!",
                                                                "Comm Error!",
                                                                "Allocate Buffer Error!",
                                                                "Device Opened!",
                                                                "Device Closed!"
                                                                }; 
    public static final int ADDR_STATE_SWITCH                           = 0x3c;
    public static final int FT_ADDR_START_SCAN                          = 0x08;

    public static final int CHANGE_BACKGROUND                           = 8;

    public static final int SDCARD_FULL                                 = 2;
    public static final int SCAN_OVER                                   = 7;
    public static final int READ_SPACE_TIME                             = 400;
    public static final int READ_REG_FAIL                               = 0x09;
    public static final int SCAN_OVER_TIME                              = 3;
    public static final int FT_ADDR_RUN_STATE_CTRL                      = 0x01;
    public static final int READ_ROW_ADDR                               = 1;
    /**
     * In test mode 1 the grid is 40 rows by 30 columns, so a full frame holds 40 × 30 = 1200
     * values.
     */
    public static final int ROW_NUM_IN_TEST_MODE_1                      = 40;
    public static final int COL_NUM_IN_TEST_MODE_1                      = 30;
    /**
     * Raw data starts at 0x10 in general and at 0x8 for the 5x26 family, so the start address
     * depends on the chip.
     */
    public static final int RAWDATA_BEGIN_ADDR                          = 0x10;
    public static final int RAWDATA_BEGIN_ADDR_5x26                     = 0x8;
    public static final int RAWDATA_AddrH                               = 0x2c;
    public static final int RAWDATA_AddrL                               = 0x2d;
    /**
     * Mode values overlap across chip families: SYSTEM_INFO_MODE and PEN_MODE_5x26 are both 1,
     * TEST_MODE and FACTORY_MODE2_5x26 both 4, TEST_MODE2 and FACTORY_MODE3_5x26 both 5. A mode
     * number therefore only has meaning together with the chip type.
     */
    public static final int SYSTEM_INFO_MODE                            = 0x1;
    public static final int PEN_MODE_5x26                               = 0x1;
    public static final int HAND_PEN_MODE_5x26                          = 0x6;
    public static final int TEST_MODE                                   = 0x4;
    public static final int TEST_MODE2                                  = 0x5;
    public static final int FACTORY_MODE0_5x26                          = 0x2;
    public static final int FACTORY_MODE1_5x26                          = 0x3;
    public static final int FACTORY_MODE2_5x26                          = 0x4;
    public static final int FACTORY_MODE3_5x26                          = 0x5;
    public static final int NORMAL_MODE                                 = 0x00;
    public static final int STATE_FACTORY          = 3;
    public static final int STATE_WORK             = 1;
    
    /**
     * These chip indexes count 0 to 24 and are unrelated to the codes in FT_Base: IC_FT5606 is 1
     * here but 0x61 there. FT_Base.CodeToName(IC_FT8606) would give "FT5X36", because 16 equals
     * 0x10, so keep the two numberings apart.
     */
    public static final int IC_FT5x06               = 0;
    public static final int IC_FT5606               = 1;
    public static final int IC_FT5x16               = 2;
    public static final int IC_FT6x06               = 3;
    public static final int IC_FT5x36               = 4;
    public static final int IC_FT5x26               = 5;
    public static final int IC_FT6x36               = 6;
    public static final int IC_FT5x46               = 7;
    public static final int IC_FT5X46i              = 8;
    public static final int IC_FT5526               = 9;
    public static final int IC_FT5526i              = 10;
    public static final int IC_FT7x26               = 11;
    public static final int IC_FT5822               = 12;
    public static final int IC_FT5435               = 13;
    public static final int IC_FT5436               = 14;
    public static final int IC_FT5x12               = 15;
    public static final int IC_FT8606               = 16;
    public static final int IC_FT3427               = 17;
    public static final int IC_FT6416               = 18;
    public static final int IC_FT3617               = 19;
    public static final int IC_FT3717               = 20;
    public static final int IC_FT5432               = 21;
    public static final int IC_FT8716               = 22;
    public static final int IC_FT3C47U              = 23;
    public static final int IC_FT8607               = 24;
    public static final int MAX_TIME_OUT            = 1800000;
    public static final int FREQ_NUM_ERROR          = 0x05;
    public static final int TOUCH_DATA_ADDR         = 3;
    public static final int DEVICE_MODE_ADDR        = 0;
    public static final int GET_DATA_ERROR          = 1;  
    public static final int TOUCH_POINTS_AND_GESTID_ADDR                  = 1;
    public static final int REG_RAWDATA_ADDR_FT6336                       = 52;
    public static final int REG_RAWDATA_START_FT6336                      = 53;    
    public static final int REG_DATA_SELECT                               = 6;
    public static final int MAX_6336_CHANNEL                              = 64;
    public static final int MAX_6206_CHANNEL                              = 64;  
    /**
     * REG_RX_NUM and REG_TX_STD share the value 3, as does TOUCH_DATA_ADDR, so which meaning
     * applies depends on the caller's context.
     */
    public static final int REG_TX_NUM                   = 2;
    public static final int REG_RX_NUM                   = 3;
    public static final int REG_TX_STD                   = 3;
    public static final int REG_RX_STD                   = 4;
    public static final int REG_RAWDATA_TYPE             = 1;
    public static final int REG_RX_18Byte_6206           = 10;
    public static final int REG_VK_18Byte_6206           = 11;    
    public static final int REG_SFR_CHANNEL_CI_START_6206= 17;    
    /**
     * The FT5606 factory mode values are not in index order: mode0 is 4, mode1 is 6, mode2 is 7
     * and mode3 is 3. They cannot be computed as a base plus the mode number.
     */
    public static final int FT5606_FACTORY_MODE0  = 0x4;
    public static final int FT5606_FACTORY_MODE3  = 0x3;
    public static final int FT5606_FACTORY_MODE1  = 0x6;
    public static final int FT5606_FACTORY_MODE2  = 0x7;  
    public static final int FT5606_TEST_MODE_RX         = 20; 
    public static final int FT5x26_TEST_MODE_RX         = 20; 
    
    /**
     * REG_ADDR_WATER and REG_SC_WORK_MODE below name the same register, 0x44.
     */
    public static final int REG_MCGAIN                      = 0x1e;
    public static final int REG_ADDR_K1                     = 0x40;
    public static final int REG_ADDR_K2                     = 0x41;
    public static final int REG_ADDR_WATER                  = 0x44;
    public static final int REG_SC_WORK_MODE                    = 0x44;
    public static final int REG_SC_CB_ADDR_R                    = 0x45;
    public static final int REG_SC_CB_ADDR_W                    = 0x46;
    public static final int REG_SC_CB_BUF0                      = 0x4e;
    public static final int REG_SC_CB_BUF1                      = 0x4f;
    
    /**
     * 0x50, i.e. 80, serves as the upper bound for both RX and TX counts.
     */
    public static final int RX_NUM_MAX                  = 0x50;
    public static final int TX_NUM_MAX                  = 0x50;
    public static final int FREQ_DONE = 4;
    public static final int DEBUG_LENGTH_ADDR                           = 0xfd;
    public static final int DEBUG_INFO_ADDR                             = 0xff;

    /**
     * FLAG_REG_READ is 64 (0x40) and FLAG_REG_WRITE is 0, so the two differ only in bit 6.
     */
    public static final int FLAG_REG                                    = 0xfc;      
    public static final int FLAG_REG_READ                               = 64;      
    public static final int FLAG_REG_WRITE                              = 0;
    public static final int FLAG_DATA                                   = 0xf5;
    public static final int FLAG_CAL_REG                                = 0xf3;
    public static final int DEBUG_WRITE_CMD                             = 0xf0;

    /**
     * Background colour ids numbered 0 to 9 in order; as interface fields they are constants, read
     * as FT_ConstData.BGColor.RED and so on.
     */
    public interface BGColor {
        public static final int None    = 0;
        public static final int BLACK   = 1;
        public static final int WHITE   = 2;
        public static final int RED     = 3;
        public static final int GREEN   = 4;
        public static final int BLUE    = 5;
        public static final int NOISE1  = 6;
        public static final int NOISE2  = 7;
        public static final int NOISE3  = 8;
        public static final int Custom  = 9;

    };

    public static final int  UPDATE_DATA                = 0;                                                                      
}
