/*
 * Holds a device capability report as a tree of nested beans. Every level is created eagerly with
 * defaults, so a fresh DeviceCapacityReport is complete except for four device fields. The path
 * runs from the report through MessageBody, whose Dialog carries a target name, into DstService,
 * UniInfo and Parameter, and down to DeviceInfo. Only appVersion, mac, udid and appKey start null,
 * and the capability list CP is rebuilt in code on every read.
 */
package com.altemex.unikar.karlibrary.iot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class DeviceCapacityReport {
    /**
     * Each new report starts with MT ULInfo and V v1; the setters change them for that instance
     * only.
     */
    private String MT = "ULInfo";
    private String V = "v1";
    /**
     * Created with the report, so a chain such as getMB().getDS().getUI().getPT().getDI() works on
     * a fresh object without null checks; passing null to setMB breaks that chain.
     */
    private MessageBody MB = new MessageBody();

    public String getMT() {
        return MT;
    }

    public void setMT(String MT) {
        this.MT = MT;
    }

    public String getV() {
        return V;
    }

    public void setV(String v) {
        V = v;
    }

    public MessageBody getMB() {
        return MB;
    }

    public void setMB(MessageBody MB) {
        this.MB = MB;
    }

    /**
     * Both parts are built with the body, so getDG and getDS return objects on a new instance.
     */
    public static class MessageBody {
        private Dialog DG = new Dialog();
        private DstService DS = new DstService();

        public Dialog getDG() {
            return DG;
        }

        public void setDG(Dialog DG) {
            this.DG = DG;
        }

        public DstService getDS() {
            return DS;
        }

        public void setDS(DstService DS) {
            this.DS = DS;
        }

        public static class Dialog {
            /**
             * Default value held by every new Dialog unless setDSN replaces it.
             */
            private String DSN = "iot.dstservice.deviceManager";

            public String getDSN() {
                return DSN;
            }

            public void setDSN(String DSN) {
                this.DSN = DSN;
            }
        }

        public static class DstService {
            private UniInfo UI = new UniInfo();

            public UniInfo getUI() {
                return UI;
            }

            public void setUI(UniInfo UI) {
                this.UI = UI;
            }

            public static class UniInfo {
                /**
                 * Separate from the report-level V, although both default to v1; setting one
                 * leaves the other unchanged.
                 */
                private String V = "v1";
                private CtrlOptions CTOS = new CtrlOptions();
                private Parameter PT = new Parameter();

                public Parameter getPT() {
                    return PT;
                }

                public void setPT(Parameter PT) {
                    this.PT = PT;
                }

                public String getV() {
                    return V;
                }

                public void setV(String V) {
                    this.V = V;
                }

                public CtrlOptions getCTOS() {
                    return CTOS;
                }

                public void setCTOS(CtrlOptions CTOS) {
                    this.CTOS = CTOS;
                }

                public static class CtrlOptions {
                    /**
                     * Kept as the string yes, not a boolean, so any replacement value must also be
                     * a string.
                     */
                    private String persistence = "yes";

                    public String getPersistence() {
                        return persistence;
                    }

                    public void setPersistence(String persistence) {
                        this.persistence = persistence;
                    }
                }

                public static class Parameter {
                    private DeviceInfo DI = new DeviceInfo();

                    public DeviceInfo getDI() {
                        return DI;
                    }

                    public void setDI(DeviceInfo DI) {
                        this.DI = DI;
                    }

                    /**
                     * vuiVersion, os, iotAgentVer and CP have values after construction;
                     * appVersion, mac, udid and appKey are null until set.
                     */
                    public static class DeviceInfo {
                        private String appVersion;
                        private String vuiVersion = "NONE";
                        private String os = "Android";
                        private String mac;
                        private String udid;
                        private String appKey;
                        private String iotAgentVer = "v1";
                        /**
                         * The initializer calls getCP, which assigns CP itself; the returned list
                         * is then assigned again, so both assignments hold the same three-entry
                         * list.
                         */
                        private List<Map<String, List<String>>> CP = getCP();

                        /**
                         * Ignores the current field: every call builds a new list, stores it in CP
                         * and returns it. A list passed to setCP, or edits made to an earlier
                         * returned list, are replaced on the next read.
                         */
                        public List<Map<String, List<String>>> getCP() {
                            CP = new ArrayList<>();
                            Map<String, List<String>> map = new HashMap<>();
                            List<String> list = new ArrayList<>();
                            list.add("iot.command.smartdevice.general");
                            map.put("iot.capability.smartdevice", list);
                            // Each capability goes in its own single-key HashMap, so CP is a list
                            // of three one-entry maps in fixed order: smartdevice first, devicemgr
                            // second, app.transfer third, each holding a one-element command list.
                            CP.add(map);
                            Map<String, List<String>> map1 = new HashMap<>();
                            List<String> list1 = new ArrayList<>();
                            list1.add("iot.command.devicemgr.tokengen");
                            map1.put("iot.capability.devicemgr", list1);
                            CP.add(map1);
                            Map<String, List<String>> map2 = new HashMap<>();
                            List<String> list2 = new ArrayList<>();
                            list2.add("iot.command.app.transfer.selfdefined");
                            map2.put("iot.capability.app.transfer", list2);
                            CP.add(map2);
                            return CP;
                        }


                        /**
                         * Stores the list only until the next getCP call rebuilds CP.
                         */
                        public void setCP(List<Map<String, List<String>>> CP) {
                            this.CP = CP;
                        }

                        public String getAppVersion() {
                            return appVersion;
                        }

                        public void setAppVersion(String appVersion) {
                            this.appVersion = appVersion;
                        }

                        public String getVuiVersion() {
                            return vuiVersion;
                        }

                        public void setVuiVersion(String vuiVersion) {
                            this.vuiVersion = vuiVersion;
                        }

                        public String getOs() {
                            return os;
                        }

                        public void setOs(String os) {
                            this.os = os;
                        }

                        public String getMac() {
                            return mac;
                        }

                        public void setMac(String mac) {
                            this.mac = mac;
                        }

                        public String getUdid() {
                            return udid;
                        }

                        public void setUdid(String udid) {
                            this.udid = udid;
                        }

                        public String getAppKey() {
                            return appKey;
                        }

                        public void setAppKey(String appKey) {
                            this.appKey = appKey;
                        }

                        public String getIotAgentVer() {
                            return iotAgentVer;
                        }

                        public void setIotAgentVer(String iotAgentVer) {
                            this.iotAgentVer = iotAgentVer;
                        }

                    }
                }
            }
        }
    }
}
