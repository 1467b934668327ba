/*
 * Plain data holder for one reel entry: an id, title, description, image, type, URL and a list of
 * tag strings, each with a getter and setter and all null until set.
 */
package com.example.item;

import java.util.ArrayList;

public class ItemReel {
    private String reelId;
    private String reelTitle;
    private String reelDesc;
    private String reelImage;
    private String reelType;
    private String reelUrl;
    private ArrayList<String> reelTag;

    public String getReelId() {return reelId;}
    public void setReelId(String reelId) {this.reelId = reelId;}

    public String getReelTitle() {return reelTitle;}
    public void setReelTitle(String reelTitle) {this.reelTitle = reelTitle;}

    public String getReelDesc() {return reelDesc;}
    public void setReelDesc(String reelDesc) {this.reelDesc = reelDesc;}

    public String getReelImage() {return reelImage;}
    public void setReelImage(String reelImage) {this.reelImage = reelImage;}

    public String getReelType() {return reelType;}
    public void setReelType(String reelType) {this.reelType = reelType;}

    public String getReelUrl() {return reelUrl;}
    public void setReelUrl(String reelUrl) {this.reelUrl = reelUrl;}

    /**
     * Returns the same list instance the setter stored, so changes made through it alter this
     * reel's tags.
     */
    public ArrayList<String> getReelTag() {return reelTag;}
    public void setReelTag(ArrayList<String> reelTag) {this.reelTag = reelTag;}
}
