/*
 * Lets the user edit height and weight with two seek bars and saves them on a background thread,
 * along with the user's existing service type, search type and sex. onCreateView reads the current
 * user from the manager, binds the views, installs listeners, sets the bar maximums and then shows
 * the stored values, in that order. The seek-bar listeners convert progress into height and weight
 * values and keep them in two fields that the update thread reads when the button is pressed. The
 * worker posts a message that SafeHandler delivers on the main thread. Only a result code of 0
 * makes the dialog show a confirmation, broadcast UpdateUserShapeInfoEvent and close.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.activity.HtmlText;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog used to change shape information of the user.
 */
public class ShapeEditDialogFragment extends DialogFragment {

    /**
     * Set in arg1 only when the result code is 0; every other outcome posts arg1 = 0.
     */
    private static final int MSG_TYPE_DATA_UPDATED = 3;

    /**
     * Read from the manager in onCreateView and used by both displayData and the update thread.
     */
    private User selectedUser;
    private TextView SA_text_size_val;
    private TextView SA_text_weight_val;
    private TextView SA_button;
    private SeekBar SA_seekbar_size;
    private SeekBar SA_seekbar_weight;
    private ProgressBar SA_progressbar;

    private SafeHandler handler;

    private Manager manager;

    /**
     * Each height bar step is worth 2: progress p maps to 140 + 2p, so the maximum progress of 80
     * reaches 300.
     */
    private static final int SEEKBAR_HEIGHT_STEP = 2;
    private static final int SEEKBAR_WEIGHT_STEP = 1;

    /**
     * These are the values sent to the server. They are written on the main thread by displayData
     * and the listeners and read by the update thread, and they stay at 0 unless one of those sets
     * them.
     */
    private int seekBarHeightValue;
    private int seekBarWeightValue;

    public static final class SafeHandler extends Handler {
        private final WeakReference<ShapeEditDialogFragment> weakRef;

        private SafeHandler(ShapeEditDialogFragment dialogFrag) {
            super(Looper.getMainLooper());
            weakRef = new WeakReference<>(dialogFrag);
        }

        @Override
        public void handleMessage(Message msg) {
            ShapeEditDialogFragment f = weakRef.get();
            if (f == null || !f.isAdded() || f.isRemoving()) {
                return;
            }
            f.handleMessageOnUi(msg);
        }
    }

    /**
     * Display the shape characteristics of the user
     */
    private void displayData() {
        if (selectedUser != null) {
            if (selectedUser.getHeight() != null && selectedUser.getHeight() > 0) {
                // A stored height maps back to progress with integer division: a stored 175 gives
                // (175 - 140) / 2 = 17.
                int seekBarSize = ((selectedUser.getHeight() - 140) / SEEKBAR_HEIGHT_STEP);
                // The size listener is already installed, so this call sets seekBarHeightValue to
                // 140 + 2 * 17 = 174; the next line puts back the exact stored 175.
                SA_seekbar_size.setProgress(seekBarSize);
                // The stored height is kept as it is until the user moves the bar.
                seekBarHeightValue = selectedUser.getHeight();
                String heightTextToDisplay = getString(R.string.editPersonalDataHeightM, selectedUser.getHeight());
                SA_text_size_val.setText(heightTextToDisplay);
            }

            if (selectedUser.getWeight() != null && selectedUser.getWeight() > 0) {
                // Weight maps one to one: a stored 70 gives progress 30, and the listener's 30 +
                // 40 restores 70 exactly.
                int seekBarWeight = selectedUser.getWeight() - 40;
                SA_seekbar_weight.setProgress(seekBarWeight);
                seekBarWeightValue = selectedUser.getWeight();
                String weightTextToDisplay = getString(R.string.editPersonalDataWeightKg, selectedUser.getWeight());
                SA_text_weight_val.setText(weightTextToDisplay);
            }
        }
    }

    private void initComponents(View view) {
        // Get view references
        TextView SA_text_title = view.findViewById(R.id.SA_text_title);
        TextView SA_text_size = view.findViewById(R.id.SA_text_size);
        TextView SA_text_weight = view.findViewById(R.id.SA_text_weight);

        SA_text_size_val = view.findViewById(R.id.SA_text_size_val);
        SA_text_weight_val = view.findViewById(R.id.SA_text_weight_val);

        SA_seekbar_size = view.findViewById(R.id.SA_seekbar_size);
        SA_seekbar_weight = view.findViewById(R.id.SA_seekbar_weight);

        SA_button = view.findViewById(R.id.SA_button);
        SA_progressbar = view.findViewById(R.id.SA_progressbar);

        List<TextView> listTextView = Arrays.asList(SA_text_title, SA_text_size, SA_text_weight,
                SA_text_size_val, SA_text_weight_val, SA_button);
        ViewUtils.updateTypeFace(new ArrayList<>(listTextView));

        // The button text comes from an HTML string resource and is set after the typeface pass.
        HtmlText.setText(ChatApplication.getInstance(), R.string.validate, HtmlCompat.FROM_HTML_MODE_LEGACY, SA_button);
    }

    private void loadSeekBarValues() {
        // Must run before displayData. With the default maximum of 100, a stored weight above 140
        // would be clamped, and a stored height above 340 would as well.
        SA_seekbar_weight.setMax(110);
        SA_seekbar_size.setMax(80);
    }

    public static ShapeEditDialogFragment newInstance() {
        return new ShapeEditDialogFragment();
    }

