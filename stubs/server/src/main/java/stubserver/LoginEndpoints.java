// Part of the backend stand-in: the endpoints of issue 5: accounts, sessions, sign-in, registration.
package stubserver;

final class LoginEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}
