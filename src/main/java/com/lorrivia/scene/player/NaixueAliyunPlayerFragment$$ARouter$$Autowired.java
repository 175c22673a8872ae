/*
 * Copies courseId, unitId and resourceId from a NaixueAliyunPlayerFragment's arguments bundle into
 * its fields.
 */
package com.lorrivia.scene.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NaixueAliyunPlayerFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NaixueAliyunPlayerFragment substitute = (NaixueAliyunPlayerFragment)target;
    // The fragment must have arguments set, as newInstance does. There are no defaults here, so a
    // missing key leaves the field null.
    substitute.courseId = substitute.getArguments().getString("courseId");
    substitute.unitId = substitute.getArguments().getString("unitId");
    substitute.resourceId = substitute.getArguments().getString("resourceId");
  }
}
