/*
 * Tests OTG removal by overriding the poll: while a device is present OK stays off and its details
 * are shown; once none is found OK is enabled and timeout_exit is posted to finish with result 0
 * two seconds later.
 */
package com.mi.AutoTest;

public class CitOtgOut extends CitOtgIn{
    private static final String TAG = "OtgOut";
    public static CitOtgOut instance = null;
    protected void updateOTGState() {
        instance = this;
        if (isSupportOTGStatus()) {
            myTitle.setText(R.string.otg_out_test);
            String otgInfo = GetUSBDeives();
            StringBuffer otgTest = new StringBuffer();
            if (otgInfo.length() == 0 ) {
                otgTest.append(getString(R.string.plug_otg_out)).append("\n");
                local_ok_button.setEnabled(true);
                // Each empty poll posts another timeout, and the first one to run finishes the
                // activity.
                mHandler.postDelayed(timeout_exit, 2000);
            } else {
                otgTest.append(getString(R.string.pls_plug_otg_out)).append("\n");
                otgTest.append(otgInfo).append("\n");
                local_ok_button.setEnabled(false);
            }
            mMainView.setText(otgTest.toString());

            if (!mStopUpdate)
                mHandler.postDelayed(mOTGStateUpdater, 1000);

        }
    }
}
