package application

/** The app's lifecycle callbacks; an entry point that the app's singleton component implements. */
interface AppLifecycleCallbacks
