/*
 * Static helpers that format and parse dates in the English locale, converting from UTC where
 * asked. An instance method redistributes a shared amount among selected members after some
 * amounts are edited by hand.
 */
package com.belsarix.service;

import com.belsarix.dto.MembersModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class Utils {

    // ---FORMATS
    public static String DATE_DB_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String TIMEZONE_UTC = "UTC";
    public static String DATE_EDIT_TEXT_DISPLAY_FORMAT = "d MMM yyyy hh:mm a";


    /**
     * Keeps edited members' amounts, zeroes unselected ones, and splits what remains of the old
     * total evenly among the rest. Example: old amounts sum to 100 across three members and one is
     * edited to 40. That gives edits 1 and remainder 60, so each of the other two selected members
     * gets "30.00". Amounts are parsed as floats, so each must be a plain decimal string or null.
     */
    public void updateMemberShare(ArrayList<MembersModel> oldMemList, ArrayList<MembersModel> currMemList) {
        int totalMem = currMemList.size();
        // Two decimals with DecimalFormat's default half-even rounding, so 100 / 3 shows as
        // "33.33". US symbols write the '.' that parseFloat reads back.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        float originalAmount = 0;
        for (MembersModel member : oldMemList) {
            originalAmount = originalAmount + (member.getAmount() != null ? Float.parseFloat(member.getAmount()) : 0);
        }
        float modifiedAmount = 0.0f;
        int edits = 0;

        for (MembersModel member : currMemList) {
            if (member.getEditFlag()) {
                modifiedAmount += member.getAmount() != null ? Float.parseFloat(member.getAmount()) : 0;
                edits++;
            }
            // Each unselected member not already counted as edited counts as an edit, so it is
            // left out of the divisor.
            edits = member.getIsSelected() || member.getEditFlag() ? edits : ++edits;
            if (!member.getIsSelected()) member.setAmount("0.00");
        }

        // Edited amounts larger than the old total leave nothing to split instead of a negative
        // share.
        originalAmount = Math.max(0, originalAmount - modifiedAmount);

        // If every member is edited or unselected the divisor is zero, but then the loop below
        // gives this value to no one.
        float balanceAmountPerMember = originalAmount / (totalMem - edits);
        for (MembersModel member : currMemList) {
            if (!member.getEditFlag()) {
                if (member.getIsSelected()) {
                    member.setAmount(decimalFormat.format(balanceAmountPerMember));
                }
            }
        }


    }

    /**
     * A null zone leaves the formatter on the device default zone.
     */
    public static String getDateTimeString(Date date, String formatString, String timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, Locale.ENGLISH);
        if (timeZone != null)
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormat.format(date);
    }

    public static String getDateTimeString(Date date, String formatString) {
        return getDateTimeString(date, formatString, null);
    }

    /**
     * Reads the string as UTC and writes it in the device default zone; for example 12:00 UTC
     * prints as 17:30 on a device set to UTC+5:30.
     */
    public static String convertUTCDateStringToLocal(String dateString, String utcFormat, String targetFormat) {
        SimpleDateFormat utcDateFormat = new SimpleDateFormat(utcFormat, Locale.ENGLISH);
        SimpleDateFormat targetDateFormat = new SimpleDateFormat(targetFormat, Locale.ENGLISH);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));

        try {
            dateString = targetDateFormat.format(Objects.requireNonNull(utcDateFormat.parse(dateString)));
        } catch (ParseException e) {
            // Unparseable input is returned unchanged
        }
        return dateString;
    }

    /* Parse a date string given in UTC; falls back to the current date */

    public static Date toUTCDate(String rawDate, String formatString) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        try {
            return formatter.parse(rawDate);
        } catch (ParseException e) {
        }
        // Callers cannot tell a parse failure from a genuine current timestamp.
        return new Date();
    }


}
