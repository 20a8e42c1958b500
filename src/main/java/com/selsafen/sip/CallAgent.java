/*
 * Drives one SIP voice call at a time for the user profile loaded from settings. It places
 * outgoing INVITEs, answers or refuses incoming calls announced through the call watcher, and
 * reacts to call-state callbacks from the SIP stack. Each path builds a local SDP offer in sdpText
 * through initSessionDescriptor and addMediaDescriptor. launchMedia then reads the negotiated
 * local and remote descriptors and starts an RtpPlayer with the chosen codec and ports. The
 * isRTPStarted flag is set by call and acceptIncoming and cleared by launchMedia, so repeated
 * progress or accept callbacks start audio only once per call.
 */
package com.selsafen.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.selsafen.object.UserProfile;
import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.sip.media.RtpPlayer;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;
import com.selsafen.utils.ProximityServiceHelper;

import java.util.Vector;

import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.OfferAnswerModel;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.CallListenerAdapter;
import org.zoolu.sip.call.CallWatcher;
import org.zoolu.sip.call.CallWatcherListener;
import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.tools.Parser;

/**
 * Listens to one ExtendedCall as its CallListenerAdapter and receives new incoming calls as a
 * CallWatcherListener. extendedCall is replaced by each new outgoing or incoming call, so only the
 * latest call is controlled.
 */
public class CallAgent extends CallListenerAdapter implements CallWatcherListener{

	/**
	 * Current local SDP as text. initSessionDescriptor rewrites it before each offer or answer,
	 * and getSessionDescriptor reads it back.
	 */
	String sdpText;
	Handler handler = null;

	RtpPlayer rtpPlayer = null;

	protected ExtendedCall extendedCall = null;
	
	/**
	 * Caller user name of the most recent incoming call, set in onNewIncomingCall. It is static,
	 * so it can be read without an agent reference.
	 */
	public static String incomming_Call_No = "" ;
	static String call_mode;
	static String speakerPrefKey= "Speaker";
    
	UserProfile	userProfile = null;
	SipEngine sipEngine = null;

	SipProvider sipProvider = null;
	NameAddress fromAddress 		= null;
	NameAddress contactAddress 		= null;
	
	SharedPreferences prefrences = null;
	/**
	 * True means the next launchMedia may create an RtpPlayer. launchMedia clears it after
	 * starting audio, and call or acceptIncoming set it again.
	 */
	private boolean isRTPStarted = true;

	public CallAgent(SipEngine sipEngine, SipProvider sipProvider) {
		this.sipEngine = sipEngine;
		this.sipProvider = sipProvider;
		userProfile = SettingsActivity.getUserProfile(sipEngine.getApplicationContext());
		// The From address is user@host taken from the profile. The contact address uses the same
		// user name at the provider's contact address.
		fromAddress 		= new NameAddress(userProfile.getUserName()+"@"+userProfile.getHost());
		contactAddress 		= new NameAddress(this.sipProvider.getContactAddress(fromAddress.getAddress().getUserName()));
		if(!"".equals(userProfile.getDisplayName())) fromAddress.setDisplayName(userProfile.getDisplayName());
		
		// Builds an offer listing every codec, so sdpText holds a full offer before the first
		// call.
		initSessionDescriptor(null);
	}

	public void acceptIncoming() {
		isRTPStarted = true;
		AudioControl.setCallMode();
		// Rebuilding the full-codec offer drops any single-codec SDP left in sdpText by an earlier
		// launchMedia.
		this.initSessionDescriptor(null); 
		SessionDescriptor local_sdp = new SessionDescriptor(this.getSessionDescriptor());

		SessionDescriptor remote_sdp = new SessionDescriptor(extendedCall.getRemoteSessionDescriptor());
		SessionDescriptor sdp = new SessionDescriptor(local_sdp.getOrigin(), remote_sdp.getSessionName(),
				local_sdp.getConnection(), remote_sdp.getTime());

		sdp.addMediaDescriptors(local_sdp.getMediaDescriptors());
		// The offer/answer product of the local and remote descriptors keeps what both sides list.
		// It replaces the descriptor assembled just above.
		sdp = OfferAnswerModel.makeSessionDescriptorProduct(local_sdp, remote_sdp);
		// launchMedia itself accepts with a single-codec SDP and starts RTP. The accept on the
		// next line is then called with the negotiated product.
		launchMedia();
		extendedCall.accept(sdp.toString());

	}

