/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees. start registers
 * this object for both sensors, and each event is smoothed into its own three-axis buffer. Once
 * both buffers give a valid rotation matrix, the heading is recomputed, stored in azimuth and
 * passed to the listener with the previous heading. stop unregisters it from every sensor, and
 * azimuth keeps its last value until start is called again.
 */
package com.elbedor.fi.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class Compass(context: Context): SensorEventListener {

    companion object {
        private const val TAG = "Compass"
    }

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * A device without the sensor, or a failing lookup, leaves this null, and start then skips
     * registering it.
     */
    private val gravitySensor: Sensor? = try { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) } catch (e: Exception) { null }
    private val magneticSensor: Sensor? = try { sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) } catch (e: Exception) { null }

    private var azimuthFix: Float = 0f
    private val gravityReading = FloatArray(3)
    private val magneticReading = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)

    var azimuth: Float? = 0f
        private set

    interface CompassListener {
        fun onAzimuthChanged(oldAzimuth: Float, newAzimuth: Float)
    }
    var listener: CompassListener? = null

    fun start() {
        gravitySensor?.also { sensor -> sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME) }
        magneticSensor?.also { sensor -> sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)}
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this) {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter: each axis keeps 97% of its old value and takes 3% of the new
                // sample, so from zero a steady 9.8 reading first becomes 0.294.
                val alpha = .97f
                gravityReading[0] = alpha * gravityReading[0] + (1 - alpha) * event.values[0]
                gravityReading[1] = alpha * gravityReading[1] + (1 - alpha) * event.values[1]
                gravityReading[2] = alpha * gravityReading[2] + (1 - alpha) * event.values[2]
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                val alpha = .97f
                magneticReading[0] = alpha * magneticReading[0] + (1 - alpha) * event.values[0]
                magneticReading[1] = alpha * magneticReading[1] + (1 - alpha) * event.values[1]
                magneticReading[2] = alpha * magneticReading[2] + (1 - alpha) * event.values[2]
            }
            // This returns false while the readings cannot give an orientation, as at start when
            // both buffers are still zero, so no heading is sent until they build up.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityReading, magneticReading)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(rotationMatrix, orientation)
                val oldAzimuth = azimuth?: 0f
                val angle = Math.toDegrees(orientation[0].toDouble()).toFloat()
                // Shifts the -180..180 degree result into 0..360; with azimuthFix at 0, an angle
                // of -90 gives (0 - 90 + 360) % 360 = 270.
                val newAzimuth = (azimuthFix + angle + 360) % 360
                azimuth = newAzimuth
                // The listener gets the stored azimuth, on the same scale as the old value.
                listener?.onAzimuthChanged(oldAzimuth, newAzimuth)
            }
        }

    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // do nothing
    }
}
