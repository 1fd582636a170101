package relogin

/**
 * Sends the user back to the login screen when the server no longer accepts the session.
 */
interface ReLoginApi {

    /**
     * Drops the signed-in user and opens the login screen.
     * @param showTips tell the user that the login has expired
     * @param clearCredit also drop the credit-pay login
     */
    fun reLogin(showTips: Boolean, clearCredit: Boolean = false)
}
