/*
 * Holds the four display strings of a group card: name, an initial character the caller supplies,
 * a colour string and a creation date string. All are null until set.
 */
package com.belsarix.viewmodel;

import androidx.databinding.BaseObservable;

/**
 * One group card in the edit list. The setters notify nothing; the card shows what was set
 * before it was bound.
 */
public class GroupCardModel extends BaseObservable {

    String name;
    String initChar;
    String color;
    String createdDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitChar() {
        return initChar;
    }

    /**
     * Nothing derives initChar from name; the caller chooses the character.
     */
    public void setInitChar(String initChar) {
        this.initChar = initChar;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
