/*
 * Holds an ordered list of Action items and one option object that carries a background audio URL,
 * with accessors and a toString covering both.
 */
package com.taltalor.robot.model;

import java.util.List;

public class Actions {

    private List<Action> actionSeq;
    private BackGroudAudioUtils option;

    public List<Action> getActionSeq() {
        return actionSeq;
    }

    public void setActionSeq(List<Action> actionSeq) {
        this.actionSeq = actionSeq;
    }

    public BackGroudAudioUtils getOption() {
        return option;
    }

    public void setOption(BackGroudAudioUtils option) {
        this.option = option;
    }

    /**
     * The option prints with Object's default toString, since BackGroudAudioUtils defines none.
     */
    @Override
    public String toString() {
        return "Actions{" +
                "actionSeq=" + actionSeq +
                ", option=" + option +
                '}';
    }
}
