/*
 * Serializable category record with an int id and a name.
 */
package com.melnodex.picturebooks.model;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = 5632984873534383046L;
    public int id;
    public String name;
}
