/*
 * Checks push handling in two tests that share deliver. The first waits until the client id in the
 * "getui_sdk" preferences is the one ApiServer records under this device's token. It then delivers
 * a JSON message and follows its dataUrl: a view intent to SchemaFilterActivity, which opens
 * SettingActivity and finishes itself. The second delivers a payload that is not JSON and expects
 * no activity to be asked for.
 */
package com.lorrivia.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.outer.SchemaFilterActivity;
import com.lorrivia.scene.setting.SettingActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The push client id reaches the server, and a message's dataUrl opens through SchemaFilterActivity. */
@RunWith(HostTestRunner.class)
public class PushTest {

	/**
	 * Wraps the payload's UTF-8 bytes in a GTTransmitMessage and hands it to a new PushService
	 * with the application as context.
	 */
	static void deliver(String payload) {
		new PushService().onReceiveMessageData(RuntimeEnvironment.getApplication(), new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void clientIdIsSavedAndMessageOpensItsDataUrl() {
		Application app = RuntimeEnvironment.getApplication();
		String clientId = app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE).getString("client_id", null);
		String token = Utils.DEVICE().getToken();
		// The wait ends only when the server's pushTokens entry for this device's token equals the
		// saved id, so the id has actually been sent.
		Host.waitUntil(() -> clientId.equals(ApiServer.current().pushTokens.get(token)));

		deliver("{\"dataUrl\":\"lorrivia://app/core/setting\"}");
		Intent filter = Host.nextStarted();
		assertEquals(SchemaFilterActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, filter.getAction());
		// Starting the filter runs its routing, and the two checks below follow from it: the
		// scheme path leads to SettingActivity, and the filter screen is already finishing.
		SchemaFilterActivity schema = Host.start(filter);
		assertEquals(SettingActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(true, schema.isFinishing());
	}

	@Test
	public void payloadThatIsNotJsonOpensNothing() {
		deliver("lorrivia://app/core/setting");
		Host.waitUntil(() -> true);
		assertNull(Host.nextStarted());
	}
}
