package com.velmebex.express.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import java.io.File

/**
 * The device state the web pages ask for (brightness, battery, GPS, call, Bluetooth, Wi-Fi,
 * emulator, root), read from the system services without extra permissions.
 */
object DeviceUtils {

    /** Screen brightness setting, 0..255. */
    @JvmStatic
    fun getSystemBrightness(context: Context): Int =
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)

    /** The battery status (BatteryManager.BATTERY_STATUS_CHARGING, _FULL, _DISCHARGING ...). */
    @JvmStatic
    fun electricityStatus(context: Context): Int {
        val battery = context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return battery?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            ?: BatteryManager.BATTERY_STATUS_UNKNOWN
    }

    /** The battery level in percent. */
    @JvmStatic
    fun electricity(context: Context): Int {
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    @JvmStatic
    fun isGpsEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /** Whether a call is going on (the audio mode of a call). */
    @JvmStatic
    fun phoneIsInUse(context: Context): Boolean {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return manager.mode == AudioManager.MODE_IN_CALL || manager.mode == AudioManager.MODE_IN_COMMUNICATION
    }

    @JvmStatic
    fun bluetoothEnable(): Boolean {
        @Suppress("DEPRECATION")
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    }

    @JvmStatic
    fun getWlanStatus(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return manager.isWifiEnabled
    }

    @JvmStatic
    fun isEmulator(context: Context): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")

    /** Whether an su binary is present in one of the usual places. */
    @JvmStatic
    fun isRoot(): Boolean = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
        "/data/local/bin/su", "/data/local/su"
    ).any { File(it).exists() }
}
