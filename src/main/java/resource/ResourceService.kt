package resource

/** Keeps the app's local resources (the address library and the configuration lists) up to date with the server. */
interface ResourceService {
    fun syncResource()
}
