/*
 * Drives MenuActivity against a chat server started fresh for each test, clicking the real buttons
 * and dialogs. It checks what a new sign-in reads back from the server, the toasts and analytics
 * logs, and the profile text. The helpers wait on visible effects rather than on time: start waits
 * for a filled profile, open for the dialog's fragment to appear, validate for it to go away. A
 * test can stop or restart the server to make requests fail or sessions lapse.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.Host;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startChatServer(app);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MenuActivity start() throws InterruptedException {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Host.waitFor(() -> profile(activity).length() > 0);
        return activity;
    }

    private static String profile(MenuActivity activity) {
        return ((TextView) activity.findViewById(R.id.menu_profile)).getText().toString();
    }

    private static View open(MenuActivity activity, int button, String tag) throws InterruptedException {
        activity.findViewById(button).performClick();
        // show commits the fragment asynchronously, so the tag is polled rather than read at once.
        // requireView then gives the dialog's content to search.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static void validate(MenuActivity activity, View button, String tag) throws InterruptedException {
        button.performClick();
        // Times out if the dialog stays open, as it does when a request fails.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** The profile the stand-in holds, as a new sign-in gets it. */
    private User stored() {
        // A separate Manager signs in afresh, so it reads the server's copy rather than the
        // activity's cached user.
        Manager manager = new Manager(app);
        manager.reconnectUser(null, null);
        return manager.getUser();
    }

    private static String analytics() {
        // ShadowLog keeps the log lines written under the FirebaseAnalytics tag. The tests search
        // them for entries such as setUserProperty user_dating_gender=1.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void startSignsInAndShowsTheStoredProfile() throws Exception {
        // The profile is stored before the activity starts, so the values shown must come from the
        // activity's own sign-in. The arguments 3, 1, 1, 70 and 176 are service type, dating type,
        // sex, weight and height, which gives "service 3, type 1, sex 1", "176 cm" and "70 kg".
        Manager seed = new Manager(app);
        seed.reconnectUser(null, null);
        seed.updateDescriptionProfile("Hello");
        seed.updatePersonalInformationsProfile(3, 1, 1, 70, 176);

        String profile = profile(start());

        assertTrue(profile, profile.contains("Comment: Hello"));
        assertTrue(profile, profile.contains("service 3, type 1, sex 1"));
        assertTrue(profile, profile.contains("176 cm") && profile.contains("70 kg"));
    }

    @Test
    public void commentIsSavedRefusedOrDeleted() throws Exception {
        // Three rounds in one dialog. A valid comment is saved and shown. Text that looks like an
        // e-mail address is refused with commentInvalid, and the server keeps the old comment. An
        // empty text is then saved as an empty comment.
        MenuActivity activity = start();
        View dialog = open(activity, R.id.menu_button_comment, "comment");
        ((EditText) dialog.findViewById(R.id.Comment_edit)).setText("Nice to meet you");
        validate(activity, dialog.findViewById(R.id.Comment_button), "comment");
        assertEquals("Nice to meet you", stored().getComment());
        assertEquals(app.getString(R.string.descriptionValidate), ShadowToast.getTextOfLatestToast());
        assertTrue(profile(activity).contains("Comment: Nice to meet you"));

        dialog = open(activity, R.id.menu_button_comment, "comment");
        EditText edit = dialog.findViewById(R.id.Comment_edit);
        assertEquals("Nice to meet you", edit.getText().toString());
        edit.setText("write to me@example.com");
        TextView error = dialog.findViewById(R.id.Comment_text_error);
        dialog.findViewById(R.id.Comment_button).performClick();
        // A refused comment leaves the dialog open, so the wait is on the error line, not on
        // dismissal.
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.commentInvalid), error.getText().toString());
        assertEquals("Nice to meet you", stored().getComment());

        edit.setText("");
        validate(activity, dialog.findViewById(R.id.Comment_button), "comment");
        assertEquals("", stored().getComment());
        // The summary puts a line break straight after the comment, so an empty comment shows as
        // "Comment: " followed by that break.
        assertTrue(profile(activity).contains("Comment: \n"));
    }

    @Test
    public void commentShowsTheFailureWhenTheServerIsDown() throws Exception {
        MenuActivity activity = start();
        // The server is stopped after the sign-in, so only the comment request fails. post's
        // IOException becomes CODE_HTTP_FAILURE, which is shown as httpFailure.
        server.stop(0);
        View dialog = open(activity, R.id.menu_button_comment, "comment");
        ((EditText) dialog.findViewById(R.id.Comment_edit)).setText("Hello");
        TextView error = dialog.findViewById(R.id.Comment_text_error);
        dialog.findViewById(R.id.Comment_button).performClick();
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.httpFailure), error.getText().toString());
    }

    @Test
    public void commentIsSavedOnceTheExpiredSessionIsRenewed() throws Exception {
        MenuActivity activity = start();
        // After the restart, the first request carries a session the server no longer knows. Once
        // the button is enabled again, a second click must save the comment and close the dialog.
        server.stop(0);
        server = Host.startChatServer(app);
        View dialog = open(activity, R.id.menu_button_comment, "comment");
        ((EditText) dialog.findViewById(R.id.Comment_edit)).setText("Hello");
        View button = dialog.findViewById(R.id.Comment_button);
        button.performClick();
        Host.waitFor(button::isEnabled);
        validate(activity, button, "comment");
        assertEquals("Hello", stored().getComment());
    }

    /** Dating, height and weight, and delete: a failed request shows no success and keeps the dialog open. */
    @Test
    public void failedRequestsKeepTheDialogsOpen() throws Exception {
        MenuActivity activity = start();
        server.stop(0);
        // Each row pairs the menu button that opens a dialog with that dialog's own validate
        // button, in the order of tags.
        int[][] dialogs = {{R.id.menu_button_dating, R.id.dating_button}, {R.id.menu_button_shape, R.id.SA_button},
                {R.id.menu_button_delete, R.id.buttonOk}};
        String[] tags = {"dating", "shape", "delete"};
        for (int i = 0; i < tags.length; i++) {
            View button = open(activity, dialogs[i][0], tags[i]).findViewById(dialogs[i][1]);
            button.performClick();
            // Each request fails on the stopped server. The dialog must still be there, and it is
            // dismissed by hand before the next one opens.
            Host.waitFor(button::isEnabled);
            assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tags[i])).dismiss();
        }
        // No toast appears in the whole test, and the activity does not close, because
        // deleteProfile keeps the user when the request fails.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void datingPreferencesAreSent() throws Exception {
        MenuActivity activity = start();
        View dialog = open(activity, R.id.menu_button_dating, "dating");
        assertEquals(View.GONE, dialog.findViewById(R.id.dating_linear_gender).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.dating_checkbox_dating_friend)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.dating_checkbox_dating_fun)).setChecked(true);
        // Checking friend and fun is expected to store service type 3 and dating type 1 with sex
        // 1, and to set both analytics properties from them.
        validate(activity, dialog.findViewById(R.id.dating_button), "dating");

        User user = stored();
        assertEquals(Integer.valueOf(3), user.getServiceType());
        assertEquals(Integer.valueOf(1), user.getDatingInformations().getType());
        assertEquals(Integer.valueOf(1), user.getDatingInformations().getSex());
        assertTrue(analytics().contains("setUserProperty user_dating_gender=1"));
        assertTrue(analytics().contains("setUserProperty user_dating_type=1"));
        assertEquals(app.getString(R.string.settings_profile_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(profile(activity).contains("service 3, type 1, sex 1"));

        dialog = open(activity, R.id.menu_button_dating, "dating");
        assertTrue(((CheckBox) dialog.findViewById(R.id.dating_checkbox_dating_friend)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.dating_checkbox_dating_fun)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.dating_checkbox_dating_serious)).isChecked());
    }

    @Test
    public void heightAndWeightAreSent() throws Exception {
        MenuActivity activity = start();
        View dialog = open(activity, R.id.menu_button_shape, "shape");
        ((SeekBar) dialog.findViewById(R.id.SA_seekbar_size)).setProgress(18);
        ((SeekBar) dialog.findViewById(R.id.SA_seekbar_weight)).setProgress(30);
        validate(activity, dialog.findViewById(R.id.SA_button), "shape");

        assertEquals(Integer.valueOf(176), stored().getHeight());
        assertEquals(Integer.valueOf(70), stored().getWeight());
        assertTrue(profile(activity).contains("176 cm\n70 kg"));

        dialog = open(activity, R.id.menu_button_shape, "shape");
        // Reopening restores the size bar to 18 and shows the weight as "70 kg".
        assertEquals(18, ((SeekBar) dialog.findViewById(R.id.SA_seekbar_size)).getProgress());
        assertEquals("70 kg", ((TextView) dialog.findViewById(R.id.SA_text_weight_val)).getText().toString());
    }

    @Test
    public void deleteRemovesTheAccountAndClosesTheMenu() throws Exception {
        MenuActivity activity = start();
        // A second session on the same account, signed in before the delete.
        Manager other = new Manager(app);
        other.reconnectUser(null, null);

        View dialog = open(activity, R.id.menu_button_delete, "delete");
        validate(activity, dialog.findViewById(R.id.buttonOk), "delete");

        // Its next call is refused with 1001, so the delete ended the account's sessions on the
        // server. The activity finishing shows that the receiver found no user.
        assertEquals(1001, other.deleteDescription());
        assertTrue(analytics().contains("logEvent settings_account_delete"));
        assertTrue(activity.isFinishing());
    }
}
