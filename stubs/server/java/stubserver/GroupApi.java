// Part of the server replacement for the app's backend: the endpoints of groups.
package stubserver;

class GroupApi {

    static void register(ApiServer s) {
    }
}
