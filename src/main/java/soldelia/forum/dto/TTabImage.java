/*
 * Serializable bean for a tab image: on and off image references, size, and foreground and
 * background colours, all held as strings. Each field starts as "". The four-argument constructor
 * sets only the images and size, while the six-argument one also sets both colours.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TTabImage implements Serializable {
    private String imageOn = "";
    private String imageOff = "";
    private String width = "";
    private String height = "";
    private String color = "";
    private String bgcolor = "";

    /**
     * Leaves all six fields at "", so every getter returns an empty string rather than null until
     * a setter runs.
     */
    public TTabImage() {}

    public String getBgcolor() {
        return bgcolor;
    }

    public String getColor() {
        return color;
    }

    public String getHeight() {
        return height;
    }

    public String getImageOff() {
        return imageOff;
    }

    public String getImageOn() {
        return imageOn;
    }

    public String getWidth() {
        return width;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImageOff(String imageOff) {
        this.imageOff = imageOff;
    }

    public void setImageOn(String imageOn) {
        this.imageOn = imageOn;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Color and bgcolor keep their "" defaults here; for example, new TTabImage("a", "b", "20",
     * "10").getColor() returns "".
     */
    public TTabImage(String imageOn, String imageOff, String width, String height) {
        super();
        this.imageOn = imageOn;
        this.imageOff = imageOff;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets all six fields; null arguments are stored as null and override the "" defaults.
     */
    public TTabImage(String imageOn, String imageOff, String width, String height, String color, String bgcolor) {
        super();
        this.imageOn = imageOn;
        this.imageOff = imageOff;
        this.width = width;
        this.height = height;
        this.color = color;
        this.bgcolor = bgcolor;
    }



}
