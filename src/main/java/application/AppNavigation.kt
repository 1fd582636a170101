package application

/** The app's navigation; an entry point that the app's singleton component implements. */
interface AppNavigation
