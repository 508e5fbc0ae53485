/*
 * Mutable x/y cursor for drawing a report. set moves both coordinates in one call; nothing bounds
 * or validates the values.
 */
package com.belsarix.dto;

/**
 * The drawing position on a report page.
 */
public class PagePointer {
    int x;
    int y;

    public PagePointer(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