    private void onClickListener() {
        // A click starts the update and increments the host activity's action counter; the host
        // must be a MenuActivity for that cast.
        SA_button.setOnClickListener(v -> {
            updateUserAccount();
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).incrCounterAction();
            }
        });

        SA_seekbar_weight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The update thread reads this field. displayData sets it to the stored weight
                // after its setProgress call; from then on only this listener changes it.
                seekBarWeightValue = progress + 40;
                String weightTextToDisplay = getString(R.string.editPersonalDataWeightKg, seekBarWeightValue);
                SA_text_weight_val.setText(weightTextToDisplay);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the label is rewritten with the value onProgressChanged already
                // stored.
                String weightTextToDisplay = getString(R.string.editPersonalDataWeightKg, seekBarWeightValue);
                SA_text_weight_val.setText(weightTextToDisplay);
            }
        });

        // The theme used for the tint comes from the activity, so the weight bar is tinted only
        // while one is attached.
        if (getActivity() != null) {
            SA_seekbar_weight.getProgressDrawable().setColorFilter(ChatApplication.getInstance().getResources().getColor(R.color.background_button, getActivity().getTheme()), PorterDuff.Mode.SRC_IN);
        }

        SA_seekbar_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 20 gives 140 + 20 * 2 = 180.
                seekBarHeightValue = 140 + (progress * SEEKBAR_HEIGHT_STEP);
                SA_text_size_val.setText(ChatApplication.getInstance().getString(R.string.editPersonalDataHeightM, seekBarHeightValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String heightTextToDisplay = getString(R.string.editPersonalDataHeightM, seekBarHeightValue);
                SA_text_size_val.setText(heightTextToDisplay);
            }

        });

        SA_seekbar_size.getProgressDrawable().setColorFilter(ChatApplication.getInstance().getResources().getColor(R.color.background_button, getActivity().getTheme()), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Update user informations.
     */
    private void updateUserAccount() {
        // Disable the button to avoid user to send many times the action
        SA_button.setEnabled(false);
        // The button is disabled and progress shown before the thread starts; handleMessageOnUi
        // re-enables both for every result.
        ViewUtils.activeProgressBar(SA_progressbar, true);

        // Run the update on a background thread
        Thread updateUserThread = new Thread(() -> {
            //********* Update shape characteristic *************
            try {
                // A null service type, search type or sex, or missing dating information, is sent
                // as 0; only weight and height come from the bars.
                int serviceType = selectedUser.getServiceType() != null ? selectedUser.getServiceType() : 0;
                int typeSearch = 0;
                int sex = 0;
                DatingInformations datingInformations = selectedUser.getDatingInformations();
                if (datingInformations != null) {
                    typeSearch = datingInformations.getType() != null ? datingInformations.getType() : 0;
                    sex = datingInformations.getSex() != null ? datingInformations.getSex() : 0;
                }
                // The bar values are read here on the worker thread, at the moment the request is
                // built.
                int resultCode = manager.updatePersonalInformationsProfile(serviceType, typeSearch, sex, seekBarWeightValue, seekBarHeightValue);
                // These two result codes trigger a reconnect before the UI is notified. The
                // message is posted whatever the code, as an update on code 0 only.
                if (resultCode == 1001 || resultCode == 3001) {
                    // reconnectUser runs on this worker thread before the message is posted, so
                    // the UI stays locked until it returns.
                    manager.reconnectUser(getActivity(), null);
                }
                Message messageForUi = new Message();
                messageForUi.arg1 = resultCode == 0 ? MSG_TYPE_DATA_UPDATED : 0;
                sendMessage(messageForUi);

            } catch (Exception ignored) {
                // A new Message has arg1 0, so a failure re-enables the button and leaves the
                // dialog open.
                sendMessage(new Message());
            }
        });
        updateUserThread.start();
    }

    /**
     * Unlocks the button and hides the progress bar for every message before it checks for
     * success.
     */
    public void handleMessageOnUi(Message msg) {
        SA_button.setEnabled(true);
        ViewUtils.activeProgressBar(SA_progressbar, false);

        if (msg.arg1 == MSG_TYPE_DATA_UPDATED) {
            // Confirm the update to the user and broadcast it
            ViewUtils.customPositiveAlert(getActivity(), ChatApplication.getInstance().getString(R.string.settings_profile_updated));
            Intent intent = new Intent(
                    "com.m123.chat.android.library.UpdateUserShapeInfoEvent");
            Activity activity = getActivity();
            if (activity != null) {
                // The broadcast follows the confirmation alert and is sent only while an activity
                // is attached.
                activity.sendBroadcast(intent);
            }
            try {
                // Exceptions thrown by dismiss are ignored, since the alert and broadcast have
                // already happened.
                dismiss();
            } catch (Exception ex) {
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
        View view = inflater.inflate(R.layout.dialog_fragment_shape_edit, container);
        // Current user
        selectedUser = manager.getUser();
        // Get view references
        initComponents(view);
        // Created after initComponents, so any delivered message finds the button and progress bar
        // bound.
        handler = new SafeHandler(this);

        onClickListener();

        loadSeekBarValues();

        // Runs last because its setProgress calls fire the listeners installed above, and
        // displayData then overwrites their results with the exact stored values.
        displayData();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Pending results are discarded before the view fields are cleared, so none is handled
            // against a null view.
            handler.removeCallbacksAndMessages(null);
        }
        if (SA_seekbar_size != null) {
            SA_seekbar_size.setOnSeekBarChangeListener(null);
        }
        if (SA_seekbar_weight != null) {
            SA_seekbar_weight.setOnSeekBarChangeListener(null);
        }
        if (SA_button != null) {
            SA_button.setOnClickListener(null);
        }
        SA_text_size_val = null;
        SA_text_weight_val = null;
        SA_button = null;
        SA_seekbar_size = null;
        SA_seekbar_weight = null;
        SA_progressbar = null;

        super.onDestroyView();
    }

    /**
     * Called from the worker thread. The message is queued on the main looper, and nothing is sent
     * if onCreateView has not yet created the handler.
     */
    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
