package application

/** The app's analytics providers; an entry point that the app's singleton component implements. */
interface AppAnalyticsProviders
