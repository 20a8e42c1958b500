/*
 * Integer status codes and display strings, shared as implicit public static final constants;
 * NotifySipListner passes NotifyMsg to SipEngine.statusChange when it receives a presence event.
 */
package com.selsafen.sip;

public interface IStatusCommand{

	int REGISTER_SUCCESS = 1000;
	int REGISTER_FAIL = 1001;
	int FORBIDDEN = 403;
	int callStarted = 2001;
	int callEnd = 2002; 
	int CallClosed = 2003;
	int CallBye = 2004;
	int Cancel = 2005;
	int Timeout = 2006;
	int CallRefused = 2007;
	int CallAccepted = 2008;
	int CallRinging = 2009;
	int Invite = 2010;
	int CallIncoming = 2011;
	int CallProgress = 2012;
	int TimerReInitilize = 2013;
	int NotifyMsg = 2014;
	int MsgBody = 2015;
	int Expired = 2016;
	int LimitExceed = 2017;
	int ServerReset = 2018;
	/**
	 * This name differs from Timeout only in case, so the exact spelling decides whether the value
	 * is 2019 or 2006.
	 */
	int timeout = 2019;
	int TransProvisionalResponse = 6001;
	int TransSuccessResponse = 6002;
	int TransFailureResponse = 6003;
	int TransTimeout = 6004;
	int  ReceivedMessage = 5001;
	String title = "Sample Phone";
	String msgTitle ="New Message Received";
	String msgTitles ="New Messages Received";
}
