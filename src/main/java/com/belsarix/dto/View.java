/*
 * Instance getters that return Android's View.VISIBLE and View.GONE constants.
 */
package com.belsarix.dto;

public class View {
    public int getVisible(){
        return android.view.View.VISIBLE;
    }

    public int getGone(){
        return android.view.View.GONE;
    }
}
