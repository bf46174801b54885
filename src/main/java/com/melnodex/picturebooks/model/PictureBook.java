/*
 * Serializable picture book record as parsed from JSON by JsonUtil.parseBookList.
 */
package com.melnodex.picturebooks.model;

import java.io.Serializable;

public class PictureBook implements Serializable {
    public String id;
    public String pic;
    public int playcnt;
    public String name;
    public String album;
    public int pid;
}
