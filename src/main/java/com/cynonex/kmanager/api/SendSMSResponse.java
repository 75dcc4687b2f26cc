/*
 * Reply of the SMS-send call, which adds no fields to EvBaseResponse.
 */
package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

public class SendSMSResponse extends EvBaseResponse {
}
