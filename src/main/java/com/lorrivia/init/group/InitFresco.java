/*
 * Starts Fresco with an image pipeline that downloads through the app's shared OkHttpClient, so
 * image requests share its timeouts and interceptors; InitOkHttp must already have set that
 * client.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lorrivia.utils.Utils;

public class InitFresco extends BaseInitItem {

	@Override
	public void init(Application application) {
		ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(application.getApplicationContext(), Utils.REQUEST().getOkHttpClient()).build();
		Fresco.initialize(application.getApplicationContext(), config);
	}

}
