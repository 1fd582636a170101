package application

/** The app's session callbacks; an entry point that the app's singleton component implements. */
interface AppSessionCallbacks
