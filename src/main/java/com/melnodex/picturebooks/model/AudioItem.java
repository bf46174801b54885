/*
 * Serializable record of an audio entry: id, audio, pic and name strings.
 */
package com.melnodex.picturebooks.model;

import java.io.Serializable;

public class AudioItem implements Serializable {
    public String id;
    public String audio;
    public String pic;
    public String name;
}
