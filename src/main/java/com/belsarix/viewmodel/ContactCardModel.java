/*
 * Backs a data-bound contact card. It holds a member's name, email, active flag, color and owning
 * Member, and derives the upper-case initial from the name. Only name and email changes notify
 * bound views; the other setters just store values.
 */
package com.belsarix.viewmodel;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.belsarix.BR;
import com.belsarix.dto.Member;

public class ContactCardModel extends BaseObservable {

    String name;
    String email;
    String initChar;
    boolean isActive;
    Member ownerMember;


    String color;


    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public void setName(String name) {
        this.name = name;
        // The initial is recomputed on every name change, so the name must be non-empty. For
        // example, "ada" gives "A". An empty string throws StringIndexOutOfBoundsException, and
        // null throws NullPointerException.
        initChar = String.valueOf(name.toUpperCase().charAt(0));
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Stored lower-cased so bound views see one casing; a null email throws.
        this.email = email.toLowerCase();
        notifyPropertyChanged(BR.email);
    }

    public Member getOwnerMember() {
        return ownerMember;
    }

    public void setOwnerMember(Member ownerMember) {
        this.ownerMember = ownerMember;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean getIsActive(){
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getInitChar() {
        return initChar;
    }

    /**
     * Exposes View visibility constants so layout expressions can choose GONE or VISIBLE through
     * this model.
     */
    public int getGone(){
        return View.GONE;
    }

    public int getVisible(){
        return View.VISIBLE;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
