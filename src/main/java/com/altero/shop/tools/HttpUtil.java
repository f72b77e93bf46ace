package com.altero.shop.tools;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

public class HttpUtil {

    /**
     * Qiniu's upload zone. When the setting OkHttpHelper.SERVER_KEY names a server, uploads go to it.
     */
    public static final Zone QINIU_ZONE = zone(OkHttpHelper.serverHost());

    private static Zone zone(String serverHost) {
        return serverHost == null ? FixedZone.zone0 : new FixedZone(new String[]{serverHost});
    }
}
