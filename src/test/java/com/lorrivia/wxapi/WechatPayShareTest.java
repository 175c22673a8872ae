/*
 * Checks the web screen's WeChat pay and share bridge calls from end to end. A test opens the stub
 * server's page, calls the bridge as the page's script would and reads the immediate callback. It
 * then plays WeChat's answer into the entry activity and reads the second callback the app
 * evaluates in the page. The bridge call must come before wechatAnswers, because the answer's
 * callback is read from the same web view afterwards.
 */
package com.lorrivia.wxapi;

import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.Steps;
import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostTestRunner.class)
public class WechatPayShareTest {

	static final String ORDER = "{\"appId\":\"wx-app\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx-prepay-1\","
			+ "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s1\"}";

	/** WeChat's answer as it reaches the app, after a while in front: the entry activity WeChat starts gets it in onResp and closes. */
	static void wechatAnswers(BaseResp resp, int errCode, String errStr) {
		// Collects garbage before answering, so the answer can reach the page only through what
		// the app still holds strongly.
		Host.collectGarbage();
		resp.errCode = errCode;
		resp.errStr = errStr;
		// A PayResp goes to WXPayEntryActivity; every other response, such as
		// SendMessageToWX.Resp, goes to WXEntryActivity.
		Class<? extends BaseActivity> type = resp instanceof PayResp ? WXPayEntryActivity.class : WXEntryActivity.class;
		BaseActivity entry = Robolectric.buildActivity(type).setup().get();
		((IWXAPIEventHandler) entry).onResp(resp);
		assertTrue(entry.isFinishing());
	}

	/** Waits until the app has handed a request to WeChat's SDK (which, WeChat absent, logs its refusal). */
	static void waitForSendReq() {
		Host.waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
	}

	/**
	 * The thumb address is pasted into the JSON unescaped, so it must hold no quote or backslash.
	 */
	static String share(String thumbUrl) {
		return "{\"friend\":true,\"title\":\"课程分享\",\"content\":\"一起来学习\",\"thumbUrl\":\"" + thumbUrl
				+ "\",\"webpageUrl\":\"" + Steps.page() + "\"}";
	}

	@Test
	public void payAnswerReachesPage() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// The call is accepted at once with '0'; after ERR_OK, the answer turns into '1'.
		assertEquals("javascript:cb('0','')", Steps.call(web, "wechatPay", ORDER));
		wechatAnswers(new PayResp(), BaseResp.ErrCode.ERR_OK, null);
		assertEquals("javascript:cb('1','')", Steps.answer(web));
	}

	@Test
	public void payFailureAndNoOrder() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// An empty order is refused at once with '-3'; a cancel comes back as '-11' with errCode
		// -2 as a string, plus WeChat's errStr.
		assertEquals("javascript:cb('-3','')", Steps.call(web, "wechatPay", ""));
		Steps.call(web, "wechatPay", ORDER);
		wechatAnswers(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL, "cancelled");
		assertEquals("javascript:cb('-11','{\"errCode\":\"-2\",\"errStr\":\"cancelled\"}')", Steps.answer(web));
	}

	@Test
	public void shareDownloadsThumbSendsPageAndAnswerReachesPage() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());
		String thumb = ApiServer.current().baseUrl + "static/share-thumb-200x200.png";

		assertEquals("javascript:cb('0','')", Steps.call(web, "shareWechatWebPage", share(thumb)));
		waitForSendReq();
		// The downloaded thumb is cached under a file named after the hashCode of its URL.
		assertTrue(Utils.CACHE().getCacheFile("" + thumb.hashCode()).length() > 0);
		wechatAnswers(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, null);
		assertEquals("javascript:cb('1','')", Steps.answer(web));
	}

	@Test
	public void shareWithoutThumbFailureAndNoPage() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// A share that carries only a title is refused at once with '-3'.
		assertEquals("javascript:cb('-3','')", Steps.call(web, "shareWechatWebPage", "{\"title\":\"课程分享\"}"));
		// a thumb the server doesn't have: the page is shared without one
		Steps.call(web, "shareWechatWebPage", share(ApiServer.current().baseUrl + "static/missing.png"));
		waitForSendReq();
		// ERR_SENT_FAILED reaches the page as '-11' with errCode -3.
		wechatAnswers(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED, "failed");
		assertEquals("javascript:cb('-11','{\"errCode\":\"-3\",\"errStr\":\"failed\"}')", Steps.answer(web));
	}
}
