/*
 * Exercises the feedback screen under Robolectric: each test builds the activity through typed,
 * which fills the text and email fields, then clicks the done button and checks the toast, any
 * dialog and whether the activity is finishing. The success case compares the server's received
 * feedback list before and after the send, expecting exactly one new entry with the chosen
 * category, the text and the address. Device.prepare runs before each activity is built, and
 * Device.reset runs after every test.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalsario.video.activity.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.LocalServer;

/** The feedback screen checks what was typed and sends it to the services endpoint (here the local server). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * JUnit runs this after every test even when an assertion failed, so Device.reset is never
     * skipped.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /**
     * Device.prepare is called before the activity exists and Device.settle after setup, which
     * drives create, start and resume; only then are the two fields filled.
     */
    private static FeedbackActivity typed(String text, String email) {
        Device.prepare();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Device.settle();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(text);
        ((EditText) feedback.findViewById(R.id.feedback_mail_content)).setText(email);
        return feedback;
    }

    @Test
    public void goodFeedbackReachesTheServerAndTheScreenThanks() throws InterruptedException {
        FeedbackActivity feedback = typed("The export stops at 99%", "user@example.com");
        // Counting first makes the check relative, so entries the server already held do not
        // affect it.
        int before = LocalServer.feedback().size();

        // Selecting the second tab is what the sent category value of 2 is checked against below.
        feedback.findViewById(R.id.type_tab_2).performClick();
        feedback.findViewById(R.id.btn_done).performClick();
        // Polls at most 100 rounds of 100 ms, about 10 s, stopping early once the activity is
        // finishing; on timeout the loop just ends and the assertions below fail instead.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            Thread.sleep(100);
            Device.run(1);
        }

        List<JsonObject> received = LocalServer.feedback();
        assertEquals(before + 1, received.size());
        // The newest entry is the one this send added.
        JsonObject sent = received.get(received.size() - 1);
        assertEquals(2, sent.get("category").getAsInt());
        assertEquals("The export stops at 99%", sent.get("context").getAsString());
        assertEquals("user@example.com", sent.get("email").getAsString());
        assertEquals(feedback.getString(R.string.thanks_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyTextOrMalformedAddressIsRefused() {
        // Empty text with a valid address is refused first, with the empty-feedback toast.
        FeedbackActivity feedback = typed("", "user@example.com");
        feedback.findViewById(R.id.btn_done).performClick();
        Device.run(1);
        assertEquals(feedback.getString(R.string.feedback_empty_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Crash on start");
        ((EditText) feedback.findViewById(R.id.feedback_mail_content)).setText("user@");
        // The same activity is reused: "user@" has text but no domain part, so the address toast
        // shows and the screen stays open.
        feedback.findViewById(R.id.btn_done).performClick();
        Device.run(1);
        assertEquals(feedback.getString(R.string.mailbox_nofriendly), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void noAddressAsksBeforeSending() {
        // Text without any address does not send or close; it raises a confirmation dialog
        // instead.
        FeedbackActivity feedback = typed("Crash on start", "");
        feedback.findViewById(R.id.btn_done).performClick();
        Device.run(1);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(feedback.getString(R.string.publish_feedback), shadowOf(ask).getMessage().toString());
        assertFalse(feedback.isFinishing());
    }
}
