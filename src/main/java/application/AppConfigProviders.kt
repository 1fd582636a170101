package application

/** The app's config providers; an entry point that the app's singleton component implements. */
interface AppConfigProviders
