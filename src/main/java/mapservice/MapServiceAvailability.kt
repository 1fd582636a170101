package mapservice

/**
 * Whether Google's or Huawei's mobile services are on this phone. There are none here: a run says
 * which it has with the settings velmebex.gms.available (default true) and
 * velmebex.hms.available (default false).
 */
object MapServiceAvailability {

    @JvmStatic
    fun isGmsAvailable(): Boolean = System.getProperty("velmebex.gms.available", "true").toBoolean()

    @JvmStatic
    fun isHmsAvailable(): Boolean = System.getProperty("velmebex.hms.available", "false").toBoolean()
}
