package com.lanverix.commonlib.ui.view.placeholder;

import android.view.View;

/**
 * Lets the host wire its retry button once the retry view has been created.
 */
public interface EvEmptyPromptListener {

    void setRetryEvent(View retryView);
}
