/*
 * Starts AbnormalRebootService and AbnormalPowerOffService on any broadcast it receives. The first
 * log line always names the boot-completed action because it prints that constant rather than the
 * action of the received intent.
 */
package com.mi.AutoTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG ="MiST-BootReceiver";  
    public BootReceiver(){ 
        
    } 
    @Override
    public void onReceive(Context context, Intent intent) {  

        Log.v(TAG,"receive action:"+Intent.ACTION_BOOT_COMPLETED);

        Log.v(TAG,"project startservice:AbnormalPowerOffService and AbnormalRebootService.");
        // Both services are started with plain intents that carry no extras.
        Intent serviceIntent = new Intent();  
        serviceIntent.setClass(context, AbnormalRebootService.class);  
        context.startService(serviceIntent);
        context.startService(new Intent(context, AbnormalPowerOffService.class));
        
    }

}
