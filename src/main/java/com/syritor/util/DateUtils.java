/*
 * Formats instants and elapsed-second counts into display strings, reformats date strings, and
 * queries a chat server for a user's last activity. Most formatters build a Joda or
 * SimpleDateFormat pattern per call. They compare the printed day with today and yesterday to
 * choose a label, and turn failures into an empty or fallback string. Several 12-hour outputs pass
 * through a step that rewrites dotted a.m./p.m. markers to AM/PM. getLastSeen yields the
 * last-activity value of a server reply as text. The getTimeValueFromMilli overloads read such a
 * string as seconds and produce a clock time or a relative phrase from the shared thresholds.
 */
package com.syritor.util;

import android.content.Context;
import android.text.TextUtils;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;

import org.jxmpp.jid.impl.JidCreate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.jxmpp.stringprep.XmppStringprepException;

public class DateUtils {

    /**
     * Each threshold is a count of seconds and the divisor of the branch above it: SEC a minute
     * (60), MINUTE an hour (3,600), HOUR a day (86,400), DAY a week (604,800), WEAK 30 days
     * (2,592,000), MONTH 365 days (31,536,000). Values above YEAR (1,866,240,000) give "".
     */
    private static final int SEC = 60;
    private static final int MINUTE = 3600;
    private static final int HOUR = 86400;
    private static final int DAY = 604800;
    private static final int WEAK = 2592000;
    private static final int MONTH = 31536000;
    private static final int YEAR = 1866240000;
    ;
    /**
     * Millisecond sizes of a second, minute, hour and day, used by getHourDiffrence to split a
     * difference.
     */
    static long secondsInMilli = 1000;
    static long minutesInMilli = secondsInMilli * 60;
    static long hoursInMilli = minutesInMilli * 60;
    static long daysInMilli = hoursInMilli * 24;

