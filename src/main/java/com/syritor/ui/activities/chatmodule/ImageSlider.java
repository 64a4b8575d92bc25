/*
 * Shows a full-screen pager over a chat's shared media, opened through createIntent with a user id
 * string, a message key and a user type. onCreate passes these values to a SliderAdapter and keeps
 * the pager invisible. When onPositionChanged is called, the screen jumps to that page after a
 * short delay and reveals it. The adapter's page callback fills the subtitle counter and the file
 * name, date and time lines.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.transition.TransitionManager;

import com.syritor.R;
import com.syritor.chat.adapter.SliderAdapter;
import com.syritor.interfaces.chatinterface.PositionListener;
import com.syritor.model.chatmodel.Message;

public class ImageSlider extends ChatBaseActivity implements PositionListener {
    private ViewPager pager;
    private TextView messageInfoView;
    private TextView subTitleView;
    /**
     * Packs the three values under "user_id", "msg_id" and "user_type", the same keys that
     * onCreate reads back.
     */
    public static Intent createIntent(Context context, String json, int msgKey, int userType) {
        Intent intent = new Intent(context, ImageSlider.class);
        intent.putExtra("user_id", json);
        intent.putExtra("msg_id", msgKey);
        intent.putExtra("user_type", userType);
        return intent;
    }


    private void onBackClicked(View view) {
        finish();
    }

    private void showPage(int position) {
        pager.setCurrentItem(position, false);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_slide);
         pager = findViewById(R.id.pager);
        // Animates the layout changes the container goes through on the next frame, such as the
        // pager and the empty view changing visibility.
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.container));
        TextView titleView = findViewById(R.id.action_bar_title);
        subTitleView = findViewById(R.id.action_bar_sub_title);
        subTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
        messageInfoView = findViewById(R.id.txtmsgInfo);
        ImageView backButon = findViewById(R.id.toolbar_back);
        backButon.setOnClickListener(view -> onBackClicked(view));
        setTitle("");
        FrameLayout emptyLayout = findViewById(R.id.empty_layout);
        titleView.setText(R.string.shared_media);
        String userId = getIntent().getExtras().getString("user_id");
        int msgkey = getIntent().getExtras().getInt("msg_id");
        int userType =getIntent().getExtras().getInt("user_type");
        // The pager stays hidden until showPage runs, so whatever page it lays out first is not
        // seen before the jump to the requested one.
        pager.setVisibility(View.INVISIBLE);

        SliderAdapter adapter = new SliderAdapter(this, pager, userId, msgkey, this, (position, message, totalcount, fileName) -> {
            subTitleView.setVisibility(View.VISIBLE);
            // Position is zero-based, so index 2 of 10 items reads "3 of 10".
            subTitleView.setText(position + 1 + " of " + totalcount);
            messageInfoView.setText(fileName+", "+message.getMsgDate() + " " + message.getMsgTime());
            titleView.setText(fileName+", "+message.getMsgDate() + " " + message.getMsgTime());
        },userType);
        pager.setAdapter(adapter);
        // The empty layout shows only when the adapter reports zero items.
        emptyLayout.setVisibility(pager.getAdapter() != null && pager.getAdapter().getCount() <= 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPositionChanged(final int position) {
        // Waits 300 ms on the pager's queue, then jumps without scroll animation and makes the
        // pager visible.
        pager.postDelayed(() -> showPage(position), 300);


    }
}
