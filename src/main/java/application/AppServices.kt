package application

/** The app's services; an entry point that the app's singleton component implements. */
interface AppServices
