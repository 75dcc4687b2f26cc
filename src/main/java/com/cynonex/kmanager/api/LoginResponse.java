package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.util.LanveRixEncryptUtil;
import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * Reply of the login, one-tap login and renew calls: {"user": {...}, "access_token": "...",
 * "sign": "..."}.
 */
public class LoginResponse extends EvBaseResponse {

    private User user;
    private String access_token;
    private String sign;

    public User getUser() {
        return user;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * The server signs the user id against the token it issues. The secret is
     * calculateSecretOfUserInfo(uid + access_token), and sign must be a Hashids string that
     * decodeUserInfoHashId turns back into the same uid with that secret. A reply without user,
     * token or sign fails.
     */
    public boolean signValidated() {
        if (user == null || access_token == null || sign == null) {
            return false;
        }
        String secret = LanveRixEncryptUtil.calculateSecretOfUserInfo(user.getUid() + access_token);
        return LanveRixEncryptUtil.decodeUserInfoHashId(sign, secret) == user.getUid();
    }
}
