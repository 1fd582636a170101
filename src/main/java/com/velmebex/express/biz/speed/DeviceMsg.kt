package com.velmebex.express.biz.speed

/** The device facts a page asks for (deviceFingerprint), sent to it as JSON. */
class DeviceMsg {
    var deviceNum: String? = null
    var imei: String? = null
    var androidId: String? = null
    var phoneModel: String? = null
    var brand: String? = null
    var osVersion: String? = null
    var brightness: String? = null
    /** Whether the battery is charging. */
    var chargeState: String? = null
    var battery: String? = null
    /** "1" when GPS is on. */
    var locationGps: String? = null
    /** "1" when a call is going on. */
    var telePhony: String? = null
    var blueTooth: String? = null
    var wifi: String? = null
    var appVersion: String? = null
    var appMarket: String? = null
    /** "1" a phone, "2" an emulator. */
    var type: String? = null
    /** "1" when the phone is rooted. */
    var root: String? = null
}
