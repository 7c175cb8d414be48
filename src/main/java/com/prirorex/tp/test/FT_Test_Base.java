/*
 * Provides a concrete FT_Test that creates its own FT_Protocol and opens the device: it sets the
 * bus type and I2C index, opens the device, then sets the slave address shifted right one bit
 * (0x70 becomes 0x38). startTestTP returns -1, and no test items are created.
 */
package com.prirorex.tp.test;

import fts.jni.bridge.FT_Protocol;

public class FT_Test_Base extends FT_Test
{
    public FT_Test_Base()
    {
        m_Protocol = new FT_Protocol();
    }

    @Override
    public boolean initDevice(int iBusType, int iI2cMode, int iSlaveAddr, int iCMD)
    {
        m_Protocol.setI2CInterface(iBusType);
        m_Protocol.setI2CIndex(iI2cMode);

        if (m_Protocol.openDevice())
        {
            m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void releaseDevice()
    {
        m_Protocol.closeDevice();
    }

    @Override
    public int startTestTP()
    {
        return -1;
    }

    @Override
    protected void initTestItems()
    {
    }

}
