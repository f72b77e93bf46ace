// Part of the server replacement for the app's backend: the endpoints of sign-in by phone and SMS code, shop sign-up, IM info.
package stubserver;

class SignInApi {

    static void register(ApiServer s) {
    }
}
