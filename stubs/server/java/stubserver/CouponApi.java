// Part of the server replacement for the app's backend: the endpoints of promotion work, workers, coupons, QR redeem.
package stubserver;

class CouponApi {

    static void register(ApiServer s) {
    }
}
