package app

/**
 * The user cache, for classes the component does not build (list adapters): the entry point that the app's
 * component carries (di.WarehouseApi), under the name those classes use.
 */
typealias UserCacheEntryPoint = di.WarehouseApi
