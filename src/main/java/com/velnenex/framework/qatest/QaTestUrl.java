/*
 * Endpoints on the QA test server used by QaTestController, each built from BASE_URL plus a path
 * and passed to ApiUrl with a type; HOMEPAGE_URL is the only one with type 0.
 */
package com.velnenex.framework.qatest;

import com.velnenex.framework.http.api.ApiUrl;

@SuppressWarnings("serial")
public class QaTestUrl extends ApiUrl {

    public static final String BASE_URL =  "http://qa-test.example/qa-test";

    public static QaTestUrl PKG_INFO_URL = new QaTestUrl(BASE_URL + "/pkg_info.do", 1);
    public static QaTestUrl UMENG_URL = new QaTestUrl(BASE_URL + "/umeng.do", 1);
    public static QaTestUrl BI_URL = new QaTestUrl(BASE_URL + "/bi.do", 1);
    public static QaTestUrl HOMEPAGE_URL = new QaTestUrl(BASE_URL + "/homepage.do", 0);

    public QaTestUrl(String url, int type) {
        super(url, type);
    }

}
