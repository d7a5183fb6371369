/*
 * Shared constants: request codes for picking a picture by camera or gallery or deleting an image,
 * plus a fixed image path.
 */
package com.lorreren.client.ibossfree.utils;

public class CommonDefine {
    
    /** 从相机拍摄图片. */
    public static final int TAKE_PICTURE_FROM_CAMERA = 100;
    
    /** 从相册选择图片. */
    public static final int TAKE_PICTURE_FROM_GALLERY = 200;
    
    /** 删除图片. */
    public static final int DELETE_IMAGE = 300;
    
    public static final String FILE_PATH ="/sdcard/syscamera.jpg";
    
}
