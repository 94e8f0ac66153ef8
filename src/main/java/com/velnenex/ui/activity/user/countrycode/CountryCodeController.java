/*
 * Holds the fixed country list that the phone screens pick from and the listener type that
 * CountryCodeActivity reports a choice to.
 */
package com.velnenex.ui.activity.user.countrycode;

/** The country codes the phone screens offer. */
public class CountryCodeController {

    public interface CountryCodeListener {
        void onSelected(String countryName, String code);
    }

    /** name and code pairs. */
    public static final String[][] COUNTRIES = {
            {"中国", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"美国", "1"}, {"加拿大", "1"}, {"日本", "81"}, {"韩国", "82"}, {"新加坡", "65"},
            {"马来西亚", "60"}, {"澳大利亚", "61"}, {"英国", "44"}, {"德国", "49"}, {"法国", "33"},
    };
}
