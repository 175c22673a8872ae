/*
 * Copies courseId, unitId and resourceId from the launching intent's extras into an
 * AlivcPlayerActivity's fields.
 */
package com.lorrivia.scene.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AlivcPlayerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // A new serialization service is looked up from ARouter on each inject call.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AlivcPlayerActivity substitute = (AlivcPlayerActivity)target;
    // Each field keeps its current value when the intent has no extras. It also keeps it when the
    // key is missing, because getString(key, default) returns the default in that case. A field
    // set before inject therefore survives an intent that lacks the key.
    substitute.courseId = substitute.getIntent().getExtras() == null ? substitute.courseId : substitute.getIntent().getExtras().getString("courseId", substitute.courseId);
    substitute.unitId = substitute.getIntent().getExtras() == null ? substitute.unitId : substitute.getIntent().getExtras().getString("unitId", substitute.unitId);
    substitute.resourceId = substitute.getIntent().getExtras() == null ? substitute.resourceId : substitute.getIntent().getExtras().getString("resourceId", substitute.resourceId);
  }
}
