/*
 * Holds one redPoint integer, which is zero until set.
 */
package com.lorriria.sdk.bean;

//通用更新bean
public class UpdateTaskBean {
    public int redPoint;

}
