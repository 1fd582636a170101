package resource

/** Keeps the app's local resources (the address library) up to date with the server. */
interface ResourceService {
    fun syncResource()
}
