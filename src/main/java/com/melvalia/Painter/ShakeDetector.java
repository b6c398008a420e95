/*
 * Turns accelerometer readings into shake callbacks. The constructor registers at once, so
 * setOnShakeListener must be called before the first reading that completes a shake. mLastJoltTime
 * and mJoltCount carry the count from one reading to the next.
 */
package com.melvalia.Painter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from the moment it is made. A reading above SHAKE_THRESHOLD_GRAVITY
 * times gravity is a jolt; readings of one jolt that come within JOLT_SLOP_MS count once, and
 * SHAKE_COUNT jolts each within SHAKE_GAP_MS of the one before make a shake.
 */
public class ShakeDetector implements SensorEventListener
{
	public interface OnShakeListener
	{
		void onShake();
	}

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final long JOLT_SLOP_MS = 100;
	private static final long SHAKE_GAP_MS = 500;
	private static final int SHAKE_COUNT = 3;

	private OnShakeListener mListener;
	private long mLastJoltTime;
	private int mJoltCount;

	public ShakeDetector(Context context)
	{
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer simply never shakes.
		if (accelerometer != null)
		{
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		mListener = listener;
	}

	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// The magnitude is in g and includes gravity itself, so a device lying still reads about
		// 1.
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_GRAVITY)
		{
			return;
		}
		// Event timestamps are in nanoseconds; dividing by 1000000 gives milliseconds.
		long now = event.timestamp / 1000000;
		if (now - mLastJoltTime < JOLT_SLOP_MS)
		{
			return;
		}
		// For example, jolts at 200, 400 and 600 ms count 1, 2 and 3 and fire on the third, while
		// a jolt 700 ms after the one before restarts the count at 1.
		if (now - mLastJoltTime > SHAKE_GAP_MS)
		{
			mJoltCount = 0;
		}
		mLastJoltTime = now;
		// The count resets when it fires, so a long shake fires once for every three jolts.
		if (++mJoltCount == SHAKE_COUNT)
		{
			mJoltCount = 0;
			mListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
