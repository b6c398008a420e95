/*
 * Sends synthetic accelerometer readings to the detector that the activity registers. setUp adds
 * an accelerometer before starting the activity, since the detector registers only when a sensor
 * exists. It then draws a red stroke so that a clear can be seen.
 */
package com.melvalia.Painter;

import static com.melvalia.Painter.PaintScreen.pixel;
import static com.melvalia.Painter.PaintScreen.stroke;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shaking the device in kids mode clears the drawing (a red stroke on black before kids mode). */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest
{
	/**
	 * A jolt reads about 31.6 m/s², near 3.2 g with gravity included, which is above the 2.5 g
	 * threshold; a rest reading is exactly 1 g.
	 */
	private static final float[] JOLT = { 30f, 0f, SensorManager.GRAVITY_EARTH };
	private static final float[] REST = { 0f, 0f, SensorManager.GRAVITY_EARTH };

	private PaintItActivity mActivity;
	private ShadowSensorManager mSensors;
	private Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp()
	{
		Context app = RuntimeEnvironment.getApplication();
		mSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		mSensors.addSensor(mAccelerometer);
		mActivity = PaintScreen.start();
		stroke(mActivity.mMyView, 50, 150, 100.5f);
	}

	/** Readings of the given acceleration, 200 ms apart. */
	private void readings(float[] values, int count)
	{
		for (int i = 1; i <= count; i++)
		{
			// Readings come 200, 400, 600 ms and so on, each 200 ms after the one before, which is
			// inside the 100 to 500 ms window, so three jolts make exactly one shake; the values
			// are cloned so each event has its own array.
			mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer)
					.setValues(values.clone()).setTimestamp(i * 200000000L).build());
		}
	}

	@Test
	public void aShakeInKidsModeClearsTheDrawing()
	{
		mActivity.findViewById(R.id.kids).performClick();
		readings(JOLT, 3);
		// The drawing counts as cleared when the stroke pixel matches a pixel far from it, without
		// assuming which background colour kids mode uses.
		assertEquals(pixel(mActivity.mMyView, 10, 300), pixel(mActivity.mMyView, 100, 100));
	}

	@Test
	public void restingReadingsLeaveTheDrawing()
	{
		mActivity.findViewById(R.id.kids).performClick();
		readings(REST, 10);
		assertEquals(Color.RED, pixel(mActivity.mMyView, 100, 100));
	}

	@Test
	public void aShakeOutOfKidsModeLeavesTheDrawing()
	{
		readings(JOLT, 3);
		// Without kids mode the same shake is ignored.
		assertEquals(Color.RED, pixel(mActivity.mMyView, 100, 100));
	}
}
