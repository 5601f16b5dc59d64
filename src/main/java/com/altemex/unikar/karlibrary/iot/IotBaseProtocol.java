/*
 * Plain holder for the MT and V strings that IotIntentActionProtocol extends; both start null.
 */
package com.altemex.unikar.karlibrary.iot;

public class IotBaseProtocol {
    private String MT;
    private String V;

    public String getMT() {
        return MT;
    }

    public void setMT(String MT) {
        this.MT = MT;
    }

    public String getV() {
        return V;
    }

    public void setV(String V) {
        this.V = V;
    }
}
