/*
 * Adds one UseAnalysisModel result to the fields inherited from ResponseCommonBean.
 */
package com.taltalor.robot.model;

public class UseAnalysisModelBean extends ResponseCommonBean {

    private UseAnalysisModel result;

    public UseAnalysisModel getResult() {
        return result;
    }

    public void setResult(UseAnalysisModel result) {
        this.result = result;
    }
}
