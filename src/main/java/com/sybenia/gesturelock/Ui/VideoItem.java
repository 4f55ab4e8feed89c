/*
 * Plain holder for one theme video: thumbnail drawable resource id, display name, subtitle and
 * URL. The grid adapter reads the id, name and URL.
 */
package com.sybenia.gesturelock.Ui;

public class VideoItem
{
  private int imageResId;
  private String name;
  private String subtitle;
  private String url;
  
  public String getName()
  {
    return this.name;
  }
  
  public void setImageResId(int imageResId)
  {
    this.imageResId = imageResId;
  }
  
  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public int getImageResId()
  {
    return this.imageResId;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
}
