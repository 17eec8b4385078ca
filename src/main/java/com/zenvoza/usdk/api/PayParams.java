/*
 * Wraps the order JSON from the game server, from which the plugin tests expect productId and
 * customAmount to be read.
 */
package com.zenvoza.usdk.api;

/**
 * 支付参数，serverPayData 为服务端下单返回的 JSON
 */
public class PayParams {
    private final String serverPayData;

    public PayParams(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
