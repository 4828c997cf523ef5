/*
 * Shows a confirmation dialog that deletes the current user's account on a background thread and
 * reports the result back through a main-thread handler. Pressing OK disables the button, shows a
 * progress bar and starts a worker thread that calls the manager's deleteProfile. The worker posts
 * a message whose arg1 marks a delete result and whose arg2 carries the result code. SafeHandler
 * passes that message to handleMessageOnUi only while the fragment is still added and not being
 * removed. On code 0 the dialog broadcasts a DeleteProfileEvent intent and dismisses itself; any
 * other code only restores the button and hides the progress bar.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.activity.HtmlText;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog used to delete user account.
 */
public class DeleteProfileDialogFragment extends DialogFragment {

    /**
     * Tag stored in Message.arg1 so handleMessageOnUi can recognise a delete result; the message's
     * what field plays no part in this.
     */
    private static final int MSG_TYPE_DELETE_PROFILE = 1;

    private ProgressBar progressBarWait;
    private TextView buttonOk;
    /**
     * Created in onCreateView; before that, sendMessage drops messages without sending them.
     */
    private SafeHandler handler;

    /**
     * Fetched from the application in onCreate, before the worker thread can read it.
     */
    private Manager manager;

    /**
     * Delivers worker results on the main looper while holding the fragment only weakly, so a
     * queued message does not keep a closed dialog reachable; a message that arrives once the
     * fragment is detached or being removed is dropped.
     */
    public static final class SafeHandler extends Handler {
        private final WeakReference<DeleteProfileDialogFragment> weakRef;

        private SafeHandler(DeleteProfileDialogFragment dialogFrag) {
            super(Looper.getMainLooper());
            weakRef = new WeakReference<>(dialogFrag);
        }

        @Override
        public void handleMessage(Message msg) {
            DeleteProfileDialogFragment f = weakRef.get();
            if (f == null || !f.isAdded() || f.isRemoving()) {
                return;
            }
            f.handleMessageOnUi(msg);
        }
    }

    /**
     * The button is locked and progress shown before the thread starts, so a second tap cannot
     * launch a parallel request; handleMessageOnUi undoes both whatever the result.
     */
    private void deleteProfile() {
        buttonOk.setEnabled(false);
        ViewUtils.activeProgressBar(progressBarWait, true);

        Thread deleteProfileThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A result of 0 counts as success and is the only case logged to analytics.
                    // The UI message below is posted for every result code, carried in arg2.
                    int result = DeleteProfileDialogFragment.this.manager.deleteProfile();

                    // Log the deletion when it succeeded
                    if (result == 0) {
                        // The host activity must be a MenuActivity. Any exception in this block,
                        // including a failed cast, posts the message as a failure.
                        if (getActivity() != null) {
                            ((MenuActivity) getActivity()).getFirebaseAnalytics().logEvent("settings_account_delete", null);
                        }
                    }

                    // Notify the UI thread that the request is over
                    Message messageForUi = new Message();
                    messageForUi.arg1 = MSG_TYPE_DELETE_PROFILE;
                    messageForUi.arg2 = result;
                    sendMessage(messageForUi);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one thrown by the manager call, is reported as a
                    // delete message carrying Manager.CODE_HTTP_FAILURE in arg2, so the UI is
                    // still unlocked.
                    sendMessage(Message.obtain(null, 0, MSG_TYPE_DELETE_PROFILE, Manager.CODE_HTTP_FAILURE));
                }
            }
        });
        deleteProfileThread.start();
    }

    private void initComponents(View view) {
        // Get view references
        TextView textViewDeleteProfile = view.findViewById(R.id.textViewDeleteProfile);
        buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setText(HtmlCompat.fromHtml(ChatApplication.getInstance().getString(R.string.buttonDeleteProfile), HtmlCompat.FROM_HTML_MODE_LEGACY));
        HtmlText.setText(ChatApplication.getInstance(), R.string.textViewDeleteProfile, HtmlCompat.FROM_HTML_MODE_LEGACY, textViewDeleteProfile);
        progressBarWait = view.findViewById(R.id.progressBarWait);

        // The views are copied into an ArrayList for updateTypeFace; clearing that copy afterwards
        // leaves the views themselves untouched.
        List<TextView> listTextView = Arrays.asList(textViewDeleteProfile, buttonOk);
        ArrayList<TextView> textViews = new ArrayList<>(listTextView);
        ViewUtils.updateTypeFace(textViews);
        textViews.clear();
    }

    public static DeleteProfileDialogFragment newInstance() {
        return new DeleteProfileDialogFragment();
    }

    private void onClickListener() {
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeleteProfileDialogFragment.this.deleteProfile();
            }
        });
    }

    /**
     * Runs on the main thread through SafeHandler. The button and progress bar are restored before
     * the result check, so a failed delete leaves the dialog open and ready for another attempt.
     */
    public void handleMessageOnUi(Message msg) {
        if (msg.arg1 == MSG_TYPE_DELETE_PROFILE) {
            buttonOk.setEnabled(true);
            ViewUtils.activeProgressBar(progressBarWait, false);
            if (msg.arg2 != 0) {
                return;
            }
            // Broadcast that the profile was deleted
            Intent intent = new Intent(
                    "com.m123.chat.android.library.DeleteProfileEvent");
            Activity activity = getActivity();
            if (activity != null) {
                // The broadcast is sent before dismiss, and only while the fragment still has an
                // activity.
                activity.sendBroadcast(intent);
            }
            try {
                // Exceptions thrown by dismiss are ignored; the broadcast has already gone out at
                // this point.
                dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get manager instance
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Remove the dialog title bar
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
        }

        // Inflate view
        View view = inflater.inflate(R.layout.dialog_fragment_delete_profile, container);
        // Get view references
        initComponents(view);
        // The handler is created after initComponents, so a delivered message finds buttonOk and
        // progressBarWait already bound.
        handler = new SafeHandler(this);
        onClickListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Pending result messages are discarded so none of them is handled once the view
            // references below are cleared.
            handler.removeCallbacksAndMessages(null);
        }
        if (buttonOk != null) {
            buttonOk.setOnClickListener(null);
        }

        buttonOk = null;
        progressBarWait = null;
        super.onDestroyView();
    }

    /**
     * Called from the worker thread; the message is queued on the main looper.
     */
    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
