package com.selsaro.youche.constants;

/**
 * 网络常量: the old generation's server address and the DES key of its "service" protocol.
 */
public class NetConstants {

	/**
	 * Server address without a trailing slash, read once from the system property
	 * "youche.server" when this class is first used.
	 */
	public static final String SERVER = System.getProperty("youche.server", "http://127.0.0.1:8080");

	/**
	 * Every service request is a JSON {"header":{"service":...},"body":{...}} POSTed here.
	 */
	public static final String URL = SERVER + "/app/service";

	/**
	 * DES key (8 characters) for the encrypted body fields and the "key" field. The literal
	 * "YOUR_DES_KEY" used by some callers starts with the same 8 characters, and DES only uses
	 * the first 8 bytes of a key, so both encrypt alike.
	 */
	public static final String KEY = "YOUR_DES";
}
