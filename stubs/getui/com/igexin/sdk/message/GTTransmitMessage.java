/* Stand-in for the Getui push SDK's GTTransmitMessage (replaces com.getui:gtsdk, which is not served here): a pass-through message, its payload as the sender wrote it. */
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
