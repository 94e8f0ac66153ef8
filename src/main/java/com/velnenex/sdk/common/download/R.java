package com.velnenex.sdk.common.download;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0c003b;
        public static final int web_user_agent = 0x7f0c038b;
    }
}
