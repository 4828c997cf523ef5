/*
 * Shows a dialog where the signed-in user picks the genders and relationship kinds (friend, fun,
 * serious) they are looking for, then saves them to the server. displayData decodes the user's
 * stored service type, dating type and sex into checkbox states. On save, updateUserAccount
 * encodes the checkboxes back into those three integers, and updateDataOnServer sends them on a
 * worker thread along with the user's current weight and height. The result travels as a Message
 * through SafeHandler on the main looper to handleMessageOnUi, which re-enables the button and, on
 * success, shows an alert, broadcasts an update event and dismisses the dialog.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DatingEditDialogFragment extends DialogFragment {

    /**
     * The only arg1 value handleMessageOnUi acts on. Any other value only restores the button and
     * the progress bar.
     */
    private static final int MSG_TYPE_DATA_UPDATED = 1;

    private Manager manager;
    private User selectedUser;

    private TextView dating_button;
    private ProgressBar progressBarWait;

    private CheckBox dating_checkbox_gender_w;
    private CheckBox dating_checkbox_gender_m;
    private CheckBox dating_checkbox_dating_friend;
    private CheckBox dating_checkbox_dating_serious;
    private CheckBox dating_checkbox_dating_fun;

    private SafeHandler handler;

    /**
     * Holds the fragment weakly so that a queued result does not keep a closed dialog alive.
     */
    public static final class SafeHandler extends Handler {
        private final WeakReference<DatingEditDialogFragment> weakRef;

        public SafeHandler(DatingEditDialogFragment ref) {
            // The main looper makes handleMessage run on the UI thread even though the worker
            // thread posts to it.
            super(Looper.getMainLooper());
            this.weakRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            DatingEditDialogFragment ref = this.weakRef.get();
            // Forwards only while the fragment is added and not being removed, so the views are
            // still bound.
            if(ref != null && ref.isAdded() && !ref.isRemoving()) {
                ref.handleMessageOnUi(msg);
            }
        }
    }

    public DatingEditDialogFragment() {
    }

    /**
     * Instanciate
     *
     * @return the dialogFragement
     */
    public static DatingEditDialogFragment newInstance() {
        return new DatingEditDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager provides the user, the men-only flag and the server update call.
        this.manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
            //
        }

        // Views are bound before displayData sets the checkboxes, and the handler is created
        // before any click can post a result.
        View view = inflater.inflate(R.layout.dialog_fragment_dating_edit, container);

        // Current user
        this.selectedUser = this.manager.getUser();

        // Views
        this.initComponents(view);

        // handler
        this.handler = new SafeHandler(this);

        // onclick listener
        this.onClickListener();

        // Display initial data
        this.displayData();

        return view;
    }

    /**
     * initComponents
     */
    private void initComponents(View view) {
        LinearLayout linear_gender = view.findViewById(R.id.dating_linear_gender);
        TextView title_text = view.findViewById(R.id.dating_text_title);
        TextView gender_text = view.findViewById(R.id.dating_text_gender);
        TextView dating_text = view.findViewById(R.id.dating_text_dating);
        this.dating_checkbox_gender_m = view.findViewById(R.id.dating_checkbox_gender_m);
        this.dating_checkbox_gender_w = view.findViewById(R.id.dating_checkbox_gender_w);
        this.dating_checkbox_dating_friend = view.findViewById(R.id.dating_checkbox_dating_friend);
        this.dating_checkbox_dating_fun = view.findViewById(R.id.dating_checkbox_dating_fun);
        this.dating_checkbox_dating_serious = view.findViewById(R.id.dating_checkbox_dating_serious);
        this.dating_button = view.findViewById(R.id.dating_button);
        this.progressBarWait = view.findViewById(R.id.progressBarWait);

        this.dating_button.setText(HtmlCompat.fromHtml(ChatApplication.getInstance().getString(R.string.validate), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Typeface
        List<TextView> lst = Arrays.asList(title_text, gender_text, dating_text, this.dating_checkbox_gender_m,
                this.dating_checkbox_gender_w, this.dating_checkbox_dating_friend,
                this.dating_checkbox_dating_fun, this.dating_checkbox_dating_serious,
                this.dating_button);
        ViewUtils.updateTypeFace(new ArrayList<>(lst));

        // In a men-only app, the gender row is hidden and updateUserAccount always sends gender 1.
        if (this.manager.isAppOnlyForMan()) {
            linear_gender.setVisibility(View.GONE);
        }
    }

    /**
     * displayData
     */
    private void displayData() {
        // Nothing is pre-checked, not even the gender boxes, when the service type is null or 0.
        if(this.selectedUser != null && this.selectedUser.getServiceType() != null && this.selectedUser.getServiceType() > 0) {
            int serviceType = this.selectedUser.getServiceType();

            // Service type codes: 1 is friendship, 2 is dating, and 3 is both.
            if (serviceType == 1 || serviceType == 3) {
                this.dating_checkbox_dating_friend.setChecked(true);
            }
            if (serviceType == 2 || serviceType == 3) {
                // Dating type codes: 1 is fun, 2 is serious, and 3 is both. Any other value leaves
                // both boxes unchecked.
                if (this.selectedUser.getDatingInformations() != null && this.selectedUser.getDatingInformations().getType() != null) {
                    // Define current
                    if (Objects.equals(this.selectedUser.getDatingInformations().getType(), 2)) {
                        this.dating_checkbox_dating_serious.setChecked(true);
                    } else if (Objects.equals(this.selectedUser.getDatingInformations().getType(), 1)) {
                        this.dating_checkbox_dating_fun.setChecked(true);
                    } else if (Objects.equals(this.selectedUser.getDatingInformations().getType(), 3)) {
                        this.dating_checkbox_dating_fun.setChecked(true);
                        this.dating_checkbox_dating_serious.setChecked(true);
                    }
                }
            }
            if (this.selectedUser.getDatingInformations() != null && this.selectedUser.getDatingInformations().getSex() != null) {
                // Sex codes: 1 checks men, 2 checks women, and 3 checks both.
                int gender = this.selectedUser.getDatingInformations().getSex();
                if (gender == 1) {
                    this.dating_checkbox_gender_m.setChecked(true);
                } else if (gender == 2) {
                    this.dating_checkbox_gender_w.setChecked(true);
                } else if (gender == 3) {
                    this.dating_checkbox_gender_w.setChecked(true);
                    this.dating_checkbox_gender_m.setChecked(true);
                }
            }
        }
    }

    /**
     * onClickListener
     */
    private void onClickListener() {
        this.dating_button.setOnClickListener(v -> DatingEditDialogFragment.this.updateUserAccount());
    }

    /**
     * Update userAccount
     */
    private void updateUserAccount() {
        // Désactiver le bouton
        this.dating_button.setEnabled(false);
        // Disabled until handleMessageOnUi runs after the server reply.
        ViewUtils.activeProgressBar(progressBarWait, true);

        // Récupération Gender
        int genderUser;
        // Gender encoding: women only gives 2, men only gives 1, and both or neither gives 3.
        if (this.manager.isAppOnlyForMan()) {
            genderUser = 1;
        } else if (this.dating_checkbox_gender_w.isChecked()) {
            if (!this.dating_checkbox_gender_m.isChecked()) {
                genderUser = 2;
            } else {
                genderUser = 3;
            }
        } else if (this.dating_checkbox_gender_m.isChecked()) {
            genderUser = 1;
        } else {
            genderUser = 3;
        }

        // Récupération Service Type
        int serviceType;

        // Service type encoding: friend plus fun or serious gives 3, fun or serious alone gives 2,
        // friend alone gives 1, and nothing checked gives 0.
        if(this.dating_checkbox_dating_friend.isChecked() && (this.dating_checkbox_dating_fun.isChecked() || this.dating_checkbox_dating_serious.isChecked())) {
            serviceType = 3;
        }
        else if(this.dating_checkbox_dating_fun.isChecked() || this.dating_checkbox_dating_serious.isChecked()) {
            serviceType = 2;
        }
        else if(this.dating_checkbox_dating_friend.isChecked()) {
            serviceType = 1;
        }
        else {
            serviceType = 0;
        }

        // Récupération dating type
        int datingType;

        // Dating type is set only when dating is part of the service. Fun plus serious gives 3,
        // fun alone gives 1, serious alone gives 2, and otherwise it is 0.
        if (serviceType == 2 || serviceType == 3) {
            if(this.dating_checkbox_dating_fun.isChecked() || this.dating_checkbox_dating_serious.isChecked()) {
                if(this.dating_checkbox_dating_fun.isChecked() && this.dating_checkbox_dating_serious.isChecked()) {
                    datingType = 3;
                }
                else {
                    datingType = this.dating_checkbox_dating_fun.isChecked() ? 1 : 2;
                }

            } else {
                datingType = 0;
            }
        } else {
            datingType = 0;
        }

        // Update user account
        this.updateDataOnServer(serviceType, datingType, genderUser);
    }

    /**
     * updateDataOnServer
     *
     * @param serviceType
     * @param datingType
     * @param sex
     */
    private void updateDataOnServer(final int serviceType, final int datingType, final int sex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Weight and height are resent unchanged, or as 0 when missing. A null
                    // selectedUser throws here and ends up in the catch below.
                    int weight = selectedUser.getWeight() != null ? selectedUser.getWeight() : 0;
                    int height = selectedUser.getHeight() != null ? selectedUser.getHeight() : 0;

                    // Lancement de la requête
                    int responseCode = manager.updatePersonalInformationsProfile(serviceType, datingType, sex, weight, height);

                    switch (responseCode) {
                        case 1001:
                        case 3001:
                            // Reconnects without a picture loader. No message is sent here,
                            // because the common message below restores the button.
                            manager.reconnectUser(getActivity(), null);
                            break;
                        default:
                    }

                    // Analytics properties and the action counter update only on success while
                    // attached. This requires the host activity to be a MenuActivity.
                    if (responseCode == 0) {
                        if (getActivity() != null) {
                            AnalyticsUtils.updateUserAccountProperty(((MenuActivity) getActivity()).getFirebaseAnalytics(), manager.getUser(), "user_dating_gender");
                            AnalyticsUtils.updateUserAccountProperty(((MenuActivity) getActivity()).getFirebaseAnalytics(), manager.getUser(), "user_dating_type");
                            ((MenuActivity) getActivity()).incrCounterAction();
                        }
                    }

                    // Pop message OK on code 0 only; any other code only re-enables the button.
                    Message msg = new Message();
                    msg.arg1 = responseCode == 0 ? DatingEditDialogFragment.MSG_TYPE_DATA_UPDATED : 0;
                    sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception, a plain message still reaches the UI to re-enable the
                    // button.
                    sendMessage(new Message());
                }
            }
        }).start();
    }

    /**
     * handleMessageOnUi
     *
     * @param msg
     */
    public void handleMessageOnUi(final Message msg) {

        // Active le bouton
        this.dating_button.setEnabled(true);
        // Runs for every message, so the button and progress bar recover on failure too.
        ViewUtils.activeProgressBar(progressBarWait, false);

        switch (msg.arg1) {
            case MSG_TYPE_DATA_UPDATED:
                // Success shows a fixed profile-updated text rather than text carried in the
                // message.
                String messageUpdated = ChatApplication.getInstance().getString(R.string.settings_profile_updated);
                ViewUtils.customPositiveAlert(getActivity(), messageUpdated);

                // Broadcast
                Intent intent = new Intent("com.m123.chat.android.library.UpdateUserDatingInfoEvent");
                // The broadcast carries no extras and is skipped when the fragment is detached.
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent);
                }

                // Dismiss fragment
                try {
                    // Any exception from dismiss is ignored.
                    dismiss();
                } catch (Exception e) {
                    // Nothing
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {

        if(this.handler != null) {
            // Drops pending results before the views are set to null below.
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.dating_checkbox_gender_w != null) {
            this.dating_checkbox_gender_w.setOnCheckedChangeListener(null);
        }

        if (this.dating_checkbox_gender_m != null) {
            this.dating_checkbox_gender_m.setOnCheckedChangeListener(null);
        }

        if (this.dating_checkbox_dating_friend != null) {
            this.dating_checkbox_dating_friend.setOnCheckedChangeListener(null);
        }
        if (this.dating_checkbox_dating_serious != null) {
            this.dating_checkbox_dating_serious.setOnCheckedChangeListener(null);
        }
        if (this.dating_checkbox_dating_fun != null) {
            this.dating_checkbox_dating_fun.setOnCheckedChangeListener(null);
        }
        if (this.dating_button != null) {
            this.dating_button.setOnClickListener(null);
        }

        // Views are released after their listeners are cleared, and SafeHandler's isAdded check
        // guards any later message.
        this.dating_checkbox_gender_w = null;
        this.dating_checkbox_gender_m = null;
        this.dating_checkbox_dating_friend = null;
        this.dating_checkbox_dating_serious = null;
        this.dating_checkbox_dating_fun = null;
        this.dating_button = null;
        this.progressBarWait = null;
        super.onDestroyView();
    }

    /**
     * sendMessage
     *
     * @param msg
     */
    public void sendMessage(Message msg) {
        // Can be called from the worker thread. If the handler has not been created yet, the
        // message is dropped.
        if(this.handler != null) {
            this.handler.sendMessage(msg);
        }
    }
}
