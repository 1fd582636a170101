package application

/** The app's repositories; an entry point that the app's singleton component implements. */
interface AppRepositories
