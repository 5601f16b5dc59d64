package com.taltalor.robot.model;

/**
 * The account servers' reply (returnCode, message): the same JSON as the library's bean.
 */
public class BaseResponseBean extends com.altemex.unikar.karlibrary.model.BaseResponseBean {
}
