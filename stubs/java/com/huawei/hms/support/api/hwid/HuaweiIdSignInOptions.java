/*
 * Stand-in for com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions (outside code not served
 * here): which account fields a sign-in asks for.
 */
package com.huawei.hms.support.api.hwid;

public class HuaweiIdSignInOptions {
    public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions(false);

    private final boolean openIdRequested;

    private HuaweiIdSignInOptions(boolean openIdRequested) {
        this.openIdRequested = openIdRequested;
    }

    public static class Builder {
        private boolean openIdRequested;

        public Builder(HuaweiIdSignInOptions options) {
            this.openIdRequested = options.openIdRequested;
        }

        public Builder requestOpenId() {
            openIdRequested = true;
            return this;
        }

        public HuaweiIdSignInOptions build() {
            return new HuaweiIdSignInOptions(openIdRequested);
        }
    }
}
