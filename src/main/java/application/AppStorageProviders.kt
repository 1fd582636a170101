package application

/** The app's storage providers; an entry point that the app's singleton component implements. */
interface AppStorageProviders
