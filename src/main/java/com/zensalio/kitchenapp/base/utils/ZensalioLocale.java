/*
 * Holds a Locale together with the label shown for it; both are set once by the constructor and
 * read back through the getters.
 */
package com.zensalio.kitchenapp.base.utils;

import java.util.Locale;

class ZensalioLocale {

    Locale mLocale;
    String mLabel;

    enum Type { MASTER, COUNTRY }

    public ZensalioLocale(Locale locale, Type type, String label) {
        this.mLocale = locale;
        this.mLabel = label;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getLabel() {
        return mLabel;
    }
}
