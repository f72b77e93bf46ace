// Part of the server replacement for the app's backend: the endpoints of the Mine tab, shop profile, fans, proof pictures, articles, areas, customer profile.
package stubserver;

class MineApi {

    static void register(ApiServer s) {
    }
}
