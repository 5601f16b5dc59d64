/*
 * Adds a result list of SectionModel to the fields inherited from ResponseCommonBean.
 */
package com.taltalor.robot.model;

import java.util.List;

public class SectionModelBean extends ResponseCommonBean {

    private List<SectionModel> result;

    public List<SectionModel> getResult() {
        return result;
    }

    public void setResult(List<SectionModel> result) {
        this.result = result;
    }
}
