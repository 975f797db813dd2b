/*
 * Listens to the battery broadcast and passes its level, as a fraction from 0 to 1, and whether a
 * charger is connected to a BatteryListener.
 */
package com.torvatec.wallpapers20a.gradient.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryController {

    public interface BatteryListener {

        void onChargingStateChanged(boolean isCharging);

        void onBatteryPercentageChanged(float percentage);
    }

    private BatteryListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    public void setBatteryListener(BatteryListener listener) {
        mListener = listener;
    }

    /**
     * With notifyCurrentState, the sticky battery intent that registering returns is reported at
     * once, so the listener does not wait for the next change.
     */
    public void start(Context context, boolean notifyCurrentState) {
        final Intent current = context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (notifyCurrentState && current != null) {
            onBatteryChanged(current);
        }
    }

    public void stop(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    private void onBatteryChanged(Intent intent) {
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        final boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
                || intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;

        mListener.onChargingStateChanged(charging);
        if (level >= 0 && scale > 0) {
            mListener.onBatteryPercentageChanged(level / (float) scale);
        }
    }
}
