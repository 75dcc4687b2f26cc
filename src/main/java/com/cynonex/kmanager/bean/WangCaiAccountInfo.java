package com.cynonex.kmanager.bean;

/**
 * Account data kept as strings, so nothing here parses or rounds the amounts. isOpen() depends
 * only on wealth_state.
 */
public class WangCaiAccountInfo {

    private String mchid;
    private String account_balance;
    private int wealth_state;

    private String qrnhsy;
    private String wfsy;

    private String yesterday_total_income;
    private String all_total_income;

    public String getYesterday_total_income() {
        return yesterday_total_income;
    }

    public void setYesterday_total_income(String yesterday_total_income) {
        this.yesterday_total_income = yesterday_total_income;
    }

    public String getAll_total_income() {
        return all_total_income;
    }

    public void setAll_total_income(String all_total_income) {
        this.all_total_income = all_total_income;
    }

    /**
     * True only when wealth_state is exactly 1. Any other value, including the default 0 when it
     * was never set, means not open.
     */
    public boolean isOpen() {
        return wealth_state == 1;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }

    public String getMchid() {
        return mchid;
    }

    public void setMchid(String mchid) {
        this.mchid = mchid;
    }

    public String getQrnhsy() {
        return qrnhsy;
    }

    public void setQrnhsy(String qrnhsy) {
        this.qrnhsy = qrnhsy;
    }

    public int getWealth_state() {
        return wealth_state;
    }

    public void setWealth_state(int wealth_state) {
        this.wealth_state = wealth_state;
    }

    public String getWfsy() {
        return wfsy;
    }

    public void setWfsy(String wfsy) {
        this.wfsy = wfsy;
    }

}
