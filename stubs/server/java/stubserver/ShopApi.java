// Part of the server replacement for the app's backend: the endpoints of shop categories, lists, detail, follow, reviews.
package stubserver;

class ShopApi {

    static void register(ApiServer s) {
    }
}
