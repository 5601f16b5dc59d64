/*
 * Built with setters and serialised to JSON when a group's code is made. When a code is scanned
 * and parsed back, getData is the only top-level getter, so version and dataType are written but
 * never read here.
 */
package com.taltalor.robot.model;

/**
 * What a group's QR code holds, as JSON: a version, the data type and the group.
 */
public class QRCodeInfo {
    private String version;
    private String dataType;
    /**
     * Null until setData is called, and also null after parsing a code that has no data.
     */
    private QRCodeData data;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public QRCodeData getData() {
        return data;
    }

    public void setData(QRCodeData data) {
        this.data = data;
    }

    /**
     * The group: content is its name.
     */
    public static class QRCodeData {
        private String content;
        /**
         * The group's id, kept beside its name. Both have setters and getters so they survive the
         * round trip through JSON.
         */
        private String groupId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
