package com.ralnelor.cheche.android.model;

import java.util.ArrayList;

public class GroupImagesBean {
    public String title;
    public String desc;
    public ArrayList<ImagesBean>images;
   /**
    * This is a non-static inner class, so every instance holds a reference to an enclosing
    * GroupImagesBean.
    */
   public class ImagesBean{
       public int id;
       public int status;
       public String imgUrl;
       public String name;
       public String url;
       public String sampleUrl;//示范图片
   }
}
