// Part of the server replacement for the app's backend: the endpoints of money log, recharge, payments, withdrawal.
package stubserver;

class WalletApi {

    static void register(ApiServer s) {
    }
}