	public void call(String destinationNo) { // For outgoing call
		isRTPStarted = true;
		// Starts the proximity service through MainActivity's static context before the INVITE
		// goes out.
		ProximityServiceHelper.startService(MainActivity.mContext);
		sipEngine.statusChange(IStatusCommand.Invite);
		// The request URI combines the dialled number with the profile host and port. The To
		// address uses number@host without a port.
		SipURL calleeSipURL = new SipURL(destinationNo, userProfile.getHost(), userProfile.getPort());
		NameAddress ToAddress = new NameAddress(destinationNo+"@"+userProfile.getHost());
		initSessionDescriptor(null);
		String sdp = getSessionDescriptor();
		Message m = MessageFactory.createInviteRequest(sipProvider, calleeSipURL, ToAddress, fromAddress, contactAddress, sdp);
		// The call object carries the profile user name, realm and password along with this agent
		// as its listener.
		this.extendedCall = new ExtendedCall(sipProvider, fromAddress,
				userProfile.getUserName(), userProfile.getRealm(), userProfile.getPassword(),this);
		// The opcode and mparam headers must be added before call(m) sends the INVITE.
		setOpcode(m);
		extendedCall.call(m);
		AudioControl.setCallMode();
	}

	public String getSessionDescriptor(){
		return sdpText;
	}


