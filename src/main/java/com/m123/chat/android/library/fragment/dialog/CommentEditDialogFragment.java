/*
 * Shows a dialog where the signed-in user edits or clears their profile comment and saves the
 * change to the server on a worker thread. The button calls updateUserAccount, which either closes
 * the dialog when nothing changed or starts deleteComment or updateComment. Each of those disables
 * the button, shows the progress bar and posts a Message through sendMessage to SafeHandler on the
 * main looper. handleMessageOnUi then re-enables the button and, depending on arg1, either shows
 * an alert, broadcasts the new comment and dismisses, or shows errorComment inline. The handler,
 * selectedUser and views are set in onCreateView, so every click path relies on that having run
 * first.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentEditDialogFragment extends DialogFragment {

    /**
     * Values of Message.arg1 read by handleMessageOnUi. A Message whose arg1 is left at 0 matches
     * neither value, so it only restores the button and the progress bar.
     */
    private static final int MSG_TYPE_TOAST = 1;
    private static final int MSG_TYPE_ERROR = 2;

    /**
     * Obtained in onCreate and passed to reconnectUser when the server answers 1001 or 3001.
     */
    private PictureLoader pictureLoader = null;

    private TextView Comment_button;
    private EditText Comment_edit;
    private TextView Comment_text_error;
    private ProgressBar Comment_progressbar;

    private Manager manager;
    private User selectedUser;

    /**
     * The comment loaded in displayData. updateUserAccount compares the edited text against it to
     * choose between deleting, updating or just closing.
     */
    private String currentComment;

    // ERROR
    private String errorComment;

    /**
     * Created in onCreateView. sendMessage drops messages while it is still null, and
     * onDestroyView empties its queue so no late result reaches the released views.
     */
    private SafeHandler handler;

    public CommentEditDialogFragment() {
    }

    /**
     * Instanciate
     *
     * @return the dialogFragement
     */
    public static CommentEditDialogFragment newInstance() {
        return new CommentEditDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager supplies the current user and performs every server call made by this
        // dialog.
        this.manager = ChatApplication.getInstance().getManager();
        this.pictureLoader = PictureLoader.getInstance(ChatApplication.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the dialog title. The window feature has to be requested before the dialog content
        // is set, so this runs before inflation, and a null pointer from the dialog or window is
        // ignored.
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch(NullPointerException e) {
            //NOP
        }

        // The later steps depend on their order. Views must be bound before displayData fills
        // Comment_edit, and the handler must exist before a click can post a result.
        View view = inflater.inflate(R.layout.dialog_fragment_comment_edit, container);

        // Current user
        this.selectedUser = this.manager.getUser();

        // Views
        this.initComponents(view);

        // handler
        this.handler = new SafeHandler(this);

        // onclick listener
        this.onClickListener();

        // diplay data
        this.displayData();

        return view;
    }

    /**
     * initComponents
     */
    private void initComponents(View view) {
        TextView title_text = view.findViewById(R.id.Comment_text_title);
        TextView comment_text = view.findViewById(R.id.Comment_text_comment);
        TextView comment_unauthorized = view.findViewById(R.id.Comment_tip_unauthorized);
        this.Comment_text_error = view.findViewById(R.id.Comment_text_error);
        this.Comment_edit = view.findViewById(R.id.Comment_edit);
        this.Comment_button = view.findViewById(R.id.Comment_button);
        this.Comment_progressbar = view.findViewById(R.id.Comment_progressbar);

        // The unauthorized-content tip comes from a string resource containing HTML markup,
        // rendered in legacy mode.
        comment_unauthorized.setText(HtmlCompat.fromHtml(ChatApplication.getInstance().getString(R.string.settings_profile_edit_tip_unauthorized), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Typeface
        List<TextView> lst = Arrays.asList(title_text, comment_text, comment_unauthorized, this.Comment_edit, this.Comment_button, this.Comment_text_error);
        // Applies the app typeface to every text view in the dialog, including the edit field and
        // the button.
        ViewUtils.updateTypeFace(new ArrayList<TextView>(lst));

        this.Comment_button.setText(HtmlCompat.fromHtml(ChatApplication.getInstance().getString(R.string.validate), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * displayData
     */
    private void displayData() {
        // With no user, currentComment stays null and the field stays empty, so saving with an
        // empty field just closes the dialog.
        if(this.selectedUser != null) {

            this.currentComment = this.selectedUser.getComment();

            // An empty stored comment shows the tip as a hint instead of text, which leaves the
            // field itself empty.
            if(!TextUtils.isEmpty(this.currentComment)) {
                this.Comment_edit.setText(currentComment);
            }
            else {
                this.Comment_edit.setHint(ChatApplication.getInstance().getString(R.string.settings_profile_edit_tip));
            }
        }
    }

    /**
     * onClickListener
     */
    private void onClickListener() {
        this.Comment_button.setOnClickListener(v -> CommentEditDialogFragment.this.updateUserAccount());
    }

    /**
     * Update userAccount
     */
    private void updateUserAccount() {
        // Clears the previous attempt's error so a stale message is not shown again.
        this.resetDisplayError();

        KeyboardUtils.close(Comment_edit);

        // Empty input with an existing comment triggers a delete. For example, erasing "hello"
        // calls deleteComment, while an empty field with no stored comment only closes the dialog.
        if(this.Comment_edit.getText() == null || TextUtils.isEmpty(this.Comment_edit.getText().toString())) {
            if(!TextUtils.isEmpty(this.currentComment)) {
                this.deleteComment();
            }
            else {
                try {
                    // Any exception from dismiss is ignored.
                    dismiss();
                } catch (Exception e) {
                    // Nothing
                }
            }
        }
        else {
            String comment = this.Comment_edit.getText().toString();
            String placeHolder = ChatApplication.getInstance().getString(R.string.settings_profile_edit_tip);

            // Text is sent only if it differs from the loaded comment and from the tip text.
            // Saving the unchanged comment just closes the dialog.
            if(!comment.equals(this.currentComment) && !comment.equals(placeHolder)) {
                this.updateComment();
            }
            else {
                try {
                    dismiss();
                } catch (Exception e) {
                    // Nothing
                }
            }
        }
    }

    /**
     * Mise à jour du commentaire
     */
    private void updateComment(){
        // Désactiver le bouton
        this.Comment_button.setEnabled(false);
        // The button stays disabled until handleMessageOnUi runs, so a second request cannot start
        // while one is in flight.
        ViewUtils.activeProgressBar(Comment_progressbar, true);

        new Thread(() -> {
            try {
                // The network call runs on this worker thread with the field's current text.
                int responseCode = CommentEditDialogFragment.this.manager.updateDescriptionProfile(CommentEditDialogFragment.this.Comment_edit.getText().toString());

                // Only case 0 assigns a non-empty value here, so only a successful update produces
                // a TOAST message.
                String messageCustomSuccess = "";

                // Codes 1001 and 3001 call reconnectUser and send a plain message, which only
                // re-enables the button. 2017 sets the invalid-comment error. 0 picks a success
                // text that depends on VIP status. Any other code sets the HTTP failure text.
                switch (responseCode) {
                    case 1001:
                        CommentEditDialogFragment.this.manager.reconnectUser(getActivity(), CommentEditDialogFragment.this.pictureLoader);
                        sendMessage(new Message());
                        break;
                    case 2017:
                        CommentEditDialogFragment.this.errorComment = CommentEditDialogFragment.this.getString(R.string.commentInvalid);
                        break;
                    case 3001:
                        CommentEditDialogFragment.this.manager.reconnectUser(getActivity(), CommentEditDialogFragment.this.pictureLoader);
                        sendMessage(new Message());
                        break;
                    case 0:
                        if(CommentEditDialogFragment.this.manager.isVIPUser(CommentEditDialogFragment.this.manager.getUser())) {
                            messageCustomSuccess = CommentEditDialogFragment.this.getString(R.string.descriptionValidateVIP);
                            if (CommentEditDialogFragment.this.getActivity() != null) {
                                ((MenuActivity) CommentEditDialogFragment.this.getActivity()).incrCounterAction();
                            }
                        }
                        else {
                            messageCustomSuccess = CommentEditDialogFragment.this.getString(R.string.descriptionValidate);
                        }
                        break;
                    default:
                        CommentEditDialogFragment.this.errorComment = CommentEditDialogFragment.this.getString(R.string.httpFailure);
                }

                if(!TextUtils.isEmpty(messageCustomSuccess)) {
                    Message msg = new Message();
                    msg.arg1 = CommentEditDialogFragment.MSG_TYPE_TOAST;
                    msg.obj = messageCustomSuccess;
                    sendMessage(msg);
                }

                // Notify user with error message
                if (!TextUtils.isEmpty(CommentEditDialogFragment.this.errorComment)) {
                    Message msg = new Message();
                    msg.arg1 = CommentEditDialogFragment.MSG_TYPE_ERROR;
                    msg.obj = messageCustomSuccess;
                    sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, a plain message still reaches the UI, which re-enables the
                // button and hides the progress bar.
                sendMessage(new Message());
            }
        }).start();
    }

    /**
     * Supprimer le commentaire
     */
    private void deleteComment(){
        // Désactiver le bouton
        this.Comment_button.setEnabled(false);
        // The button is disabled until handleMessageOnUi restores it.
        ViewUtils.activeProgressBar(Comment_progressbar, true);

        new Thread(() -> {
            try {
                // Codes 1001 and 3001 reconnect and send a plain message. Every other code sends a
                // TOAST message with the text chosen below.
                int responseCode = CommentEditDialogFragment.this.manager.deleteDescription();

                // The failure text also travels as a TOAST message. So a failed delete still shows
                // the alert, broadcasts the empty field and closes the dialog.
                String messageError = "";

                switch (responseCode) {
                    case 1001:
                    case 3001:
                        CommentEditDialogFragment.this.manager.reconnectUser(CommentEditDialogFragment.this.getActivity(), CommentEditDialogFragment.this.pictureLoader);
                        sendMessage(new Message());
                        break;
                    case 0:
                        messageError = CommentEditDialogFragment.this.getString(R.string.descriptionValidate);
                        break;
                    default:
                        messageError = CommentEditDialogFragment.this.getString(R.string.httpFailure);
                }

                // Notify user
                if(!TextUtils.isEmpty(messageError)) {
                    Message msg = new Message();
                    msg.arg1 = CommentEditDialogFragment.MSG_TYPE_TOAST;
                    msg.obj = messageError;
                    sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Posts a plain message so the button and progress bar are restored after an
                // exception.
                sendMessage(new Message());
            }
        }).start();
    }

    /**
     * handleMessageOnUi
     *
     * @param msg
     */
    private void handleMessageOnUi(final Message msg) {

        // Active le bouton
        this.Comment_button.setEnabled(true);
        // The progress bar is stopped through the helper and then also hidden directly.
        ViewUtils.activeProgressBar(Comment_progressbar, false);

        this.Comment_progressbar.setVisibility(View.GONE);

        switch (msg.arg1) {
            case MSG_TYPE_TOAST:
                // TOAST messages built in this class always carry a String in obj, so this cast
                // holds.
                String messageResult = (String)msg.obj;

                ViewUtils.customPositiveAlert(getActivity(), messageResult);

                // Update userAccount info
                Intent intent = new Intent("com.m123.chat.android.library.UpdateUserCommentInfoEvent");
                // The broadcast carries whatever the field holds now. After a delete, that is the
                // empty string.
                intent.putExtra("NEW_USER_COMMENT", Comment_edit.getText().toString());

                if(getActivity() != null) {
                    // The broadcast is skipped if the fragment is no longer attached to an
                    // activity.
                    getActivity().sendBroadcast(intent);
                }

                // Fermeture de la FragmentDialog
                try {
                    dismiss();
                } catch (Exception e) {
                    // Nothing
                }
                break;
            case MSG_TYPE_ERROR:
                // Error
                this.Comment_text_error.setVisibility(View.VISIBLE);
                // Shows the text the worker thread stored in errorComment before posting the ERROR
                // message.
                this.Comment_text_error.setText(this.errorComment);
                break;
            default:
        }
    }

    /**
     * resetDisplayError
     */
    private void resetDisplayError() {
        // Reset to null so the check after the next request's switch starts from an empty value.
        this.errorComment = null;
        this.Comment_text_error.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {

        if(this.handler != null) {
            // Drops pending results before the views are set to null, so handleMessageOnUi never
            // runs on null fields.
            this.handler.removeCallbacksAndMessages(null);
        }

        if(this.Comment_edit != null) {
            Comment_edit.clearFocus();
            this.Comment_edit.setOnFocusChangeListener(null);
            this.Comment_edit.setOnClickListener(null);
            this.Comment_edit.setCustomSelectionActionModeCallback(null);
        }
        if(this.Comment_button != null) {
            this.Comment_button.setOnClickListener(null);
        }

        // The views are released here. After this point, any use of them depends on SafeHandler's
        // isAdded check.
        this.Comment_edit = null;
        this.Comment_text_error = null;
        this.Comment_button = null;
        this.Comment_progressbar = null;
        super.onDestroyView();
    }

    /**
     * sendMessage
     *
     * @param msg
     */
    public void sendMessage(Message msg) {
        // Can be called from the worker threads. If onCreateView has not created the handler, the
        // message is silently dropped.
        if(this.handler != null) {
            this.handler.sendMessage(msg);
        }
    }

    /**
     * SafeHandler
     */
    public static final class SafeHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a closed fragment alive.
         */
        private final WeakReference<CommentEditDialogFragment> weakRef;

        private SafeHandler(CommentEditDialogFragment ref) {
            // Bound to the main looper so handleMessage runs on the UI thread even when worker
            // threads post to it.
            super(Looper.getMainLooper());
            this.weakRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentEditDialogFragment ref = this.weakRef.get();
            // Forwards only while the fragment is added and not being removed; otherwise the
            // result is discarded.
            if(ref != null && ref.isAdded() && !ref.isRemoving()) {
                ref.handleMessageOnUi(msg);
            }
        }
    }
}
