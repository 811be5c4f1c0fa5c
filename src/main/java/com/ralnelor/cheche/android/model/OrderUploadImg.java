/*
 * Serializable response envelope: a code, untyped message and debug fields, and data holding a
 * status and a list of image groups.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderUploadImg implements Serializable {
    public Object debugMessage;
    public Object message;
    public int code;
    public DataBean data;

    public static class DataBean implements Serializable {
        public int status;
        public ArrayList<GroupImagesBean> groupImages;
    }


}
