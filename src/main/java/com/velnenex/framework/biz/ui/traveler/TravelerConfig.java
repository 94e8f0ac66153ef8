/*
 * A value built through Builder. Each setter writes straight into the one config the builder
 * holds, and build returns that same object. Any field left unset stays null. TravelerLoginManager
 * publishes its login name.
 */
package com.velnenex.framework.biz.ui.traveler;

/**
 * What this app tells the union login about its signed-in user.
 */
public class TravelerConfig {
    private String appName;
    private AccountType accountType;
    private String loginName;
    private String avatarUrl;
    private String nickname;
    private String userType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppName() {
        return appName;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserType() {
        return userType;
    }

    public static class Builder {
        /**
         * Created with the builder and returned by every build call, so building twice gives the
         * same instance, and later setter calls change a config already handed out.
         */
        private final TravelerConfig config = new TravelerConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAccountType(AccountType accountType) {
            config.accountType = accountType;
            return this;
        }

        public Builder setLoginName(String loginName) {
            config.loginName = loginName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            config.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setNickname(String nickname) {
            config.nickname = nickname;
            return this;
        }

        public Builder setUserType(String userType) {
            config.userType = userType;
            return this;
        }

        public TravelerConfig build() {
            // No checks are made, so a config with all fields null is accepted.
            return config;
        }
    }
}
