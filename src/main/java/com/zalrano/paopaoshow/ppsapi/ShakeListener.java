package com.zalrano.paopaoshow.ppsapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while resumed and reports a shake when the acceleration exceeds a
 * threshold, at most once per minimum interval.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Acceleration, in multiples of gravity, that counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	/**
	 * Shortest time between two reported shakes, in ms.
	 */
	private static final long MIN_SHAKE_INTERVAL = 1500;

	public interface OnShakeListener {
		void onShake();
	}

	private final Context context;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean registered = false;
	private long lastShakeTime = 0;

	public ShakeListener(Context context) {
		this.context = context;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * Starts listening; does nothing when already listening.
	 */
	public void resume() {
		if (registered) {
			return;
		}
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Stops listening; does nothing when not listening.
	 */
	public void pause() {
		if (registered) {
			sensorManager.unregisterListener(this);
			registered = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			if (now - lastShakeTime < MIN_SHAKE_INTERVAL) {
				return;
			}
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
