/*
 * Turns accelerometer readings into shake callbacks. The constructor looks up the default
 * accelerometer, start and stop register and unregister this listener, and onSensorChanged samples
 * at most once per 100 ms, compares each sample with the previous one and calls onShake when the
 * summed change per unit of time passes SHAKE_THRESHOLD.
 */
package cn.obtafen.wanyuanyun.ui.debug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private OnShakeListener onShakeListener;
    private static final int SHAKE_THRESHOLD = 800;
    private long lastUpdate = 0;
    private float lastX, lastY, lastZ;
    private boolean isInitialized = false;

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * With no sensor service or no accelerometer, accelerometer stays null and start does nothing.
     */
    public ShakeDetector(Context context, OnShakeListener listener) {
        onShakeListener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void start() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * stop keeps lastX/Y/Z and isInitialized, so the first sample after a restart is compared with
     * the values from before the pause over the whole paused time, which gives a small speed.
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            // Readings within 100 ms of the last accepted one are dropped and do not move
            // lastUpdate.
            if ((currentTime - lastUpdate) > 100) {
                long diffTime = (currentTime - lastUpdate);
                lastUpdate = currentTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float deltaX = Math.abs(x - lastX);
                float deltaY = Math.abs(y - lastY);
                float deltaZ = Math.abs(z - lastZ);

                // The first accepted sample only seeds lastX/Y/Z, because there is no earlier
                // reading to compare with.
                if (isInitialized) {
                    // Float division over milliseconds, scaled by 10000: summed deltas of 10 over
                    // 120 ms give about 833, above 800, so onShake fires; the same deltas over 200
                    // ms give 500 and do not.
                    float speed = (deltaX + deltaY + deltaZ) / diffTime * 10000;
                    if (speed > SHAKE_THRESHOLD) {
                        if (onShakeListener != null) {
                            onShakeListener.onShake();
                        }
                    }
                }

                lastX = x;
                lastY = y;
                lastZ = z;
                isInitialized = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 不需要实现
    }
}
