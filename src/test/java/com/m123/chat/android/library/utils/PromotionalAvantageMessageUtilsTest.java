package com.m123.chat.android.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.promotionalAdvantages.ChatDialog;
import com.m123.chat.android.library.utils.promotionalAdvantages.PromotionalMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PromotionalAvantageMessageUtilsTest {

    private final Locale locale = Locale.getDefault();
    private final ChatApplication app = ChatApplication.getInstance();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void textAndPictureFollowTheNumberOfHeldMessages() {
        Locale.setDefault(Locale.US);
        Manager manager = app.getManager();
        int[] texts = {R.string.tm_promo1_text, R.string.tm_promo2_text, R.string.voice_promo_text, R.string.na_promo_text};
        int[] pictures = {R.drawable.image_messagepromopackpremium_tip1_en, R.drawable.image_messagepromopackpremium_tip2,
                R.drawable.image_messagepromopackpremium_tip3, R.drawable.image_messagepromopackpremium_tip4};
        for (int held = 0; held < texts.length; held++) {
            assertEquals(app.getString(texts[held]), PromotionalAvantageMessageUtils.getText(manager));
            assertEquals(pictures[held], PromotionalAvantageMessageUtils.getDrawable(manager));
            manager.getPromotionalAdvantagesMsgs().add(new PromotionalMessage("held", 0));
        }
        assertNull(PromotionalAvantageMessageUtils.getText(manager));
        assertEquals(-1, PromotionalAvantageMessageUtils.getDrawable(manager));
    }

    @Test
    public void firstPictureIsFrenchOutsideEnglish() {
        Locale.setDefault(Locale.FRANCE);
        assertEquals(R.drawable.image_messagepromopackpremium_tip1_fr, PromotionalAvantageMessageUtils.getDrawable(app.getManager()));
    }

    @Test
    public void tablesGiveTheMessageOfTheirKeysOnly() {
        PromotionalMessage na = ChatDialog.getNAPromotionalMessage(9);
        assertEquals(app.getString(R.string.na_promo_text), na.getText());
        assertEquals(R.drawable.image_messagepromopackpremium_tip4, na.getDrawable());
        assertNull(ChatDialog.getNAPromotionalMessage(3));

        Locale.setDefault(Locale.US);
        assertEquals(R.drawable.image_messagepromopackpremium_tip1_en, ChatDialog.getTMPromotionalMessage(5).getDrawable());
        assertNull(ChatDialog.getTMPromotionalMessage(6));
        Locale.setDefault(Locale.FRANCE);
        assertEquals(R.drawable.image_messagepromopackpremium_tip1_fr, ChatDialog.getTMPromotionalMessage(5).getDrawable());
    }
}
