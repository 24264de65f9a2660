// Stand-in for the maker's third-party sign-in library (oms.mmc.auth): the profile of a signed-in
// third-party user.
package oms.mmc.auth;

public class ThirdPartyUser {
    private String city, country, province, avatarUrl, name, token, secret, openId;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getOpenId() {
        return openId;
    }
}
