/*
 * Outer wrapper with a message, an errorCode and one UdidMomentInfo result. The nested result
 * carries its own err, a stepSize, a last-page flag, a start time and a list of UdidMoment.
 */
package com.taltalor.robot.model;

import java.util.List;

public class UdidMomentBean {
    private String message;
    /**
     * Defaults to 0 and is separate from the err inside the result.
     */
    private int errorCode;

    private UdidMomentInfo result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UdidMomentInfo getResult() {
        return result;
    }

    public void setResult(UdidMomentInfo result) {
        this.result = result;
    }

    /**
     * Static nested class, so it can be built on its own without an outer instance.
     */
    public static class UdidMomentInfo {
        /**
         * This err is independent of the outer errorCode, so the two can disagree.
         */
        private int err;

        /**
         * An int with no unit or range given here.
         */
        private int stepSize;

        /**
         * 该字段表示是否是最后一页
         */
        private boolean lastPage;

        /**
         * 该字段表示开始时间
         */
        private String startTime;

        /**
         * Null until setList is called.
         */
        private List<UdidMoment> list;

        public int getErr() {
            return err;
        }

        public void setErr(int err) {
            this.err = err;
        }

        public int getStepSize() {
            return stepSize;
        }

        public void setStepSize(int stepSize) {
            this.stepSize = stepSize;
        }

        public boolean isLastPage() {
            return lastPage;
        }

        public void setLastPage(boolean lastPage) {
            this.lastPage = lastPage;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public List<UdidMoment> getList() {
            return list;
        }

        public void setList(List<UdidMoment> list) {
            this.list = list;
        }
    }
}