	/**
	 * Ends the current call by stopping any ringing, reporting callEnd and sending the hangup
	 * through the stack. It then stops RTP, clears the notification and restores audio. It needs
	 * extendedCall to have been set by call or onNewIncomingCall.
	 */
	public void hangup() {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.callEnd);
		extendedCall.hangup();
		stopMedia();
		sipEngine.clearNotify();
		AudioControl.restoreAudioState();	
	}

	public void initSessionDescriptor(Codecs.Map selected_codec) {
		// Starts from an empty session with origin "-" and the loopback address, then appends one
		// audio line on a fresh random port. A null codec advertises all codecs; a codec map
		// advertises only that one.
		sdpText = new SessionDescriptor("-", "127.0.0.1") .toString();
		addMediaDescriptor("audio",Helper.getRandomPortNumber(), selected_codec);
	}
	
	public boolean isActiveCall() {
		// True while a call exists and is incoming, outgoing or active. False before any call is
		// created.
		return ((this.extendedCall != null) && (this.extendedCall.isActive() ||this.extendedCall.isIncoming() || this.extendedCall.isOutgoing()));
	}

	private void launchMedia() {
		SessionDescriptor remote_sdp_descriptor = new SessionDescriptor(extendedCall.getRemoteSessionDescriptor());
		// The codec picked from the remote SDP narrows the local descriptor to that single codec,
		// and the call is accepted with it.
		Codecs.Map selected_codec = Codecs.getCodec(remote_sdp_descriptor);
		initSessionDescriptor(selected_codec);
		extendedCall.accept(sdpText);
		SessionDescriptor local_sdp_descriptor = new SessionDescriptor(extendedCall.getLocalSessionDescriptor());
		// The codec and local port are re-read from the descriptor the stack now holds, so RTP
		// uses what was actually accepted.
		selected_codec = Codecs.getCodec(local_sdp_descriptor);
		int local_port = local_sdp_descriptor.getMediaDescriptor("audio").getMedia().getPort();
		int remote_port = 0;
		// Skips the first two whitespace-separated tokens of the remote connection field and takes
		// the next one as the remote media address.
		String remote_address = (new Parser(remote_sdp_descriptor.getConnection().toString())).skipString().skipString().getString();
		Vector mediaDesc = remote_sdp_descriptor.getMediaDescriptors();
		// If the remote SDP has several audio lines, the last one's port wins. remote_port stays 0
		// when there is none.
		for (int i = 0; i < mediaDesc.size(); i++) {
			MediaField mf = ((MediaDescriptor) mediaDesc.elementAt(i)).getMedia();
			String media = mf.getMedia();
			if (media.equals("audio")) {
				remote_port = mf.getPort();
			}
		}
		
		// This guard keeps a later progress or accept callback from creating a second player for
		// the same call.
		if( isRTPStarted ){
			isRTPStarted = false;
			// Start audio
			rtpPlayer = new RtpPlayer(local_port, remote_address, remote_port, selected_codec, 0, 2);
			rtpPlayer.start();
		}
	}

	public static void main(String[] args) {
	}

	@Override
	public void onCallAccepted(Call call, String sdp, Message resp) {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.CallAccepted);
		launchMedia();
		sipEngine.Notify(2,"call connected");
		super.onCallAccepted(call, sdp, resp);
	}

	@Override
	public void onCallBye(Call call, Message resp) {

		// A remote BYE goes through the same hangup path as a local one, so RTP stops and the
		// audio state is restored.
		sipEngine.statusChange(IStatusCommand.CallBye);
		hangup();
		sipEngine.clearNotify();
		super.onCallBye(call, resp);
	}

	@Override
	public void onCallCancel(Call call, Message resp) {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.Cancel);
		sipEngine.clearNotify();
		super.onCallCancel(call, resp);
	}

	@Override
	public void onCallClosed(Call call, Message resp) {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.CallClosed);
		sipEngine.clearNotify();
		super.onCallClosed(call, resp);
	}

	@Override
	public void onCallProgress(Call call, Message resp) {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.CallProgress);
		launchMedia();
		super.onCallProgress(call, resp);
	}

	@Override
	public void onCallRefused(Call call, String reason, Message reply) {

		AudioControl.calleeRingingStop();
		stopMedia();
		sipEngine.statusChange(IStatusCommand.CallRefused);
		AudioControl.restoreAudioState();
		// CallRefused is always reported first. The reason text may then add one more status,
		// checked in this order: "Reset" gives ServerReset, "Limit Exceed" gives LimitExceed, and
		// "Contact Admin" gives Expired.
		if (reason.contains("Reset"))
			sipEngine.statusChange(IStatusCommand.ServerReset);

		else if (reason.contains("Limit Exceed"))
			sipEngine.statusChange(IStatusCommand.LimitExceed);

		else if (reason.contains("Contact Admin"))
			sipEngine.statusChange(IStatusCommand.Expired);
		sipEngine.clearNotify();
		super.onCallRefused(call, reason, reply);
	}

	@Override
	public void onCallRinging(Call call, Message resp) {
		sipEngine.statusChange(IStatusCommand.CallRinging);
		super.onCallRinging(call, resp);
	}

	@Override
	public void onNewIncomingCall(CallWatcher watcher, ExtendedCall newIncomingCall, NameAddress callee, NameAddress caller, String sdpInfo, Message reply){
		sipEngine.statusChange(IStatusCommand.CallIncoming);
		incomming_Call_No = caller.getAddress().getUserName();
		// The call rings first and then becomes the controlled call, so acceptIncoming and
		// rejectIncoming act on it.
		newIncomingCall.ring();
		this.extendedCall = newIncomingCall;
	}
	public void rejectIncoming() {
		AudioControl.calleeRingingStop();
		sipEngine.statusChange(IStatusCommand.CallRefused);
		extendedCall.refuse();
		AudioControl.restoreAudioState();
	}

	public void sendDTMF(String dtmf){
		// Only the first character of dtmf is sent, so an empty string throws
		// StringIndexOutOfBoundsException.
		extendedCall.info(dtmf.charAt(0), 160);
	}

	public static String call_mode(Context context){
		// Reads the "Speaker" preference, or "" when it is absent, and caches it in the static
		// call_mode.
		call_mode = PreferenceManager.getDefaultSharedPreferences(context).getString(speakerPrefKey, "");
		return call_mode;	   
	}

	public void setOpcode(Message m) {		
		Header opcode = new Header("opcode", userProfile.getOpCode());			   
		Header mparam = new Header("mparam", SettingsActivity.mparam);
		m.addHeader(opcode, false);
		m.addHeader(mparam, false);				
	}
	
	private void addMediaDescriptor(String mediaType, int localPort, Codecs.Map selected_codec) {
		SessionDescriptor newSDP = new SessionDescriptor(sdpText);
		Vector formats = new Vector();
		Vector attributeFields = new Vector();
		// With no codec given, every number from Codecs.getCodecs becomes a format with an rtpmap
		// attribute. For example, payload 0 of a codec named X at 8000 Hz gives "0 X/8000". Only
		// codec 0 is initialised in this loop.
		if (selected_codec == null) { // add all codecs
			int[] codecs = Codecs.getCodecs();
			for (int i = 0; i < codecs.length; i++) {
				Codec codec = Codecs.get(codecs[i]);
				if (codecs[i] == 0)
					codec.init();
				formats.add(String.valueOf(codecs[i]));
				
				attributeFields.add(new AttributeField("rtpmap", String.format("%d %s/%d", codecs[i], codec.userName(), codec.samp_rate())));
				}			
			} else { // add only the selected codec
			selected_codec.codec.init();
			formats.add(String.valueOf(selected_codec.number));
			attributeFields.add(new AttributeField("rtpmap", String.format("%d %s/%d",selected_codec.number, selected_codec.codec.userName(), selected_codec.codec.samp_rate())));
		}
		

		// One RTP/AVP media line is added on localPort, listing the formats in the order
		// collected.
		newSDP.addMedia(new MediaField(mediaType, localPort, 0, "RTP/AVP", formats), attributeFields);
		sdpText = newSDP.toString();
	}
	
	public void stopMedia() {
		// The null check and reset make repeated stopMedia calls do nothing.
		if (rtpPlayer != null) {
			rtpPlayer.stop();
			rtpPlayer = null;
		}
		
	}

}
