/*
 * Request body pairing the signed tcl header with data, the hot word count and type wanted.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * Request of /v1/hotword/findTop: the top count hot words of a type.
 */
public class HotWord {
    private TCL tcl;
    private Data data;

    public TCL getTcl() {
        return tcl;
    }

    public void setTcl(TCL tcl) {
        this.tcl = tcl;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Setters only: data is written to build the request and never read back here; count is sent
     * as 0 if it is not set.
     */
    public static class Data {
        private int count;
        private String type;

        public void setCount(int count) {
            this.count = count;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
