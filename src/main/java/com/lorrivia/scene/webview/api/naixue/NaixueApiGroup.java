/*
 * Registers ten APIs under the "lorriviaApplication" namespace. Each addApi builds the class once
 * to read its name, so a class whose constructor fails stays unregistered and its calls reach
 * NotFoundApi.
 */
package com.lorrivia.scene.webview.api.naixue;

import com.lorrivia.scene.webview.api.BaseGroup;

public class NaixueApiGroup extends BaseGroup {

    @Override
    public String namespace() {
        return "lorriviaApplication";
    }

    public NaixueApiGroup() {
        addApi(WebApiNavigation.class);
        addApi(WebApiWechatPay.class);
        addApi(WebApiFinish.class);
        addApi(WebApiGetStatusBarHeight.class);
        addApi(WebApiLogin.class);
        addApi(WebApiGetCookie.class);
        addApi(WebApiBackPress.class);
        addApi(WebApiFromMainActivity.class);
        addApi(WebApiShareWechatWebPage.class);
        addApi(WebApiLifecycle.class);
    }
}
