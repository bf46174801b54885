/*
 * Serializable baby setting, holding an int sex and a long timestamp.
 */
package com.melnodex.picturebooks.model;

import java.io.Serializable;

public class BabySetting implements Serializable {
    private static final long serialVersionUID = -463539239087039218L;
    public int sex;
    public long timestamp;
}
