/*
 * Declares the home screen view contract: it exposes the hosting main activity and describes the
 * home page image tiles by kind, identifier, title, thumbnail URL and colour.
 */
package com.zensalio.kitchenapp.home.view;

import com.telterel.base.BaseView;
import com.zensalio.kitchenapp.main.activity.MainActivity;

public interface HomePageView extends BaseView {

    MainActivity getMainActivity();

    enum ImageType {
        SPECIALS, DISHES, INGREDIENTS
    }

    class Image {
        public ImageType type;

        public String identifier;

        public String title;

        public String tbUrl;

        public String color;
    }

}
