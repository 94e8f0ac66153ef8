/*
 * Plain data holder whose public fields match the keys of the page's result JSON, so a parser can
 * fill them directly; the getters only return the fields. Numbers that are not set stay 0, and
 * strings stay null.
 */
package com.velnenex.framework.ui.webview;

/**
 * Result a web page reports through a "xiyu::success::" URL (fastjson fills the public fields).
 */
public class WebViewDO {
    public int code;
    public String message;
    public String type;
    public int id;
    /**
     * Typed Object, so the value keeps whatever type the parser gives it.
     */
    public Object category;
    public String item_id;
    public int shop_type;
    public int quantity;
    public String sku_id;
    public int coin_amount;
    public String url;
    public int b_count;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public Object getCategory() {
        return category;
    }

    public String getItem_id() {
        return item_id;
    }

    public int getShop_type() {
        return shop_type;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSku_id() {
        return sku_id;
    }

    public int getCoin_amount() {
        return coin_amount;
    }

    public String getUrl() {
        return url;
    }

    public int getB_count() {
        return b_count;
    }
}
