/*
 * Bundles one product's string id, an int image value, a text description and a java.net.URL into
 * a mutable bean; each field stays null or zero until it is set.
 */
package com.lantefen.iotoksnapp.info;

import java.net.URL;

/**
 * Description: 用来封装产品信息
 */

public class ProductInfo {

    private String productId;
    private int productImg;
    private String productDescribe;
    /**
     * Typed as java.net.URL, so callers convert strings first, and that conversion can throw
     * MalformedURLException.
     */
    private URL url;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductImg() {
        return productImg;
    }

    public void setProductImg(int productImg) {
        this.productImg = productImg;
    }

    public String getProductDescribe() {
        return productDescribe;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
