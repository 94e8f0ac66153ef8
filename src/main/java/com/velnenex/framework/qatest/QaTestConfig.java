/*
 * Switches for QaTestController: enabled gates every upload, and filterPages narrows event
 * reporting.
 */
package com.velnenex.framework.qatest;

/**
 * 测试配置信息
 *
 */
public class QaTestConfig {
    public boolean enabled = true;
    public boolean filterPages = false;
}
