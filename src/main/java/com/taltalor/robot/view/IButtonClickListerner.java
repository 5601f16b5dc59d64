/*
 * Callbacks for a left button, a right button, and a string sent together with its position.
 */
package com.taltalor.robot.view;

public interface IButtonClickListerner {
    public void doBtnLeft();
    public void doBtnRight();
    public void doGetName(String s , int pos);
}
