/*
 * Builds and shows a confirmation or picker dialog from a map of string keys, then routes the OK
 * tap back to the hosting activity or fragment. show reads the action key first. The redeem-points
 * action only wires a delayed text watcher. Every other action inflates the common layout, shows
 * one of a message, the first input, the second input or a list or number picker, and binds the OK
 * and cancel buttons. The action, the option list and the timer labels stay in fields so
 * handleConfirm can read the selection when OK is tapped. handleConfirm casts the host to the type
 * each action expects and calls it, usually dismissing afterwards.
 */
package com.syritor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.adapters.SettingsPickerAdapter;
import com.syritor.fragments.wallet.TransactionSuccessFragment;
import com.syritor.model.settings.SettingsPickerDataClass;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ArchiveChatActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatPrivacyActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.GroupSettingActivity;
import com.syritor.ui.activities.chatmodule.StatusMessagesActivity;
import com.syritor.ui.activities.chatmodule.UserDetailsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class DisplayDialog extends Dialog {

    /**
     * Action key taken from the map and compared case-insensitively; it picks both the content
     * built in show and the branch taken in handleConfirm.
     */
    private String action;
    private AppCompatEditText mEdInput1;
    private AppCompatEditText mEdInput2;
    /**
     * Hosting activity, kept so the confirm and cancel handlers can cast it and call back into it.
     */
    private Activity mContext;
    private AppCompatEditText edtInputPoints;
    private AppCompatTextView tvConvertedValueInAlp;

    /**
     * Options shown in the list or picker, rebuilt each time show reaches the list branch;
     * handleConfirm reads their isChecked flags as they stand when OK is tapped.
     */
    private ArrayList<SettingsPickerDataClass> data;
    /**
     * Index of the last checked option that handleConfirm saw; starts at 0 and keeps its old value
     * when no option is checked.
     */
    private int currentPos = 0;
    /**
     * Timer labels, index-aligned with data, so the picker's value maps straight to a label.
     */
    private ArrayList<String> timerdata;

    public DisplayDialog(Activity context) {
        super(context);
        mContext = context;
    }

    public void show(Map<String, Object> map) {

        // String.valueOf turns a missing key into the text "null", so action is never null; an
        // absent action falls through to the common layout.
        action = String.valueOf(map.get("DAILOGACTION"));
        if (action.equalsIgnoreCase("ACTION_REDEEMPOINTS")) {
            Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.drawable.flag_transparent);

            String strMaxPoints = String.valueOf(map.get("DAILOGINPT1HINT"));
            String strExchangeRate = String.valueOf(map.get("DAILOGINPT2HINT")).trim();
            // Both values come from the hint keys and go through parseFloat, which throws on
            // non-numeric text outside the try below, so callers must pass numbers here.
            final float exchangeRate = Float.parseFloat(strExchangeRate);
            final float mPoints = Float.parseFloat(strMaxPoints.trim());
            edtInputPoints.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // Each text change posts its own runnable 700 ms later; earlier posts are not
                    // cancelled, so fast typing runs one check per keystroke.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Empty or non-numeric text throws NumberFormatException, which
                                // the catch below swallows.
                                float points = Float.parseFloat(s.toString());
                                if (points > mPoints) {

                                } else {
                                    // For example 10 points at a rate of 0.5 gives 5.0; points
                                    // above the maximum never reach this product.
                                    float mRate = (points) * exchangeRate;
                                    // A NaN or infinite product, as from a parsed value of
                                    // infinity, is filtered out here.
                                    if (!Float.isNaN(mRate) && !Float.isInfinite(mRate)) {

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 700);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // The layout must be set before the findViewById calls below, which would otherwise
            // find no views.
            setContentView(R.layout.commondailog);
            // Captured for the anonymous cancel listener, where this would mean the listener
            // itself.
            final Dialog mdialog = this;
            Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.drawable.flag_transparent);


            if (action.equalsIgnoreCase("ACTION_AUTOFORCE")) {
                String status = String.valueOf(map.get("DIALOGSTATUS"));
                // Only the text "true", in any case, makes the dialog cancelable; anything else, a
                // missing key included, makes it non-cancelable.
                setCancelable(Boolean.parseBoolean(status));
            }


            final AppCompatTextView tvTitle = (AppCompatTextView) findViewById(R.id.cd_tvTitle);
            final AppCompatImageView tvCancel = (AppCompatImageView) findViewById(R.id.cd_tvCancel);
            final AppCompatTextView tvOk = (AppCompatTextView) findViewById(R.id.cd_tvOk);
            final TextView tvMessage = (TextView) findViewById(R.id.cd_tvMessage);
            mEdInput1 = (AppCompatEditText) findViewById(R.id.cd_edtInput1);
            mEdInput2 = (AppCompatEditText) findViewById(R.id.cd_edtInput2);
            final ListView listView = (ListView) findViewById(R.id.cd_listview);
            final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);

            // A missing key yields "null", which is not empty, so callers must pass empty strings
            // for the parts they want hidden.
            String strMsg = String.valueOf(map.get("DAILOGMESSAGE"));
            String strInput1 = String.valueOf(map.get("DAILOGINPT1HINT"));
            String strInput2 = String.valueOf(map.get("DAILOGINPT2HINT"));

            // Only the first non-empty of message, first hint and second hint is shown; the list
            // branch runs only when all three are empty.
            if (!strMsg.isEmpty()) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(strMsg);
            } else if (!strInput1.isEmpty()) {
                mEdInput1.setVisibility(View.VISIBLE);
                mEdInput1.setHint(strInput1);
            } else if (!strInput2.isEmpty()) {
                mEdInput2.setVisibility(View.VISIBLE);
                mEdInput2.setHint(strInput2);
            } else {
                listView.setVisibility(View.VISIBLE);
                data = new ArrayList<>();
                timerdata = new ArrayList<>();
                // Stays 0 unless the timer branch finds a match, so the other lists scroll to the
                // top.
                int selectedPos = 0;

                if (action.equalsIgnoreCase("ACTION_GROUPTIMERCHANGE")) {
                    numberPicker.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    // Six entries for 5, 10, 15, 20, 25 and 30, each label being the number, a
                    // space and the sec string resource.
                    for (int i = 5; i <= 30; i = i + 5) {
                        data.add(new SettingsPickerDataClass(false, i + " " + mContext.getResources().getString(R.string.sec)));
                        timerdata.add(i + " " + mContext.getResources().getString(R.string.sec));
                    }

                    String selectedItem = String.valueOf(map.get("SELECTED")).trim();
                    for (int i = 0; i < data.size(); i++) {
                        // Compares whole labels; a SELECTED equal to the 15-second label checks
                        // index 2 and makes it the picker value, while no match leaves index 0.
                        if (selectedItem.equals(data.get(i).item)) {
                            data.get(i).isChecked = true;
                            selectedPos = i;
                        }
                    }
                    numberPicker.setMinValue(0);
                    // Range 0 to 5 for six entries; the displayed values below supply one string
                    // per index.
                    numberPicker.setMaxValue(data.size() - 1);
                    numberPicker.setDisplayedValues(timerdata.toArray(new String[data.size()]));
                    numberPicker.setValue(selectedPos);
                    // Recolours the picker's divider lines by reflection.
                    setDividerColor(numberPicker, Color.parseColor("#b5b5b5"));

                } else if (action.equalsIgnoreCase("ACTION_CHANGELANGUAGE")) {
                    // Each language carries a display name and a code in itemSKU; the preselection
                    // below matches on the display name.
                    data.add(new SettingsPickerDataClass(false, "English", "EN"));
                    data.add(new SettingsPickerDataClass(false, "简体中文", "ZH-rCN"));
                    data.add(new SettingsPickerDataClass(false, "中國傳統的", "ZH-rTW"));
                    data.add(new SettingsPickerDataClass(false, "한국어", "KO"));
                    data.add(new SettingsPickerDataClass(false, "日本語", "JA"));

                    String selectedItem = String.valueOf(map.get("SELECTED")).trim();
                    for (int i = 0; i < data.size(); i++) {
                        if (selectedItem.equals(data.get(i).item)) {
                            data.get(i).isChecked = true;
                        }
                    }

                } else if (action.equalsIgnoreCase("ACTION_MUTE")) {
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.eighthours), "8hours"));
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.oneweek), "1weeks"));
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.oneyear), "1years"));

                    String selectedItem = String.valueOf(map.get("SELECTED")).trim();
                    for (int i = 0; i < data.size(); i++) {
                        // Mute options match on their duration code rather than the localized
                        // label, so SELECTED must carry the code.
                        if (selectedItem.equals(data.get(i).itemSKU)) {
                            data.get(i).isChecked = true;
                        }
                    }
                } else if (action.equalsIgnoreCase("ACTION_CHANGEPRIVECYOPTIONS")) {
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.everyone)));
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.mycontact)));
                    data.add(new SettingsPickerDataClass(false, mContext.getString(R.string.nobody)));
                    String selectedItem = String.valueOf(map.get("SELECTED")).trim();
                    for (int i = 0; i < data.size(); i++) {
                        if (selectedItem.equals(data.get(i).item)) {
                            data.get(i).isChecked = true;
                        }
                    }
                }
                // Set in the timer case too, where the list is hidden.
                listView.setAdapter(new SettingsPickerAdapter(mContext, R.layout.item_settings_list, data));
                // For the non-timer lists selectedPos is still 0 here.
                listView.setSelection(selectedPos);
            }

            String strTitle = String.valueOf(map.get("DAILOGTITLE"));
            tvTitle.setText(strTitle);

            String strNegetiveMsg = String.valueOf(map.get("DAILOGNEGATIVEMSG"));
            // Only an empty string hides the cancel icon, and INVISIBLE keeps its layout space;
            // the negative text itself is never displayed.
            if (strNegetiveMsg.isEmpty()) {
                tvCancel.setVisibility(View.INVISIBLE);
            }

            tvOk.setText(String.valueOf(map.get("DAILOGPOSITIVEMSG")));

            if (action.equalsIgnoreCase("ACTION_ADDCONTACT")) {
                // Switches the second field's keyboard to phone entry for this action.
                mEdInput2.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // numberPicker is passed on so the timer action can read its value at tap time.
            tvOk.setOnClickListener(v -> handleConfirm(numberPicker, v));

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel from the user details screen also calls uncheckMute there before
                    // closing.
                    if (mContext instanceof UserDetailsActivity) {
                        UserDetailsActivity mactivity = (UserDetailsActivity) mContext;
                        mactivity.uncheckMute();
                    }

                    mdialog.dismiss();
                }
            });
        }
        // Shown for every action, including redeem points, which sets no layout of its own.
        this.show();
    }

    private void handleConfirm(NumberPicker numberPicker, View v) {

        // Each branch casts mContext to the activity its action expects; a different host makes
        // the cast throw ClassCastException.
        if (action.equalsIgnoreCase("ACTION_ADDCONTACT")) {
            // Dismissed before the callback; getFragment returns null outside MainActivity or
            // AuthActivity, and requireNonNull then throws.
            dismiss();
            Fragment fragment = getFragment();
            Objects.requireNonNull(fragment);
            ((TransactionSuccessFragment) fragment).addRecipientContact();
        } else if (action.equalsIgnoreCase("ACTION_DELETE")) {
            // Any host other than MainActivity is cast to ArchiveChatActivity.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).resetChatSelection();
            } else {
                ((ArchiveChatActivity) mContext).onDeleteSelected();
            }
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_DELETE_MESSAGE")) {
            // This action only closes the dialog.
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_DELETE_GROUPMESSAGE")) {
            ((GroupChatActivity) mContext).deleteSelectedMessages();
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_DELETESTATUS")) {
            ((StatusMessagesActivity) mContext).confirmDelete();
            dismiss();
        }
        else if (action.equalsIgnoreCase("ACTION_CHANGEPRIVECYOPTIONS")) {
            String setting = "";
            // The last checked option wins; with none checked, setting stays empty and the second
            // argument falls back to data at the previous currentPos.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked) {
                    currentPos = i;
                    setting = data.get(i).item;
                }
            }
            ((ChatPrivacyActivity) mContext).onPrivacyOptionSelected(setting, data.get(currentPos).item);
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_GROUPTIMERCHANGE")) {
            // The picker value indexes timerdata, giving the label on screen; a host that is
            // neither GroupSettingActivity nor ChatActivity gets no callback, yet the dialog still
            // closes.
            String value = timerdata.get(numberPicker.getValue());
            if (mContext instanceof GroupSettingActivity) {
                ((GroupSettingActivity) mContext).onSelfDestructTimerSet(value);
            } else if (mContext instanceof ChatActivity) {
                ((ChatActivity) mContext).updateSecretTime(value);
            }
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_DELETE_USERCHAT")) {
            ((UserDetailsActivity) mContext).clearChat();
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_DELETEGROUP")) {
            ((GroupSettingActivity) mContext).requestDeleteGroup();
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_REMOVEMEMBER")) {
            ((GroupSettingActivity) mContext).removeSelectedMember();
            dismiss();
        } else if (action.equalsIgnoreCase("ACTION_CHANGELANGUAGE")) {

            // This branch only moves currentPos to the last checked entry; it calls no host and
            // leaves the dialog open.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked) {
                    String setting = data.get(i).item;
                    String deviceCode = data.get(i).itemSKU;
                    currentPos = i;
                }
            }
        } else if (action.equalsIgnoreCase("ACTION_MUTE")) {

            String muteDuration = "";
            // Takes the duration code of the last checked option, for example "1weeks", or leaves
            // it empty when none is checked.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked) {
                    muteDuration = data.get(i).itemSKU;
                    currentPos = i;
                }
            }
            // MainActivity receives the code through searchChats; any host other than MainActivity
            // or GroupChatActivity is cast to UserDetailsActivity.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).searchChats(muteDuration);
            } else if (mContext instanceof GroupChatActivity) {
                ((GroupChatActivity) mContext).muteFor(muteDuration);
            } else {
                ((UserDetailsActivity) mContext).muteForPeriod(muteDuration);
            }
            dismiss();
        }
    }

    /**
     * Returns the fragment in the host's content frame, or null for other hosts and for the
     * auto-force action on MainActivity.
     */
    private Fragment getFragment() {
        Fragment fragment = null;
        if (mContext instanceof MainActivity) {
            if (!action.equalsIgnoreCase("ACTION_AUTOFORCE")) {
                fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        } else if (mContext instanceof AuthActivity) {
            fragment = ((AuthActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.auth_content_frame);
        }
        return fragment;
    }


    // NumberPicker has no public setter for its divider, so the private field is set by reflection.
    private void setDividerColor(NumberPicker picker, int color) {

        // getDeclaredFields lists only NumberPicker's own fields; if none is named
        // mSelectionDivider, nothing changes.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Replaces the divider drawable on this picker instance only.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }
    }

}
