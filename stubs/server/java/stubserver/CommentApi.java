// Part of the server replacement for the app's backend: the endpoints of comments and replies.
package stubserver;

class CommentApi {

    static void register(ApiServer s) {
    }
}
