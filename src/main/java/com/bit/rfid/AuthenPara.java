/*
 * Public fields with Java defaults, so testServer starts null; callers assign them before handing
 * the object to Authentication.
 */
package com.bit.rfid;

/**
 * Settings of an Authentication: the reader's link and the crypto server's address.
 */
public class AuthenPara
{
	public String comType;
	public String uartComName;
	public String ipAddr;
	public int svrListenPort;
	public int cardOpenTimeout;
	public int authRetryCnt;
	public Boolean testServer;
}
