/*
 * File-mode callbacks treat a null or empty fileid as failure.
 */
package com.lanverix.commonlib.http;

public class UploadFileResponse extends EvBaseResponse {

	public String fileid;
	public String message;
	public int errorcode;
}
