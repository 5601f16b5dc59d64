/*
 * Carries each vendor client's outcome back to one listener: register success or failure with
 * untyped payloads, then pass-through messages as text.
 */
package com.altemex.lib.push.intf;

/**
 * Callback of the vendor push clients (Huawei, Xiaomi): registration result and pass-through
 * messages, each tagged with the client's registerType.
 */
public interface IMsgCallBack {

    void onRegisterSuc(String registerType, Object param);

    void onRegisterFail(String registerType, Object errorCode);

    void onReceiverPusMsg(String registerType, String msg);
}
