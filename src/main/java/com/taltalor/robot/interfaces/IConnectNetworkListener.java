/*
 * Four step-completion callbacks; only stepTwoEnd carries data, a Wi-Fi name.
 */
package com.taltalor.robot.interfaces;

public interface IConnectNetworkListener {

    void stepOneEnd();

    void stepTwoEnd(String wifiName);

    void stepThreeEnd();

    void stepFourEnd();
}
