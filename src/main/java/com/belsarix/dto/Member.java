/*
 * Member data shared by storage, server exchange and the screens. Serialised fields hold identity
 * and display (name, email, an int active flag, colour), and transient fields carry per-screen
 * working values. Equality and hashing both key on the lower-cased email, so members behave
 * consistently as HashMap or HashSet keys.
 */
package com.belsarix.dto;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

/**
 * A group member as stored and exchanged with the server. Equality is on name and email only
 * (email ignoring case), so a probe holding just those two matches a stored row. amount, edited
 * and removed are working state of the screens and are not serialised.
 */
public class Member {
    String name;
    String email;
    int isActive;
    String color;

    transient float amount;
    transient boolean edited;
    transient boolean removed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * Lower-cases with Locale.ROOT so the key is the same whatever the device locale is; a null
     * email stays null, and two null emails count as equal.
     */
    private String emailKey() {
        return email == null ? null : email.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Member)) return false;
        Member member = (Member) o;
        // The name is compared exactly and case-sensitively; only the email is compared ignoring
        // case, so two members whose emails differ only in letter case are equal when their names
        // match.
        return Objects.equals(name, member.name) && Objects.equals(emailKey(), member.emailKey());
    }

    @Override
    public int hashCode() {
        // Hashes the same lower-cased key that equals uses, so equal members land in the same
        // HashMap or HashSet bucket.
        return Objects.hash(name, emailKey());
    }

    /**
     * Sorts ascending by amount alone, like Payer.AmountComparator.
     */
    public static Comparator<Member> AmountComparator = new Comparator<Member>() {
        @Override
        public int compare(Member m1, Member m2) {
            // Float.compare gives a total order: NaN sorts last and -0.0 before 0.0. Equal amounts
            // return 0, so a stable sort keeps their input order.
            return Float.compare(m1.amount, m2.amount);
        }

    };
}
