package app.location.legacy

/** The location service the map screens start and stop: the legacy updater. */
typealias LocationUpdateService = LegacyLocationUpdater