    /**
     * Parses a 24-hour HH:mm string and reformats it as hh:mm a in the language from AppPref; for
     * example 14:05 becomes 02:05 PM in English. On a parse failure the result is the empty
     * string.
     */
    public static String convert_24h_to_12h(String time) {
        String converted_time = "";
        SimpleDateFormat displayFormat;
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.forLanguageTag(AppPref.getSelectedLanguage()));
            displayFormat = new SimpleDateFormat("hh:mm a", Locale.forLanguageTag(AppPref.getSelectedLanguage()));
            converted_time = displayFormat.format(parseFormat.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Locales that print the marker as a.m. or p.m. get AM or PM instead, and the final
        // upper-casing normalises lower-case markers such as pm.
        if(converted_time.contains("a.")) {
            converted_time = converted_time.replace("a.m.","AM");
        }else {
            converted_time = converted_time.replace("p.m.","PM");
        }
        return converted_time.toUpperCase();
    }
    /**
     * A Joda DateTime's millis are the instant whatever its zone, so this returns the current
     * epoch milliseconds; the UTC zone only changes how fields would be read.
     */
    public static long getCurrentUTC() {
        DateTime currentTime = new DateTime();
        DateTime dateTimeUTC = new DateTime(currentTime).withZone(DateTimeZone.UTC);
        return dateTimeUTC.getMillis();
    }
    /**
     * Takes the wall-clock fields of now and resolves them again in the default zone.
     */
    private static long getCurrentLocalTime() {
        DateTime currentTime = new DateTime();
        DateTime timeOfDay = new LocalDateTime(currentTime).toDateTime(DateTimeZone.getDefault());
        return timeOfDay.getMillis();
    }
    /**
     * Abbreviated month, day, year, the word at, and a 12-hour time with marker, in the language
     * from AppPref.
     */
    private static String getDatewithTime(long timeInGMT) {
        String str = "";
        Date dateTime = new Date(timeInGMT);
        str = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.forLanguageTag(AppPref.getSelectedLanguage())).format(dateTime);
        return str;

    }
    /**
     * Shows only the 12-hour time when the instant's day of month matches today's; otherwise it
     * shows the full date with time from getDatewithTime.
     */
    private static String getTime(long timeInGMT) {
        String str = "";
        Date d = new Date(timeInGMT);

        boolean isDateValueDiffrent = checkIfDatedigitsDiffrence(d);
        if(!isDateValueDiffrent){
            str = new SimpleDateFormat("hh:mm a", Locale.forLanguageTag(AppPref.getSelectedLanguage())).format(d);
            return str;
        }
        else {
            str = getDatewithTime(timeInGMT);
        }
        return str;

    }

    /**
     * Returns true when the date's day-of-month differs from today's in the default zone; month
     * and year are not compared.
     */
    private static boolean checkIfDatedigitsDiffrence(Date d) {
        String str = "";

        boolean valueisDifferent = false;

        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.setTime(d);

        int nowday = now.get(Calendar.DAY_OF_MONTH);
        int todayday = today.get(Calendar.DAY_OF_MONTH);
        if (nowday == todayday) {
            valueisDifferent = false;
        }else {
            valueisDifferent = true;
        }

        return valueisDifferent;
    }

    public static long getLocalTimeMilli() {
        return getCurrentLocalTime();
    }

    /**
     * Labels an instant as today or yesterday by comparing yyyy-MMM-dd strings in the default
     * zone, so the test is by calendar day, not by 24-hour spans. A same-year date becomes day,
     * abbreviated month and year with a trailing space, and an older one a yyyy-MMM-dd string. Any
     * exception leaves the empty string.
     */
    public static String getOnlyDay(Context context, long dateInmilllis) {
        String dateMonthYearInString = "";
        String strdate = "";
        String strWeek = "";

        try {

            org.joda.time.format.DateTimeFormatter madario = DateTimeFormat.forPattern("yyyy-MMM-dd");
            String strDate = madario.print(dateInmilllis);


            String str = madario.print(DateTime.now());

            DateTime yesterday = DateTime.now().minusDays(1);
            String strYesterday = madario.print(yesterday);

            if (strDate.equals(str)) {
                dateMonthYearInString = context.getString(R.string.today);
            } else if (strDate.equals(strYesterday)) {
                dateMonthYearInString = context.getString(R.string.yesterday);
            } else {
                org.joda.time.format.DateTimeFormatter madario2 = DateTimeFormat.forPattern("yyyy"); // Year
                String str2 = madario2.print(DateTime.now());

                org.joda.time.format.DateTimeFormatter madario3 = DateTimeFormat.forPattern("yyyy"); // Year
                String strYear = madario3.print(dateInmilllis);

                org.joda.time.format.DateTimeFormatter madario4 = DateTimeFormat.forPattern("dd MMM YYYY ");
                if (strYear.equals(str2)) {
                    strdate = madario4.print(dateInmilllis);
                    return strdate;
                }



                org.joda.time.format.DateTimeFormatter madario5 = DateTimeFormat.forPattern("yyyy-MMM-dd"); // yyyy-MMM-dd
                String strDateAndMonth = madario5.print(dateInmilllis);

                dateMonthYearInString = strDateAndMonth;


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMonthYearInString;
    }

    /**
     * Uses the same day tests as getOnlyDay, but a same-year date is shown as two-digit day,
     * abbreviated month, a comma and the short weekday, with a trailing space.
     */
    public static String getOnlyDayTime(Context context, long dateInmilllis) {
        String dateMonthYearInString = "";
        String strdate = "";
        String strWeek = "";

        try {

            org.joda.time.format.DateTimeFormatter madario = DateTimeFormat.forPattern("yyyy-MMM-dd");
            String strDate = madario.print(dateInmilllis);


            String str = madario.print(DateTime.now());

            DateTime yesterday = DateTime.now().minusDays(1);
            String strYesterday = madario.print(yesterday);

            if (strDate.equals(str)) {
                dateMonthYearInString = context.getString(R.string.today);
            } else if (strDate.equals(strYesterday)) {
                dateMonthYearInString = context.getString(R.string.yesterday);
            } else {
                org.joda.time.format.DateTimeFormatter madario2 = DateTimeFormat.forPattern("yyyy"); // Year
                String str2 = madario2.print(DateTime.now());

                org.joda.time.format.DateTimeFormatter madario3 = DateTimeFormat.forPattern("yyyy"); // Year
                String strYear = madario3.print(dateInmilllis);

                org.joda.time.format.DateTimeFormatter madario4 = DateTimeFormat.forPattern("dd MMM, EE ");
                if (strYear.equals(str2)) {
                    strdate = madario4.print(dateInmilllis);
                    return strdate;
                }



                org.joda.time.format.DateTimeFormatter madario5 = DateTimeFormat.forPattern("yyyy-MMM-dd"); // yyyy-MMM-dd
                String strDateAndMonth = madario5.print(dateInmilllis);


            dateMonthYearInString = strDateAndMonth;


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMonthYearInString;
    }

    /**
     * Today gives only the 12-hour time. Yesterday gives the localized yesterday string followed
     * directly by the time, with no separator. A same-year date gives day, month and time, and an
     * older one only yyyy-MMM-dd. Exceptions are ignored and leave the empty string.
     */
    public static String getOnlyDayWithTime(long dateInmilllis) {
        String dateMonthYearInString = "";
        String strdate = "";
        String strWeek = "";

        try {

            org.joda.time.format.DateTimeFormatter madario = DateTimeFormat.forPattern("yyyy-MMM-dd");
            org.joda.time.format.DateTimeFormatter madario4 = DateTimeFormat.forPattern("hh:mm a");
            String strDate = madario.print(dateInmilllis);


            String str = madario.print(DateTime.now());

            DateTime yesterday = DateTime.now().minusDays(1);
            String strYesterday = madario.print(yesterday);

            if (strDate.equals(str)) {
                dateMonthYearInString = ""+ madario4.print(dateInmilllis);
            } else if (strDate.equals(strYesterday)) {
                // BaseApp supplies the context here, since this method takes none.
                dateMonthYearInString = BaseApp.getAppContext().getString(R.string.yesterday) + madario4.print(dateInmilllis);
            } else {
                org.joda.time.format.DateTimeFormatter madario2 = DateTimeFormat.forPattern("yyyy"); // Year
                String str2 = madario2.print(DateTime.now());

                org.joda.time.format.DateTimeFormatter madario3 = DateTimeFormat.forPattern("yyyy"); // Year
                String strYear = madario3.print(dateInmilllis);

                org.joda.time.format.DateTimeFormatter madario5 = DateTimeFormat.forPattern("dd MMM, hh:mm a");
                if (strYear.equals(str2)) {
                    dateMonthYearInString = madario5.print(dateInmilllis);
                } else {
                    org.joda.time.format.DateTimeFormatter madario6 = DateTimeFormat.forPattern("yyyy-MMM-dd"); // yyyy-MMM-dd
                    String strDateAndMonth = madario6.print(dateInmilllis);

                    dateMonthYearInString = strDateAndMonth;
                }


            }

        } catch (Exception e) {
        }

        if(dateMonthYearInString.contains("a.")) {
            dateMonthYearInString = dateMonthYearInString.replace("a.m.","AM");
        }else {
            dateMonthYearInString = dateMonthYearInString.replace("p.m.","PM");
        }

        return dateMonthYearInString;
    }

    /**
     * Formats as 24-hour HH:mm, unlike the 12-hour formatters around it; the yesterday branch of
     * the relative formatter uses it.
     */
    public static String getOnlyTime(long dateInmilllis) {
        String str = "";
        Date d = new Date(dateInmilllis);


        str = new SimpleDateFormat("HH:mm", Locale.forLanguageTag(AppPref.getSelectedLanguage())).format(d);
        return str;
    }


    /**
     * DateTime.parse reads ISO-8601 text, and the result is printed in full ISO form with
     * milliseconds and offset; text that cannot be parsed is returned unchanged.
     */
    public static String DateToISO(String strDate) {
        String output = "";
        try {
            DateTime dt = DateTime.parse(strDate);
            org.joda.time.format.DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
            output = fmt.print(dt);
            System.out.println(output);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + strDate;
        }
        return output;
    }

    /**
     * Splits the difference into days, hours, minutes and seconds but returns only the hours left
     * after whole days, so the result lies between -23 and 23. For 26 hours, 93,600,000 ms gives 1
     * day with 7,200,000 ms left, which returns 2. A negative difference gives a negative result
     * because Java's % keeps the dividend's sign.
     */
    public static long getHourDiffrence(long milliSeconds1,long milliSeconds2 ){
        long timeDifference =  milliSeconds1 - milliSeconds2;

        long elapsedDays = timeDifference / daysInMilli;
        timeDifference = timeDifference % daysInMilli;

        long elapsedHours = timeDifference / hoursInMilli;
        timeDifference = timeDifference % hoursInMilli;

        long elapsedMinutes = timeDifference / minutesInMilli;
        timeDifference = timeDifference % minutesInMilli;

        long elapsedSeconds = timeDifference / secondsInMilli;


        return  elapsedHours;
    }

    /**
     * Builds a Last Activity query for the user's JID and sends it only when
     * ChatUtility.validToTakeInfo() allows, then waits for the reply. The result is the reply on
     * success, or the unsent query object when no query is made or sending fails.
     */
    private static LastActivity getLastActivity(String user) {
        LastActivity lastActivity = null;
        try {
            lastActivity = new LastActivity(JidCreate.from(user));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        try {
            LastActivity activity = null;
            if (ChatUtility.validToTakeInfo()) {
                // nextResultOrThrow blocks until a reply arrives and throws on an error response
                // or timeout; the catch then leaves the query object as the result.
                activity = ChatConnectionHelper.connection.createStanzaCollectorAndSend(lastActivity).nextResultOrThrow();
                lastActivity = activity;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastActivity;
    }


    /**
     * Returns "-1" when getLastActivity gives null, otherwise the lastActivity field of the
     * returned object as text, in the seconds form that getTimeValueFromMilli reads.
     */
    public static  String getLastSeen(String nickName) {
        LastActivity lastActivity = getLastActivity(nickName);
        if (lastActivity == null) {
            return "-1";
        }

        long time = lastActivity.lastActivity;
        return ""+time;
    }

    /**
     * Numeric day, month and two-digit year with a 12-hour time, in Joda's default zone and
     * locale, followed by the same dotted-marker rewrite as the other 12-hour formatters.
     */
    public static String getfulldatewithtime(long dateInmilllis) {
        String dateMonthYearInString = "";
        try {
            org.joda.time.format.DateTimeFormatter  madario = DateTimeFormat.forPattern("dd/MM/yy, hh:mm a");
            String strDate = madario.print(dateInmilllis);

            dateMonthYearInString = strDate;


        } catch (Exception e) {
        }
        if(dateMonthYearInString.contains("a.")) {
            dateMonthYearInString = dateMonthYearInString.replace("a.m.","AM");
        }else {
            dateMonthYearInString = dateMonthYearInString.replace("p.m.","PM");
        }
        return dateMonthYearInString;
    }

    /**
     * Parses dd-MM-yy HH:mm:ss in the default zone and returns the 12-hour time, so a time part of
     * 14:05:00 becomes 02:05 PM. Joda throws IllegalArgumentException for text in another shape,
     * and this overload does not catch it.
     */
    public static String getTime(String dateTime) {
        DateTime parsedTime = DateTimeFormat.forPattern("dd-MM-yy HH:mm:ss").parseDateTime(dateTime);
        return DateTimeFormat.forPattern("hh:mm a").print(parsedTime);
    }

    /**
     * Reads the string as a count of seconds before now: it is multiplied by 1000 and subtracted
     * from the current time. Empty, negative or non-numeric input yields the empty string.
     */
    public static String getTimeValueFromMilli(String milli) {
        String timeTotext = "";

        if (TextUtils.isEmpty(milli)) {
            return "";
        }

        try {
            long timeinsec = Long.parseLong(milli);
            if (timeinsec < 0) {
                return "";
            }

            // values up to HOUR are shown as a time, larger ones with the date
            boolean isRecent = !(timeinsec > SEC && timeinsec > MINUTE && timeinsec > HOUR);
            long strlong = Long.parseLong(milli) * 1000;
            long timeDifference = new Date().getTime() - strlong;
            if (isRecent) {
                // getTime compares only the day of month, so a recent moment from before midnight
                // is still shown with its date.
                timeTotext = getTime(timeDifference);
            } else {
                timeTotext = getDatewithTime(timeDifference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeTotext;
    }

    /**
     * Turns a count of seconds since an event into a relative phrase from string resources. Each
     * level divides by the threshold just below it, and integer division rounds down. For example
     * 200,000 seconds is above HOUR and not above DAY, and 200,000 / 86,400 = 2 gives 2 followed
     * by daysago.
     */
    public static String getTimeValueFromMilli(Context context, String milli) {
        String timeTotext = "";

        if (TextUtils.isEmpty(milli)) {
            return "";
        }

        try {
            long timeinsec = Long.parseLong(milli);
            if (timeinsec < 0) {
                return "";
            }

            // Up to 60 seconds inclusive gives justnow; the singular phrases cover a quotient of
            // exactly 1, so 61 to 119 seconds give minago.
            if (timeinsec > SEC) { // more than a minute
                if (timeinsec > MINUTE) { // more than 60 minutes
                    if (timeinsec > HOUR) { // more than 60x60 minutes
                        if (timeinsec > DAY) { // more than 60x60x24 minutes
                            if (timeinsec > WEAK) { //more than 60x60x24x7 minutes
                                if (timeinsec > MONTH) {// more than 60x60x24x30 minutes
                                    if (timeinsec <= YEAR) { // up to 60x60x24x30x12 minutes
                                        // Years divide by MONTH, which is 365 days in seconds, so
                                        // 70,000,000 seconds gives 2 yearsago; values beyond YEAR
                                        // match no branch and leave the empty string.
                                        long years = timeinsec / MONTH;
                                        if (years <= 1) {
                                            timeTotext = context.getString(R.string.yearago);
                                        } else
                                            timeTotext = years + " " + context.getString(R.string.yearsago);
                                    }

                                } else {
                                    // Months divide by WEAK, 30 days in seconds: 5,000,000 /
                                    // 2,592,000 = 1 gives monthago.
                                    long months = timeinsec / WEAK;
                                    if (months <= 1) {
                                        timeTotext = context.getString(R.string.monthago);
                                    } else
                                        timeTotext = months + " " + context.getString(R.string.monthsago);
                                }


                            } else {

                                // Weeks divide by DAY, seven days in seconds, so 604,801 to
                                // 1,209,599 seconds reads as weekago.
                                if ((timeinsec / DAY) <= 1) {
                                    timeTotext = context.getString(R.string.weekago);
                                } else
                                    timeTotext = (timeinsec / DAY) + " " + context.getString(R.string.weeksago);
                            }
                        } else {

                            if ((timeinsec / HOUR) <= 1) {
                                // A quotient of 1, from 86,401 to 172,799 seconds, is shown as
                                // yesterday at plus the 24-hour time of that moment counted back
                                // from now, instead of a day count.
                                timeTotext = context.getString(R.string.yesterday)+ " at "+getOnlyTime(new Date().getTime() - Long.parseLong(milli) * 1000);
                            } else
                                timeTotext = (timeinsec / HOUR) + " " + context.getString(R.string.daysago);
                        }
                    } else {

                        // Hours divide by MINUTE, which holds 3,600 seconds.
                        if ((timeinsec / MINUTE) <= 1) {
                            timeTotext = context.getString(R.string.hourago);
                        } else
                            timeTotext = (timeinsec / MINUTE) + " " + context.getString(R.string.hoursago);
                    }
                } else {
                    if ((timeinsec / SEC) <= 1) {
                        timeTotext = context.getString(R.string.minago);
                    } else
                        timeTotext = (timeinsec / SEC) + " " + context.getString(R.string.minsago);
                }
            } else {
                timeTotext = context.getString(R.string.justnow);
            }
        } catch (Exception e) {
            // A non-numeric string ends up here, and the empty result is returned.
            e.printStackTrace();
        }
        return timeTotext;
    }

}
