/* Stand-in for the CCPay channel SDK (not served by any registry): only what the plug-in calls. */
package com.lion.ccsdk;

public interface SdkPayListener {
    void onPayResult(int status, String tn, String money);
}
