// Part of the server replacement for the app's backend: the endpoints of topics feed, praise, share, post, delete.
package stubserver;

class TopicApi {

    static void register(ApiServer s) {
    }
}
