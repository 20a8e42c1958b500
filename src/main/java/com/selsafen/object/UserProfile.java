/*
 * Holds one account's connection settings as a mutable bean: display name, user name and password,
 * host and port, realm, an SMS host and port, an op code, and separate outbound host/port pairs
 * for invite and reg, plus an isOutBound flag. Each field is read and written only through its own
 * getter and setter, with no checks, so unset fields keep Java defaults (null, 0, false).
 */
package com.selsafen.object;

public class UserProfile
{
	private String	displayName;

	private String	host;

	private String	opCode;

	/**
	 * The invite and reg outbound ports are independent values; setting one leaves the other
	 * unchanged.
	 */
	private int	outBoundPort_invite;

	private int 	outBoundPort_reg;

	private String outBound_invite;

	private String outBound_reg;

	private String	password;

	private int		port;

	private String	realm;

	private String	smsHost;

	private int		smsPort;

	private String	userName;

	/**
	 * Nothing in this class ties this flag to the outbound host or port fields; callers set it
	 * separately.
	 */
	private boolean	isOutBound;

	public String getDisplayName()
	{
		return displayName;
	}

	public String getHost()
	{
		return host;
	}

	public String getOpCode()
	{
		return opCode;
	}

	public int getOutBoundPort_invite()
	{
		return outBoundPort_invite;
	}
	
	public int getOutBoundPort_reg(){
		return outBoundPort_reg;
	}
	
	public String getOutBound_invite(){
		return outBound_invite;
	}
	
	public String getOutBound_reg(){
		return outBound_reg;
	}

	public String getPassword()
	{
		return password;
	}

	public int getPort()
	{
		return port;
	}

	public String getRealm()
	{
		return realm;
	}

	public String getSmsHost()
	{
		return smsHost;
	}

	public int getSmsPort()
	{
		return smsPort;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isOutBound()
	{
		return isOutBound;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setOpCode(String opCode)
	{
		this.opCode = opCode;
	}

	/**
	 * Named setOutBound rather than setIsOutBound; it pairs with isOutBound().
	 */
	public void setOutBound(boolean isOutBound)
	{
		this.isOutBound = isOutBound;
	}

	public void setOutBoundPort_invite(int outBoundPort_invite)
	{
		this.outBoundPort_invite = outBoundPort_invite;
	}
	
	public void setOutBoundPort_reg(int outBoundPort_reg){
		this.outBoundPort_reg = outBoundPort_reg;
	}
	
	public void setOutBound_invite(String outBound_invite){
		this.outBound_invite = outBound_invite;
	}
	
	public void setOutBound_reg(String outBound_reg){
		this.outBound_reg = outBound_reg;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setRealm(String realm)
	{
		this.realm = realm;
	}

	public void setSmsHost(String smsHost)
	{
		this.smsHost = smsHost;
	}

	public void setSmsPort(int smsPort)
	{
		this.smsPort = smsPort;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@Override
	public String toString()
	{
		// The invite pair prints under the labels outBound and outBoundPort, the reg pair and
		// displayName are left out, the password appears as plain text, and null strings print as
		// "null".
		return "UserProfile [userName=" + this.userName + ", password=" + this.password + ", host=" + this.host + ", port=" + this.port + ", smsHost="
				+ this.smsHost + ", smsPort=" + this.smsPort + ", outBound=" + this.outBound_invite + ", outBoundPort=" + this.outBoundPort_invite + ", isOutBound="
				+ this.isOutBound + ", opCode=" + this.opCode + ", realm=" + this.realm + "]";
	}

}
