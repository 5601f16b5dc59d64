/*
 * Holds an intent action message as a tree of nested beans, inheriting MT and V from
 * IotBaseProtocol. The body under MB splits into three parts. DG holds a target name and a nested
 * CRSP record of three strings, DS holds a status string and a list of UniCommand entries, and AI
 * holds three strings. No field has an initializer, so a new instance and every nested object
 * created with new are all-null until their setters run.
 */
package com.altemex.unikar.karlibrary.iot;

import java.util.List;

public class IotIntentActionProtocol extends IotBaseProtocol {

    /**
     * getMB returns null until setMB is called, so each step of a chain like
     * getMB().getDS().getUNICMD() needs its own null check.
     */
    private MessageBody MB;

    public MessageBody getMB() {
        return MB;
    }

    public void setMB(MessageBody MB) {
        this.MB = MB;
    }

    /**
     * DG, DS and AI are set independently; any of them can be null while the others are present.
     */
    public static class MessageBody {
        private Dialog DG;
        private DstService DS;
        private ActionInfo AI;

        public ActionInfo getAI() {
            return AI;
        }

        public void setAI(ActionInfo AI) {
            this.AI = AI;
        }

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
            private String DSN;
            /**
             * CRSP is null unless set, independent of DSN.
             */
            private SendToCloudResponse CRSP;

            public String getDSN() {
                return DSN;
            }

            public void setDSN(String DSN) {
                this.DSN = DSN;
            }

            public SendToCloudResponse getCRSP() {
                return CRSP;
            }

            public void setCRSP(SendToCloudResponse CRSP) {
                this.CRSP = CRSP;
            }

            public static class SendToCloudResponse {
                private String actionRespId;
                private String actionDstSId;
                /**
                 * actionTS is a plain String; no time parsing or validation happens here.
                 */
                private String actionTS;

                public String getActionRespId() {
                    return actionRespId;
                }

                public void setActionRespId(String actionRespId) {
                    this.actionRespId = actionRespId;
                }

                public String getActionDstSId() {
                    return actionDstSId;
                }

                public void setActionDstSId(String actionDstSId) {
                    this.actionDstSId = actionDstSId;
                }

                public String getActionTS() {
                    return actionTS;
                }

                public void setActionTS(String actionTS) {
                    this.actionTS = actionTS;
                }
            }
        }

        public static class DstService {
            private ServiceStatus SS;
            /**
             * setUNICMD keeps the caller's list and getUNICMD returns that same list, so changes
             * made through either reference are shared; it may also be null or empty.
             */
            private List<UniCommand> UNICMD;

            public ServiceStatus getSS() {
                return SS;
            }

            public void setSS(ServiceStatus SS) {
                this.SS = SS;
            }

            public List<UniCommand> getUNICMD() {
                return UNICMD;
            }

            public void setUNICMD(List<UniCommand> UNICMD) {
                this.UNICMD = UNICMD;
            }

            public static class ServiceStatus {
                private String DSTS;

                public String getDSTS() {
                    return DSTS;
                }

                public void setDSTS(String DSTS) {
                    this.DSTS = DSTS;
                }
            }

            /**
             * CP and PT here are single strings, unlike the list and nested object with the same
             * names in DeviceCapacityReport.
             */
            public static class UniCommand {
                private String CP;
                private String OPER;
                private String PT;

                public String getCP() {
                    return CP;
                }

                public void setCP(String CP) {
                    this.CP = CP;
                }

                public String getOPER() {
                    return OPER;
                }

                public void setOPER(String OPER) {
                    this.OPER = OPER;
                }

                public String getPT() {
                    return PT;
                }

                public void setPT(String PT) {
                    this.PT = PT;
                }
            }
        }

        /**
         * SId, SRId and IT are stored exactly as given, with no checks, and start null.
         */
        public static class ActionInfo {
            private String SId;
            private String SRId;
            private String IT;

            public String getSId() {
                return SId;
            }

            public void setSId(String SId) {
                this.SId = SId;
            }

            public String getSRId() {
                return SRId;
            }

            public void setSRId(String SRId) {
                this.SRId = SRId;
            }

            public String getIT() {
                return IT;
            }

            public void setIT(String IT) {
                this.IT = IT;
            }
        }
    }
}
