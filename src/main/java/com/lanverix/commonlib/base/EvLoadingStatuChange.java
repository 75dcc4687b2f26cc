package com.lanverix.commonlib.base;

/**
 * Switches a page between its loading, retry, content and empty states.
 */
public interface EvLoadingStatuChange {

    void showLoading();

    void showRetry();

    void showContent();

    void showEmpty();
}
