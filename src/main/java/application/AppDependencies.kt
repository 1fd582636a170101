package application

/** The app's dependencies; an entry point that the app's singleton component implements. */
interface AppDependencies
