package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * Bridge authorisation result. expire is in seconds; a value above 0 lets the result be cached.
 */
public class AuthCheckResponse extends EvBaseResponse {

    private String company_id;
    private int expire;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
