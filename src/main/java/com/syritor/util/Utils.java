/*
 * Static helpers used across the app. They cover keyboard, toast, clipboard and share actions;
 * number, date and phone-number formatting; Realm lookups and wallet cleanup; and storage keys and
 * image URLs. Most methods stand alone, but several share state: AppPref holds the stored user,
 * language and tokens, the default Realm holds persisted models, and BaseApp's instance is the
 * context for toasts. getVerificationModel reads the stored verification record; when there is
 * none, it starts getUserSetting, whose asynchronous callback writes the user, the record and the
 * tokens, so the record only appears on a later call. Locale-aware number formatters take their
 * language from getAllowedLanguage, which yields German or English.
 */
package com.syritor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.presenter.FcmTokenUpdater;
import com.syritor.interfaces.api.UserSettingInfo;
import com.syritor.model.AllUserData;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.UserInfoRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.Token;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.User;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.model.response.WalletBalances;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.ui.activities.chatmodule.ChatBaseActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The class has only static members. Each date formatter is built per call with the device's
 * default locale, which is what this lint suppression covers.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
    /**
     * Holds the last toast from showMessageInsufficientBalance, so the next call can cancel it
     * before showing its own; showMessage does not touch it.
     */
    private static Toast toast;

    /**
     * Method to hide the virtual keyboard, if it could be opened. to be called from an activity
     */
    public static void hideVirtualKeyboard(Activity activity) {
        // Any exception, such as a null activity or a detached window, is printed and swallowed,
        // so callers never see a failure.
        try {
            // The focused view's window token is preferred; the else branch passes the activity's
            // current focus token, or null when nothing has focus, with HIDE_NOT_ALWAYS.
            View view = activity.getWindow().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the platform email pattern is tried.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isInputFilled(String value) {
        // Input must be non-null; whitespace-only text counts as filled, and only a zero-length
        // string returns false.
        return value.length() > 0;
    }

    //method to check netWork availability
    public static boolean isOnline(Activity activity) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // A network counts as online only if it exists, its detailed state is not
                // DISCONNECTED and it reports connected; every other path returns false.
                if (netInfo != null && netInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED
                        && netInfo.isConnected()) {
                    return true;
                } else {
                    // Each false result also shows the no-network toast, so callers need not show
                    // their own message.
                    showMessage(activity.getResources().getString(R.string.no_network_message));
                    return false;
                }
            } else {
                showMessage(activity.getResources().getString(R.string.no_network_message));
                return false;
            }
        } catch (Exception e) {
            // A null activity makes the try block throw; this check then skips the toast and just
            // returns false.
            if (activity != null) {
                showMessage(activity.getResources().getString(R.string.no_network_message));
            }
            return false;
        }
    }

    public static void showVirtualKeyboard(Context context, View v) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT asks for the keyboard as a soft request; the view should normally
                // already hold focus for it to appear.
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void highlightText(AppCompatTextView textView, String wordToSpan) {
        final String textViewText = textView.getText().toString();
        // The builder starts from the existing CharSequence, so spans already on the text are kept
        // alongside the new color span.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
        final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GREEN);

        // Only the first match, ignoring case, is colored. With no match (-1) the text view is
        // left unchanged.
        final int start = StringUtils.indexOfIgnoreCase(textViewText, wordToSpan);
        if (start >= 0) {
            // The span end uses the search word's length. For example, "hello" found at index 4
            // colors characters 4 through 8.
            ssb.setSpan(fcs, start, start + wordToSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        }
    }

    public static void setSnapToRecycler(RecyclerView recyclerView) {
        //Enabling snap for our recyclerView
        StartSnapHelper startSnapHelper = new StartSnapHelper();
        // Attaches the snap helper to the given list so scrolling settles on item positions that
        // the helper picks.
        startSnapHelper.attachToRecyclerView(recyclerView);
    }

    /***Method is to coies the text to clipboard***/
    public static void copyText(Context context, String copiedText, String copyText, String copiedMessage) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // copiedText is only the clip's label; copyText is the content that gets pasted.
        ClipData clip = ClipData.newPlainText(copiedText, copyText);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        // The confirmation toast is shown even when no clipboard service was returned and nothing
        // was copied.
        showMessage(copiedMessage);
    }


    /*** Method is to share the text ***/
    public static void shareText(Context context, String subject, String textToShare, String chooserTitle) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        // Wrapping the intent in a chooser shows the picker with chooserTitle each time instead of
        // reusing a default app.
        context.startActivity(Intent.createChooser(sharingIntent, chooserTitle));
    }

    //method to hide keyboard by just passing the edittext
    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The view must be attached to a window; its token identifies which window's keyboard
            // to close.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * formats the amount as a plain string, truncated to five decimal places
     */
    @NonNull
    public static String getFormatedprice(double amount) {
        // Truncates toward negative infinity at five decimals, then prints without exponent. For
        // example, 1.23456789 gives 123456.789, floored to 123456, so "1.23456"; -1.234567 gives
        // "-1.23457" because floor moves away from zero.
        return (BigDecimal.valueOf(Math.floor(amount * 100000) / 100000).toPlainString());
    }

    @NonNull
    public static String getFormatedAmount(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Two decimals with DecimalFormat's default half-even rounding, applied after the
        // five-decimal floor. For example, 1.23456789 becomes 1.23456 and then "1.23"; separators
        // follow the default locale.
        return decimalFormat.format(Math.floor(value * 100000) / 100000);
    }

    /**
     * create number format with two to seven decimal places
     */
    @NonNull
    public static String getFormatedAmountBTC(double amount) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00#####");
        // Always at least two decimals; the floor leaves at most five. For example, 0.1 gives
        // "0.10" and 0.123456789 gives "0.12345".
        return decimalFormat.format(Math.floor(amount * 100000) / 100000);
    }

    /**
     * method to shuffle the list
     */
    public static void shuffleList(ArrayList<String> mnemonicsList) {
        // Shuffles the caller's list in place using a default random source; nothing is returned.
        Collections.shuffle(mnemonicsList);
    }

    public static void startMainActivity(Activity context, boolean fromLeft) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The verification-flow flag is set before this activity finishes, so the started screen
        // can read it.
        AppPref.setVerificationFlow(true);
        if (fromLeft) {
            // The transition override has to follow startActivity to apply to this switch; without
            // fromLeft the system animation is used.
            context.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
        context.finish();
    }

    public static void startApp(Activity context, boolean fromLeft) {
        // Same flow as startMainActivity, but it launches the chat contact sync screen first.
        Intent intent = new Intent(context, ChatContactSyncInitialize.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        AppPref.setVerificationFlow(true);
        if (fromLeft) {
            context.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
        context.finish();
    }


    public static VerificationUserModel getVerificationModel() {
        // Returns the unmanaged copy when one is stored.
        VerificationUserModel verificationUserModel = getVerifyModel();
        if (verificationUserModel != null) {
            return verificationUserModel;
        }
        // not stored locally yet: request the user settings from the server
        getUserSetting();
        // Still null here. The server request only fills the Realm when its callback runs, so
        // callers must handle null and try again later.
        return verificationUserModel;
    }

    private static VerificationUserModel getVerifyModel() {
        // A one-slot array lets the transaction lambda hand its result out, since a captured local
        // must be effectively final.
        final VerificationUserModel[] copiedModel = new VerificationUserModel[1];
        try (Realm realmInstance = Realm.getDefaultInstance()) {
            realmInstance.executeTransaction(realm -> {
                VerificationUserModel model = realm.where(VerificationUserModel.class).findFirst();
                if (model != null) {
                    // copyFromRealm returns a detached copy that stays readable after the Realm
                    // instance is closed by try-with-resources.
                    copiedModel[0] = realm.copyFromRealm(model);
                }
            });
        }

        return copiedModel[0];
    }


    public static void setUpSecureLoginView(View secureView) {
        // The secure login view is shown only on API level 23 and above and removed from layout
        // below that.
        if (Build.VERSION.SDK_INT >= 23) {
            secureView.setVisibility(View.VISIBLE);
        } else {
            secureView.setVisibility(View.GONE);
        }
    }

    public static void changeSwitchBackground(Context context, Switch toggleSwitch, boolean isChecked) {
        if (context != null) {
            if (isChecked) {
                // SRC_IN replaces the track's color with the tint while keeping its shape; a null
                // context leaves the track as it is.
                toggleSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.trackTint), PorterDuff.Mode.SRC_IN);
            } else {
                toggleSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static String decimalFormatCommafy(String wei) {
        wei = decimalFormatCommafyEnglishOnly(wei).replace(" ", "").trim();
        if (wei.contains("\u2019")) {
            wei = wei.replace("\u2019", "").trim();
        }
        Double numberWei = Double.parseDouble(wei);
        // Formats with exactly two decimals in the allowed language. For example, "1234.5" gives
        // "1,234.50" in English and "1.234,50" in German.
        NumberFormat formatter = NumberFormat.getInstance(new Locale(getAllowedLanguage()));
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        return formatter.format(numberWei);
    }

    public static String decimalFormatCommafyEnglishOnly(String wei) {
        wei = wei.replace(",", ".");
        double numberWei = 0;
        try {
            // Commas are first turned into dots. The English parser reads the longest valid
            // prefix, and the double's toString is returned, so "1,5" yields "1.5".
            numberWei = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(wei).doubleValue();
            return numberWei + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, for example on a string with no leading number.
        return "";
    }

    public static String decimalFormatForAmountZero(String wei) {
        Double numberWei = Double.parseDouble(wei);
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale(getAllowedLanguage()));
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        // Exactly two integer digits are forced, so 5 prints as "05.00" and higher digits are
        // dropped, so 123 prints as "23.00".
        formatter.setMaximumIntegerDigits(2);
        formatter.setMinimumIntegerDigits(2);
        return formatter.format(numberWei);
    }

    public static String decimalFormatForBTCAndETH(String wei) {
        wei = wei.replace(",", ".");
        Double numberWei = Double.parseDouble(wei);
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale(getAllowedLanguage()));
        // Up to six decimals with no minimum, rounded half-even. For example, "0,1234567" becomes
        // 0.1234567 and then "0.123457" in English.
        formatter.setMaximumFractionDigits(6);
        return formatter.format(numberWei);
    }

    public static UserAddresses getAddressModelData() {
        final UserAddresses[] copiedModel = new UserAddresses[1];
        try (Realm realmInstance = Realm.getDefaultInstance()) {
            realmInstance.executeTransaction(realm -> {
                UserAddresses model = realm.where(UserAddresses.class).findFirst();
                if (model != null) {
                    copiedModel[0] = realm.copyFromRealm(model);
                }
            });
        }

        return copiedModel[0];
    }

    public static String capitalized(String text) {
        // Only the first character is upper-cased; null or empty input yields "" rather than null.
        return text != null && !text.isEmpty() ? text.substring(0, 1).toUpperCase() + text.substring(1) : "";
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Upper-cases the first letter after each whitespace run; leading non-letters keep the
            // flag set. For example, "1abc def" becomes "1Abc Def". Empty or null input is
            // returned as is.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    public static String getAllowedLanguage() {
        String language = Locale.ENGLISH.getLanguage();
        // Yields German only when the stored language equals "de" ignoring case; any other value,
        // including a regional code, falls back to English.
        if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage()))
            language = Locale.GERMAN.getLanguage();
        return language;
    }

    public static Locale getCountryLocale(String languageCode) {
        // Codes match ignoring case; any code not listed here returns Locale.US.
        if (languageCode.equalsIgnoreCase("zh-rCN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (languageCode.equalsIgnoreCase("zh-rTW")) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (languageCode.equalsIgnoreCase("JA")) {
            return Locale.JAPAN;
        } else if (languageCode.equalsIgnoreCase("KO")) {
            return Locale.KOREA;
        } else if (languageCode.equalsIgnoreCase("de-rDE")) {
            return Locale.GERMAN;
        }
        return Locale.US;
    }

    public static boolean isDefinedStatus(@NonNull String statusMessage) {
        // True only for these five English labels, ignoring case; translated labels return false.
        return statusMessage.equalsIgnoreCase("Available") || statusMessage.equalsIgnoreCase("Busy") || statusMessage.equalsIgnoreCase("At the movies"
        ) || statusMessage.equalsIgnoreCase("In a meeting") || statusMessage.equalsIgnoreCase("At work");
    }

    /*********** deleting wallet from repo ***********************/
    public static void deleteWalletFromDB() {
        try (Realm realmInstance = Realm.getDefaultInstance()) {
            // All deletes and the flag reset run in one transaction, so they are committed
            // together or not at all.
            realmInstance.executeTransaction(realm -> {
                realm.delete(WalletBalances.class);
                realm.delete(UserAddresses.class);
                realm.delete(TransactionList.class);
                VerificationUserModel verificationUserModel = realm.where(VerificationUserModel.class).findFirst();
                if (verificationUserModel != null) {
                    // The verification record is kept but marked as a new user with no mnemonic,
                    // instead of being deleted.
                    verificationUserModel.setIsMnemonicSet(false);
                    verificationUserModel.setIsNewUser(Boolean.TRUE);
                    realm.insertOrUpdate(verificationUserModel);
                }
            });
        }
    }

    public static String getAPIUrl() {
        return Constants.BASE_URL;
    }

    public static String getBTCAPIUrl() {
        return Constants.BASE_URL_2;
    }

    public static String roundOfValue(double roundOfValue) {
        // Grouped thousands with two decimals, rounded half-even, without a floor. For example,
        // 1234.5 gives "1,234.50" in an English locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        return decimalFormat.format(roundOfValue);
    }

    public static String getFormatedAmountFourDigits(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0000");
        // The five-decimal floor comes first, then rounding to four. For example, 2.999999 floors
        // to 2.99999, which prints as "3.0000".
        return decimalFormat.format(Math.floor(d * 100000) / 100000);
    }

    public static String getFormatedProgress(int progress) {
        // Each progress step is a tenth. For example, 25 gives 2.5 and the text "0 - 2.5 ", with
        // the trailing space.
        return String.format("0 - %s ", getFloatConvertedValue(progress));
    }

    public static float getFloatConvertedValue(int progress) {
        return progress * 0.1f;
    }

    public static String removeCommaIfThere(String value) {
        // Only swaps every comma for a dot; it does not validate or parse the value.
        return value.replace(",", ".");
    }


    public static void showMessage(String msg) {
        Context context = BaseApp.getInstance();
        // Uses the application instance as context, so it works without an activity. Null or empty
        // messages are ignored, and toasts queue up.
        if (context != null) {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Debug log line under the given tag.
     */
    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    //show message insufficient balance
    public static void showMessageInsufficientBalance(String msg) {
        Context context = BaseApp.getInstance();
        if (context != null) {
            if (!TextUtils.isEmpty(msg)) {
                // Cancelling the previous toast makes quick repeated calls replace the message
                // instead of queuing behind it.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * accessToken convert in bearer token
     */
    public static String getAuthHeader() {
        // String.format turns a null key into "Bearer null", so the key must be stored before
        // requests are built.
        return String.format("Bearer %s", AppPref.getAuthorizationKey());
    }


    public static long getHourInMilliSeconds() {
        Calendar c = Calendar.getInstance();
        // Returns the epoch time one hour before now, not a duration of one hour.
        c.add(Calendar.HOUR, -1); // one hour back from now
        return c.getTimeInMillis();
    }

    public static String getDateRange(String range) {
        String weekDayRange = "";
        SimpleDateFormat sdf = null;
        try {
            String text;
            Calendar mCalender = Calendar.getInstance();
            mCalender.setTime(new Date());
            // The day of month decides the ordinal. For example, 1, 21 and 31 take "st"; 2 and 22
            // take "nd"; 3 and 23 take "rd"; 11, 12, 13 and all other days take "th".
            sdf = new SimpleDateFormat("d");
            Date currentDate = mCalender.getTime();
            String suffix = sdf.format(currentDate);
            if (suffix.endsWith("31"))
                sdf = new SimpleDateFormat("MMM d'st', ''yy");
            else if (suffix.endsWith("1") && !suffix.endsWith("11"))
                sdf = new SimpleDateFormat("MMM d'st', ''yy");
            else if (suffix.endsWith("2") && !suffix.endsWith("12"))
                sdf = new SimpleDateFormat("MMM d'nd', ''yy");
            else if (suffix.endsWith("3") && !suffix.endsWith("13"))
                sdf = new SimpleDateFormat("MMM d'rd', ''yy");
            else
                sdf = new SimpleDateFormat("MMM d'th', ''yy");
            // Today's formatted date becomes the end of the range and is appended last.
            weekDayRange = sdf.format(currentDate);
            // The range shifts the calendar back by 7, 30, 90 or 360 days. Any other value leaves
            // it at today, so the result reads today to today.
            if (range.equalsIgnoreCase(Constants.WEEK)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -7);
            } else if (range.equalsIgnoreCase(Constants.MONTH)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -30);
            } else if (range.equalsIgnoreCase(Constants.QUARTER)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -90);
            } else if (range.equalsIgnoreCase(Constants.YEAR)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -360);
            }
            Date fromDate = mCalender.getTime();

            sdf = new SimpleDateFormat("d");
            suffix = sdf.format(fromDate);
            if (suffix.endsWith("31"))
                sdf = new SimpleDateFormat("MMM d'st', ''yy - ");
            else if (suffix.endsWith("1") && !suffix.endsWith("11"))
                sdf = new SimpleDateFormat("MMM d'st', ''yy - ");
            else if (suffix.endsWith("2") && !suffix.endsWith("12"))
                sdf = new SimpleDateFormat("MMM d'nd', ''yy - ");
            else if (suffix.endsWith("3") && !suffix.endsWith("13"))
                sdf = new SimpleDateFormat("MMM d'rd', ''yy - ");
            else
                sdf = new SimpleDateFormat("MMM d'th', ''yy - ");
            // After the shift this is the start date; for DAY and HOUR the calendar was never
            // moved, so it is still now.
            currentDate = mCalender.getTime();
            String finalDate = sdf.format(currentDate);
            sdf = new SimpleDateFormat("d");
            suffix = sdf.format(currentDate);
            // DAY returns only today's date with a four-digit year, with no range or dash.
            if (range.equalsIgnoreCase(Constants.DAY)) {
                if (suffix.endsWith("31"))
                    sdf = new SimpleDateFormat("MMM d'st', yyyy");
                else if (suffix.endsWith("1") && !suffix.endsWith("11"))
                    sdf = new SimpleDateFormat("MMM d'st', yyyy");
                else if (suffix.endsWith("2") && !suffix.endsWith("12"))
                    sdf = new SimpleDateFormat("MMM d'nd', yyyy");
                else if (suffix.endsWith("3") && !suffix.endsWith("13"))
                    sdf = new SimpleDateFormat("MMM d'rd', yyyy");
                else
                    sdf = new SimpleDateFormat("MMM d'th', yyyy");
                finalDate = sdf.format(currentDate);
                return finalDate;
            } else if (range.equalsIgnoreCase(Constants.HOUR)) {
                if (suffix.endsWith("31"))
                    sdf = new SimpleDateFormat("MMM d'st', yyyy HH:mm");
                else if (suffix.endsWith("1") && !suffix.endsWith("11"))
                    sdf = new SimpleDateFormat("MMM d'st', yyyy HH:mm");
                else if (suffix.endsWith("2") && !suffix.endsWith("12"))
                    sdf = new SimpleDateFormat("MMM d'nd', yyyy HH:mm");
                else if (suffix.endsWith("3") && !suffix.endsWith("13"))
                    sdf = new SimpleDateFormat("MMM d'rd', yyyy HH:mm");
                else
                    sdf = new SimpleDateFormat("MMM d'th', yyyy HH:mm");
                finalDate = sdf.format(currentDate);
                return finalDate;
            }
            // The start part already ends in " - ", so concatenating gives "start - end" with
            // two-digit years.
            text = finalDate + weekDayRange;
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getChineseDateRange(String range) {
        String weekDayRange = "";
        try {
            String text;
            Calendar mCalender = Calendar.getInstance();
            mCalender.setTime(new Date());
            Date currentDate = mCalender.getTime();

            // Fixed pattern with no ordinal suffix; the same pattern is used for the end date and
            // for the DAY result.
            String weekDayFormation = "yyyy\u5e74,MM\u6708dd\u65e5";

            weekDayRange = new SimpleDateFormat(weekDayFormation).format(currentDate);

            // Uses the same day offsets as getDateRange, and unknown ranges likewise stay at
            // today.
            if (range.equalsIgnoreCase(Constants.WEEK)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -7);
            } else if (range.equalsIgnoreCase(Constants.MONTH)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -30);
            } else if (range.equalsIgnoreCase(Constants.QUARTER)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -90);
            } else if (range.equalsIgnoreCase(Constants.YEAR)) {
                mCalender.add(Calendar.DAY_OF_YEAR, -360);
            }

            Date fromDate = mCalender.getTime();

            String fromFormation = "yyyy\u5e74,MM\u6708dd\u65e5 - ";

            String finalDate = new SimpleDateFormat(fromFormation).format(fromDate);

            // DAY and HOUR return today's date alone, HOUR with a 24-hour time appended.
            if (range.equalsIgnoreCase(Constants.DAY)) {
                finalDate = new SimpleDateFormat(weekDayFormation).format(currentDate);
                return finalDate;
            } else if (range.equalsIgnoreCase(Constants.HOUR)) {
                finalDate = new SimpleDateFormat("yyyy\u5e74,MM\u6708dd\u65e5 HH:mm").format(currentDate);
                return finalDate;
            }
            // The start pattern ends in " - ", giving "start - end".
            text = finalDate + weekDayRange;
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatTransHistoryDate(long timeStampInLong) {
        // The timestamp is read in epoch milliseconds and printed in the device's default time
        // zone.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStampInLong);
            return outputFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getAppVersion() {
        return "1.6.8";
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. When the model already starts with the manufacturer,
        // the manufacturer is not repeated; otherwise only the manufacturer part is capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static boolean isStatusMessageEmpty(User mUser) {
        // Null at any level, blank text or the literal text "null" in any case all count as empty.
        return mUser == null || mUser.getStatusMessage() == null || mUser.getStatusMessage().getMessage() == null || mUser.getStatusMessage().getMessage().trim().isEmpty() || mUser.getStatusMessage().getMessage().trim().equalsIgnoreCase("null");
    }

    public static boolean isStatusMessageEmpty(String statusMessage) {
        return statusMessage == null || statusMessage.trim().isEmpty() || statusMessage.trim().equalsIgnoreCase("null");
    }

    public static boolean dateRangeValiudator(Date selectedDate, Date currentDate) {
        // Equal dates count as valid; only a selected date after the current one fails.
        return !selectedDate.after(currentDate);
    }

    public static String getFormattedContact(String mobileNumber) {
        String formattedNumber = mobileNumber;
        // Walks the library's country list in its own order and stops at the first phone code that
        // prefixes the number.
        List<com.hbb20.CCPCountry> mCCP_List = com.hbb20.CCPCountry.getLibraryMasterCountriesEnglish();
        // Defaults to the stored user's country code, so a stored user is required, and is used
        // only when no country matches.
        String s = AppPref.getUser().getCountryCode();
        boolean isFound = false;
        for (com.hbb20.CCPCountry mCCP : mCCP_List)
        {
            // A match is accepted in bare, "+", "0" or "00" prefixed form.
            if (formattedNumber.startsWith(mCCP.getPhoneCode()) || formattedNumber.startsWith( "+" + mCCP.getPhoneCode())
                    ||formattedNumber.startsWith("0" + mCCP.getPhoneCode()) ||formattedNumber.startsWith("00" + mCCP.getPhoneCode()))
            {
                isFound = true;
                s = mCCP.getPhoneCode();
                // Each form is rewritten to start with "+". For example, "004912345" matches only
                // the "00" form for code 49 and becomes "+4912345".
                if (formattedNumber.startsWith(mCCP.getPhoneCode())) {
                    formattedNumber = "+" + formattedNumber;
                }

                if (formattedNumber.startsWith( "+" + mCCP.getPhoneCode())) {
                }

                if (formattedNumber.startsWith("0" + mCCP.getPhoneCode())) {
                    formattedNumber = "+" + formattedNumber.substring(1);
                }

                if (formattedNumber.startsWith("00" + mCCP.getPhoneCode())) {
                    formattedNumber = "+" + formattedNumber.substring(2);
                }

                break;
            }
        }

        // With no match, one leading zero is dropped and the user's code is prefixed, adding "+"
        // only if the code lacks it.
        if(!isFound){
            if(formattedNumber.startsWith("0")) {
                formattedNumber = formattedNumber.substring(1);
            }
            if(s.startsWith("+")) {
                formattedNumber = s + formattedNumber;
            }else {
                formattedNumber = "+" + s + formattedNumber;
            }

        }
        String message = "getFormattedContact: Input Number:" + mobileNumber +" ,Final number:"+formattedNumber;
        return formattedNumber;

    }

    public static void getUserSetting() {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        // Without a stored user no request is sent, and nothing is written.
        if (AppPref.getUser() == null) {
            return;
        }
        userInfoRequest.setPhoneNo(AppPref.getUser().getPhoneNo());
        userInfoRequest.setCountryCode(AppPref.getUser().getCountryCode());
        UserSettingInfo getInformationApi = RetrofitClient.getApiService(UserSettingInfo.class);
        Call<JsonArrayResponse<AllUserData>> geInformationRequest = getInformationApi.getUserInformation(userInfoRequest);
        // The call runs asynchronously; the caller returns before any data is stored.
        geInformationRequest.enqueue(new retrofit2.Callback<JsonArrayResponse<AllUserData>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<AllUserData>> call, Response<JsonArrayResponse<AllUserData>> response) {
                if (response.body() != null) {
                    // Both the success status and code 200 are required; any other body leaves
                    // local data untouched.
                    if (response.body().status== Constants.STATUS_SUCCESS && response.body().code == 200) {
                        // Assumes the list has at least one entry; only the first is used.
                        AllUserData allUserData = response.body().list.get(0);
                        final User user = allUserData.getUser();
                        user.setToken(allUserData.getToken());
                        user.setChatUser(allUserData.getChatUser());
                        // Of several addresses, only the first is attached to the user.
                        if (allUserData.getUserAddresses() != null && allUserData.getUserAddresses().size() > 0) {
                            user.setUserAddresses(allUserData.getUserAddresses().first());
                        }
                        user.setStatusMessage(allUserData.getStatusMessage());
                        user.setUserSettings(allUserData.getUserSetting());
                        user.setUserName(allUserData.getUserId());
                        // The user and the new verification record are written in one transaction,
                        // so readers see both or neither.
                        try (Realm realmInstance = Realm.getDefaultInstance()) {
                        realmInstance.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(user);
                                VerificationUserModel model = new VerificationUserModel();
                                model.setUserId(user.getUserId());
                                model.setCountryCode(user.getCountryCode());
                                model.setIsMnemonicSet(allUserData.getIsMnemonicSet());
                                model.setIsNewUser(allUserData.getIsNewUser());
                                model.setCountryCode(user.getCountryCode());
                                // The phone number must be numeric text. Otherwise parseLong
                                // throws inside the transaction, which Realm cancels and rethrows.
                                model.setPhoneNo(Long.parseLong(user.getPhoneNo()));
                                model.setUserId(allUserData.getUserId());
                                model.setVerificationCode(allUserData.getVerificationCode());
                                realm.insertOrUpdate(model);

                                // store refresh token, access token and user
                                AppPref.setRefreshToken(allUserData.getToken().getRefreshToken());
                                AppPref.setAuthorizationKey(allUserData.getToken().getAccessToken());
                                AppPref.setUser(allUserData.getUser());


                                // store new token
                                Token token = allUserData.getToken();
                                RefreshTokenResponse refreshTokenResponse = new RefreshTokenResponse();
                                refreshTokenResponse.setAccessToken(token.getAccessToken());
                                refreshTokenResponse.setExpiresIn(token.getExpiresIn());
                                refreshTokenResponse.setRefreshToken(token.getRefreshToken());
                                refreshTokenResponse.setTokenType(token.getTokenType());
                                allUserData.getUserAddresses();
                                // The token is also saved through the repository in the refresh
                                // response shape.
                                DataRepository.storeToken(refreshTokenResponse);

                                AppPref.setAuthorizationKey(refreshTokenResponse.getAccessToken());
                                AppPref.setRefreshToken(refreshTokenResponse.getRefreshToken());
                            }
                        });
                        }
                    } else {
                        String message = "onResponse: " + response;
                    }
                } else if (response.errorBody() != null) {
                    // A failed response with an error body records which call to resume after the
                    // auth token is refreshed.
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "TRANSACTION_HISTORY";
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<AllUserData>> call, Throwable t) {
                // Network failures write nothing and do not retry.
                String message = "onError: " + t.getLocalizedMessage();


            }
        });

    }

    public static void refreshFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String newToken = instanceIdResult.getToken();
            // The new token is uploaded only when it differs from the stored one, ignoring case.
            if (!newToken.equalsIgnoreCase(AppPref.getFCMToken())) {
                FcmTokenUpdater fcmTokenUpdater = new FcmTokenUpdater();
                fcmTokenUpdater.updateFcmToken(newToken);
            } else {
                // An unchanged token instead notifies observers of the contact-selection URI so
                // they refresh.
                BaseApp.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ChatBaseActivity.CONTACT_SELECTION_REFRESH_URI, "contact_refresh#"), null);
            }
        });

    }

    public static int countOccurences(String str, char inCharacter, int startPosition) {
        int count = 0;
        // Base case: reaching the end of the string, or a start past it, counts zero.
        if (startPosition >= str.length()) {
            return 0;
        }

        count += (str.charAt(startPosition) == inCharacter ? 1 : 0);

        // Recursion depth equals the number of characters left. For example, ("banana", 'a', 0)
        // returns 3.
        count += countOccurences(str, inCharacter, startPosition + 1);

        return count;
    }

    public static double round(double value, int places) throws Exception {
        // Negative places are rejected with a checked exception, so callers must handle Exception.
        if (places < 0) throw new Exception("Avoid float and double if exact answers are required");
            // BigDecimal.valueOf uses the double's shortest decimal form, so round(2.675, 2) gives
            // 2.68 under HALF_UP.
            return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isJSONValid(String test) {
        try {
            // An object is tried first; if that fails, an array is tried, and only when both fail
            // is false returned.
            new JSONObject(test);
        } catch (JSONException ex) {
            // the input may be a valid JSONArray instead
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String getImageUrlOfSize_Full(String imagePath) {
        // The media base URL comes from settings, with a built-in fallback; the path is appended
        // as is.
        return AppSettings.get(AppSettings.KEY_MEDIA_URL, "https://image-api.example/Stage/") + imagePath;
    }

    public static String getProfileImageUrlOfSize_100x100(String imagePath) {
        // Same base as the full image, plus query parameters asking for a 100 by 100 size.
        return AppSettings.get(AppSettings.KEY_MEDIA_URL, "https://image-api.example/Stage/") + imagePath + "?width=100&height=100";
    }

    public static String getProfileImageKeyForAmazon(File imgFilePath, Context context) {

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The key joins the device's ANDROID_ID with the current local time in milliseconds and
        // ends in ".png"; the file argument does not affect it.
        String userIdKey = android_id + "" + DateUtils.getLocalTimeMilli() + ".png";

        return userIdKey;
    }


    public static String getGroupImageKeyForAmazon(File imgFilePath, Context context) {

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String mobile = "" + DateUtils.getLocalTimeMilli();

        String userIdKey = "group" + "/" + android_id + "_" + mobile + "_" + imgFilePath.getName();

        return userIdKey;
    }

    public static String getIdOfString(String status, Context context) {
        String mstatus = status;
        // Any of several fixed spellings, or the current localized label, maps to the localized
        // resource string; unmatched text is returned unchanged.
        if (status.equalsIgnoreCase("Available") || status.equalsIgnoreCase("Verf\u00fcgbar") || status.equalsIgnoreCase("Disponible") || status.equalsIgnoreCase("A disposizione") || status.equalsIgnoreCase(context.getResources().getString(R.string.status_available))) {
            mstatus = context.getResources().getString(R.string.status_available);
        } else if (status.equalsIgnoreCase("Busy") || status.equalsIgnoreCase("Besch\u00e4ftigt") || status.equalsIgnoreCase("Occup\u00e9") || status.equalsIgnoreCase("Occupato") || status.equalsIgnoreCase(context.getResources().getString(R.string.status_busy))) {
            mstatus = context.getResources().getString(R.string.status_busy);
        } else if (status.equalsIgnoreCase("At work") || status.equalsIgnoreCase("Bei der Arbeit") || status.equalsIgnoreCase("Au travail") || status.equalsIgnoreCase("Al lavoro") || status.equalsIgnoreCase(context.getResources().getString(R.string.status_work))) {
            mstatus = context.getResources().getString(R.string.status_work);
        } else if (status.equalsIgnoreCase("At the movies") || status.equalsIgnoreCase("Bei den Filmen") || status.equalsIgnoreCase("Au cin\u00e9ma") || status.equalsIgnoreCase("Al cinema") || status.equalsIgnoreCase(context.getResources().getString(R.string.status_at_movies))) {
            mstatus = context.getResources().getString(R.string.status_at_movies);
        } else if (status.equalsIgnoreCase("In a meeting") || status.equalsIgnoreCase("in einem Meeting") || status.equalsIgnoreCase("Dans une r\u00e9union") || status.equalsIgnoreCase("In un incontro") || status.equalsIgnoreCase(context.getResources().getString(R.string.status_in_meeting))) {
            mstatus = context.getResources().getString(R.string.status_in_meeting);
        }
        return mstatus;
    }

    public static String getWallpaperImageKeyForAmazon(Context context) {
        String android_id = AppPref.getPreferences(context, "user_xampname");
        // Every '+' in the stored preference value becomes a fixed literal and ".png" is appended.
        // For example, "+4912" gives "tknwallpaper4912.png".
        String myKey = android_id.replace("+", "tknwallpaper");
        android_id = android_id.replace("+", "tknwallpaper");
        android_id = myKey + ".png";
        return android_id;
    }

    public static String getexportchatImageKeyForAmazon(Context context) {

        String noTokenId = AppPref.getPreferences(context, "user_xampname");
        // Every '+' is replaced by the current milliseconds and an underscore, so each call gives
        // a new key ending in ".txt".
        String myKey = noTokenId.replace("+", System.currentTimeMillis() + "_");
        String android_id = "tknexportchat" + "#" + myKey + ".txt";
        return android_id;
    }

    public static long getTimetampFromDate(String sourceDate) {
        long timeInMilSeconds = 0;
        // Null or empty input returns 0 without parsing.
        if (sourceDate == null || sourceDate.isEmpty()) return 0;
        // The trailing Z is matched as a literal, so the zone is set to UTC explicitly; input must
        // have exactly three millisecond digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date localDate = format.parse(sourceDate);
            // For example, a string one second after the epoch yields 1000; unparseable input
            // leaves the result at 0.
            timeInMilSeconds = localDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilSeconds;

    }

    public static String stringToDate(String dateInString) {

        String message = "stringToDate: " + dateInString;
        // Null or empty input returns "".
        if (dateInString == null || dateInString.isEmpty()) return "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // This day formatter uses the device zone, the same zone as the output, so the ordinal
        // suffix matches the printed day.
        SimpleDateFormat day = new SimpleDateFormat("d");
        Date date = null;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(dateInString);
            String datestr = day.format(date);
            String suffix = datestr;

            // Suffix rules match getDateRange, and the output uses 12-hour time with an AM/PM
            // marker after a "|".
            if (suffix.endsWith("31"))
                sdf = new SimpleDateFormat("MMM d'st', yyyy | hh:mm a");
            else if (suffix.endsWith("1") && !suffix.endsWith("11"))
                sdf = new SimpleDateFormat("MMM d'st', yyyy | hh:mm a");
            else if (suffix.endsWith("2") && !suffix.endsWith("12"))
                sdf = new SimpleDateFormat("MMM d'nd', yyyy | hh:mm a");
            else if (suffix.endsWith("3") && !suffix.endsWith("13"))
                sdf = new SimpleDateFormat("MMM d'rd', yyyy | hh:mm a");
            else
                sdf = new SimpleDateFormat("MMM d'th', yyyy | hh:mm a");

            // Output is shown in the device's current zone, although the input was read as UTC.
            sdf.setTimeZone(Calendar.getInstance().getTimeZone());

            return sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Message deserializeMessageFromJson(String message) {
        Gson gson = new Gson();
        // Gson maps the JSON fields straight onto the message type by reflection.
        return gson.fromJson(message, Message.class);
    }

    public static String serializeMessageToJson(Message message) {
        Gson gson = new Gson();
        return gson.toJson(message);
    }

    public static boolean jsonExist(String json, String key, String Value)  {
        boolean b = false;
        try {
            JSONObject jObject = new JSONObject(json);
            // getString throws when the key is missing, so a missing key, bad JSON or a different
            // value all give false.
            String aJsonString = jObject.getString(key);
            if(aJsonString.compareTo(Value)==0)
                b = true;
        } catch (JSONException e) {

        }
        return b;
    }

}
