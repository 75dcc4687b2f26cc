package com.cynonex.kmanager.activity;

/**
 * 账户绑定（H5）。Opened from the Me tab with the "title" and "url" extras; everything is inherited
 * from EvTbsWebActivity.
 */
public class AccountBindingActivity extends EvTbsWebActivity {
}
