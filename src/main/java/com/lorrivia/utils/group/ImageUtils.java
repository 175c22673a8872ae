package com.lorrivia.utils.group;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUtils {

    private static ImageUtils sInstance = new ImageUtils();
    public static ImageUtils getInstance() { return sInstance; }

    /**
     * Loads the image at url into the view through Fresco's pipeline (and its caches).
     */
    public void setImageUrlToFresco(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

}
