/*
 * Read-only reply: errorCode, message and result.pronList, each voice an id and a name.
 */
package com.altemex.unikar.karlibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /v1/pronounce/getPronPersonList: the voices a robot can speak with. Serializable, as it
 * travels in an Intent.
 */
public class PronInfoBean implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape.
     */
    private int errorCode;
    private String message;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * The nested beans are Serializable too, because writing the outer bean writes them as well,
     * and a non-serializable one would throw NotSerializableException.
     */
    public static class ResultBean implements Serializable {
        private List<PronListBean> pronList;

        public List<PronListBean> getPronList() {
            return pronList;
        }

        public static class PronListBean implements Serializable {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
