// Part of the server replacement for the app's backend: the endpoints of friends, friend requests, search, notices, reminders.
package stubserver;

class MessageApi {

    static void register(ApiServer s) {
    }
}
