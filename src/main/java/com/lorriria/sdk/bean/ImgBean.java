/*
 * Holds a single image URL in a public field.
 */
package com.lorriria.sdk.bean;

//资源图集合bean
public class ImgBean {
    public String imgUrl;
}
