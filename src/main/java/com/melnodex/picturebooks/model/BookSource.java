/*
 * Places a book can be listed from, each carrying a lowercase key string.
 */
package com.melnodex.picturebooks.model;

public enum BookSource {

    LIST("list"), FAVOR("favor"), RECORD("record"), ALBUM("album"), RECOMMAND("recommand");

    public String from;

    BookSource(String from) {
        this.from = from;
    }
}
