/*
 * Fills a WebViewFragment's url and fromMainActivity from its arguments bundle, which must be set
 * or the lookups throw. A missing url becomes null and a missing flag becomes false.
 */
package com.lorrivia.scene.webview;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebViewFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewFragment substitute = (WebViewFragment)target;
    substitute.url = substitute.getArguments().getString("url");
    substitute.fromMainActivity = substitute.getArguments().getBoolean("fromMainActivity");
  }
}
