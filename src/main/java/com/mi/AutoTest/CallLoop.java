/*
 * Call variant of the loopback test: it sets the call hint and title, shows the lbutton view and
 * reports LoopType.Call to the base activity.
 */
package com.mi.AutoTest;

import android.view.View;

public class CallLoop extends LoopbackBaseActivity {

    @Override
    public void initUI() {
        mTextView.setText(R.string.call_test_hint);
        title.setText(R.string.call_test);
        findViewById(R.id.lbutton).setVisibility(View.VISIBLE);
    }

    @Override
    public LoopType setLoopType() {
        return LoopType.Call;
    }
}
