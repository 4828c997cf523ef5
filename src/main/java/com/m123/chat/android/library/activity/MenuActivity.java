/*
 * Builds the profile screen. onCreate wires four buttons to the profile dialogs and registers one
 * receiver for the dialogs' broadcasts. It then shows the Manager's user or, when there is none,
 * signs in on a worker thread first. The profile text is always rebuilt from the shared Manager's
 * user, so every path into displayProfile needs a signed-in user. A delete broadcast closes the
 * screen only once the Manager has dropped its user.
 */
package com.m123.chat.android.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.CommentEditDialogFragment;
import com.m123.chat.android.library.fragment.dialog.DatingEditDialogFragment;
import com.m123.chat.android.library.fragment.dialog.DeleteProfileDialogFragment;
import com.m123.chat.android.library.fragment.dialog.ShapeEditDialogFragment;
import com.m123.chat.android.library.view.PictureLoader;

/**
 * The launcher: signs in when the Manager holds no user, shows the profile and opens the four
 * profile dialogs, whose broadcasts refresh the profile or, after a delete, close the menu.
 */
public class MenuActivity extends FragmentActivity {

    /**
     * These are the actions the receiver listens for. Each must match the action its dialog
     * broadcasts, or that update never reaches this screen.
     */
    private static final String EVENT_COMMENT = "com.m123.chat.android.library.UpdateUserCommentInfoEvent";
    private static final String EVENT_DATING = "com.m123.chat.android.library.UpdateUserDatingInfoEvent";
    private static final String EVENT_SHAPE = "com.m123.chat.android.library.UpdateUserShapeInfoEvent";
    private static final String EVENT_DELETE = "com.m123.chat.android.library.DeleteProfileEvent";

    private Manager manager;
    private FirebaseAnalytics firebaseAnalytics;
    private TextView profileText;
    private int counterAction;

    /**
     * Comment updates carry the new text in the NEW_USER_COMMENT extra. Dating and shape updates
     * carry none, so the profile is rebuilt from the comment the Manager's user holds.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Manager.deleteProfile clears the user only when the server answered 0, so a delete
            // event after a failed request leaves the screen open.
            if (EVENT_DELETE.equals(intent.getAction())) {
                if (manager.getUser() == null) {
                    finish();
                }
            } else if (EVENT_COMMENT.equals(intent.getAction())) {
                displayProfile(intent.getStringExtra("NEW_USER_COMMENT"));
            } else if (manager.getUser() != null) {
                displayProfile(manager.getUser().getComment());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        manager = ChatApplication.getInstance().getManager();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        profileText = findViewById(R.id.menu_profile);

        findViewById(R.id.menu_button_comment).setOnClickListener(v -> CommentEditDialogFragment.newInstance().show(getSupportFragmentManager(), "comment"));
        findViewById(R.id.menu_button_dating).setOnClickListener(v -> DatingEditDialogFragment.newInstance().show(getSupportFragmentManager(), "dating"));
        findViewById(R.id.menu_button_shape).setOnClickListener(v -> ShapeEditDialogFragment.newInstance().show(getSupportFragmentManager(), "shape"));
        findViewById(R.id.menu_button_delete).setOnClickListener(v -> DeleteProfileDialogFragment.newInstance().show(getSupportFragmentManager(), "delete"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_COMMENT);
        filter.addAction(EVENT_DATING);
        filter.addAction(EVENT_SHAPE);
        filter.addAction(EVENT_DELETE);
        // The receiver is registered before the sign-in starts, so no broadcast is missed.
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        if (manager.getUser() == null) {
            // reconnectUser does network I/O, which Android refuses on the main thread, and the
            // view is then updated back on the UI thread. If the sign-in fails, the user stays
            // null and the profile stays empty.
            new Thread(() -> {
                manager.reconnectUser(this, PictureLoader.getInstance(this));
                runOnUiThread(() -> {
                    if (manager.getUser() != null) {
                        displayProfile(manager.getUser().getComment());
                    }
                });
            }).start();
        } else {
            displayProfile(manager.getUser().getComment());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; without it, the receiver and this activity
        // would stay referenced after destruction.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Fills profile_summary with the given comment and the user's service type, dating type, sex,
     * height and weight. For 3, 1, 1, 176 and 70 the text holds "service 3, type 1, sex 1", "176
     * cm" and "70 kg".
     */
    private void displayProfile(String comment) {
        User user = manager.getUser();
        profileText.setText(getString(R.string.profile_summary, comment,
                user.getServiceType(), user.getDatingInformations().getType(), user.getDatingInformations().getSex(),
                getString(R.string.editPersonalDataHeightM, user.getHeight()),
                getString(R.string.editPersonalDataWeightKg, user.getWeight())));
    }

    /** Counts the user's actions. */
    public void incrCounterAction() {
        counterAction++;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }
}
