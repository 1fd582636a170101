package application

/** The app's network callbacks; an entry point that the app's singleton component implements. */
interface AppNetworkCallbacks
