/*
 * Inner HTTP callbacks call onCompleted, then onSuccessful or onFailure.
 */
package com.lanverix.commonlib.http;

public interface EvHttpResponseListener<T> {

	public void onCompleted();

	public void onSuccessful(T t);

	public void onFailure(String msg, int errorcode);

}
