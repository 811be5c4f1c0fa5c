/*
 * Serializable image group with a title, a description and a list of image entries, each holding
 * ids, status, name and URLs.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupImagesBean implements Serializable {
    public String title;
    public String desc;
    public ArrayList<ImagesBean>images;
   /**
    * Non-static inner class, so each entry keeps a reference to its enclosing group.
    */
   public class ImagesBean implements Serializable {
       public int id;
       public int status;
       public String imgUrl;
       public String name;
       public String url;
       public String sampleUrl;//示范图片
   }
}
