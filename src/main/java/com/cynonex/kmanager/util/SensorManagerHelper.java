/*
 * Detects a shake from accelerometer readings and reports it once through a listener. The
 * constructor registers for readings at game rate. Each reading taken at least 50 ms after the
 * last one is compared with the previous sample, and a large enough change per unit of time stops
 * listening and calls onShake. Detection stays off until resumeShaking registers again.
 * setOnShakeListener must be called before a shake can be reported, because onShake is called
 * directly.
 */
package com.cynonex.kmanager.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 
 * 模块名：   摇一摇
 * 概要描述:  传感器
 */

public class SensorManagerHelper implements SensorEventListener {

    private Context context;
    private SensorManager sensorManager;
    // 速度阈值，当摇晃速度达到这值后产生作用
    private final int SPEED_SHRESHOLD = 5000;
    // 两次检测的时间间隔
    private final int UPTATE_INTERVAL_TIME = 50;
    // 传感器
    private Sensor sensor;
    // 上一次检测时间
    private long lastUpdateTime;
    // 上一次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差。
    private float lastX, lastY, lastZ;

    private OnShakeListener onShakeListener;

    private boolean isShaking;

    public SensorManagerHelper(Context context) {
        this.context = context;
        start();
    }

    // 开始
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, nothing is registered and no shake is ever
        // reported.
        if (sensorManager != null) {
            // 获得重力传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // 停止检测
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    // 恢复.可以检测到摇一摇
    public void resumeShaking() {
        changeIsShaking(false);
    }

    // 控制是否还能检测到摇一摇
    private void changeIsShaking(boolean isShaking) {
        // The flag is set before unregistering, so readings already queued are dropped by the
        // check in onSensorChanged and one shake fires only once.
        if (isShaking) {
            this.isShaking = true; // 不允许检测摇一摇
            stop();// 停止检测
        } else {
            this.isShaking = false;// 允许检测摇一摇
            start();// 恢复检测
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isShaking) {
            return;
        }
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            // Readings less than 50 ms apart are skipped without updating the stored sample or
            // time.
            return;
        }
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // This is the change in acceleration per millisecond, scaled by 10000. A change of (3, 4,
        // 0) over 50 ms gives 5 / 50 * 10000 = 1000, below the threshold; (15, 20, 0) over 50 ms
        // gives 25 / 50 * 10000 = 5000, which triggers. The first reading is measured against a
        // last time of 0, so its interval is huge and its speed is near zero.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // 达到速度阀值，发出提示
        if (speed >= SPEED_SHRESHOLD) {
            // 暂停检测摇一摇
            changeIsShaking(true);
            onShakeListener.onShake();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }

}
