/*
 * Holds one book's reading progress, the current page and whether it was finished, as a row of the
 * record table, together with enough of the book to show it in a list. It converts to and from
 * PictureBook in the same way as the follow row, and is Serializable so a list of rows can be put
 * into an Intent extra.
 */
package com.melnodex.picturebooks.model;

import java.io.Serializable;

/**
 * How far a book was played, stored in the record table.
 */
public class PictureBookRecord implements Serializable {

    /**
     * A fixed version, so serialized rows stay readable if fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row key; setPictureBook derives it from the book id.
     */
    private long id;
    public String pictureBookId;
    /**
     * Page reached; setPictureBook leaves it unchanged.
     */
    public int currentPage;
    /**
     * Set only through the constructor or setIsCompleted.
     */
    public boolean isCompleted;
    public String pic;
    public int playcnt;
    public String name;
    public String album;
    /**
     * Private and untouched by setPictureBook, so only the constructor or setTimestamp sets it.
     */
    private long timestamp;
    public int pid;
    /**
     * Selection on the list screens; not stored.
     */
    public boolean checked;

    public PictureBookRecord() {
    }

    /**
     * Sets every stored column; checked stays false.
     */
    public PictureBookRecord(long id, String pictureBookId, int currentPage, boolean isCompleted, String pic, int playcnt, String name, String album, long timestamp, int pid) {
        this.id = id;
        this.pictureBookId = pictureBookId;
        this.currentPage = currentPage;
        this.isCompleted = isCompleted;
        this.pic = pic;
        this.playcnt = playcnt;
        this.name = name;
        this.album = album;
        this.timestamp = timestamp;
        this.pid = pid;
    }

    /**
     * The key is the book id as a number, so a book has at most one row.
     */
    public void setPictureBook(PictureBook book) {
        // Long.parseLong throws NumberFormatException on a null or non-numeric id, so "13" gives
        // key 13. currentPage, isCompleted, timestamp and checked are left as they were, so
        // setting the book again on an existing record keeps its progress.
        id = Long.parseLong(book.id);
        pictureBookId = book.id;
        pic = book.pic;
        playcnt = book.playcnt;
        name = book.name;
        album = book.album;
        pid = book.pid;
    }

    /**
     * Builds a new PictureBook from the copied columns only; page and completion are not part of
     * it.
     */
    public PictureBook getPictureBook() {
        PictureBook book = new PictureBook();
        book.id = pictureBookId;
        book.pic = pic;
        book.playcnt = playcnt;
        book.name = name;
        book.album = album;
        book.pid = pid;
        return book;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPictureBookId() {
        return pictureBookId;
    }

    public void setPictureBookId(String pictureBookId) {
        this.pictureBookId = pictureBookId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
