/*
 * Holds a menu item's label, optional second label and drawable ids.
 */
package com.daldemex.player.entities;

public class MenuEntry {
    private String name;
    private String name2;
    private Integer image;
    private Integer imageSelected;

    public MenuEntry(int image, String name) {
        this.name = name;
        this.name2 = "";
        this.image = image;
    }

    public MenuEntry(int image, String name, String name2) {
        this.name = name;
        this.name2 = name2;
        this.image = image;
    }
    /**
     * Leaves name2 null, unlike the other constructors, which set it to an empty string or the
     * given text.
     */
    public MenuEntry(int image,Integer imageselected, String name) {
        this.name = name;
        this.image = image;
        this.imageSelected=imageselected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * Unboxes the Integer, so a null image set through setImage throws here.
     */
    public int getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    /**
     * Only the third constructor sets imageSelected; entries built with the other two hand null to
     * this unboxing and throw NullPointerException.
     */
    public int getImageSelected() {
        return imageSelected;
    }

    public void setImageSelected(Integer imageSelected) {
        this.imageSelected = imageSelected;
    }
}
