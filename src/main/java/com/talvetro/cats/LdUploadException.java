/*
 * Static helpers that each send one fixed login or pay error event through LdLog.customFlow,
 * tagged with the device id from LdUtils.getDeviceId. None of them take arguments, so the module,
 * event name and "fail" status are constants; a caller only picks which method to call.
 */
package com.talvetro.cats;

public class LdUploadException {

    /*
    登录SDK错误
     */
    public static void SdkLoginFail() {
        LdLog.customFlow("moudle_login", "exception_sdk_login_fail", "fail", LdUtils.getDeviceId());
    }

    /*
   登录的时候获取IP失败
    */
    public static void GetLoignIpFail() {
        LdLog.customFlow("moudle_login", "exception_request_login_ip_fail", "fail", LdUtils.getDeviceId());
    }

    /*
    登录SDK网络错误
     */
    public static void SdkLoginNetError() {
        LdLog.customFlow("moudle_login", "exception_sdk_net_error", "fail", LdUtils.getDeviceId());
    }

    /*
    支付SDK网络错误
     */
    public static void PayNetworkError() {
        LdLog.customFlow("moudle_pay", "exception_pay_network_error", "fail", LdUtils.getDeviceId());
    }

    /*
     支付SDK其他错误
      */
    public static void PayOtherError() {
        LdLog.customFlow("moudle_pay", "exception_pay_other_error", "fail", LdUtils.getDeviceId());
    }
}
