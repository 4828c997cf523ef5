/*
 * Maps how many promotional advantage messages the Manager holds to one promotional slot, and
 * returns that slot's text or its drawable, but only if the user lacks the subscription the slot
 * advertises. getText and getDrawable use the same switch, so for the same Manager state they pick
 * a matching text and image. Neither method changes the Manager.
 */
package com.m123.chat.android.library.utils;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

import java.util.Locale;

public class PromotionalAvantageMessageUtils {

    /**
     * A null list counts as zero. Sizes 0 and 1 both check the TM subscription, 2 checks VOICE and
     * 3 checks NA. Any size above 3, or a user who already has the checked subscription, leaves
     * the result null. For example, two messages and no VOICE subscription give voice_promo_text.
     */
    public static String getText(Manager manager){
        int advantagePromotionalMessagesSize;
        if(manager.getPromotionalAdvantagesMsgs() != null) {
            advantagePromotionalMessagesSize = manager.getPromotionalAdvantagesMsgs().size();
        }else {
            advantagePromotionalMessagesSize = 0;
        }

        // This stays null when no case matches or when the user already has the checked
        // subscription, so callers must handle a null return.
        String advantageTxt = null;
        switch (advantagePromotionalMessagesSize){
            case 0:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))){
                    advantageTxt = ChatApplication.getInstance().getResources().getString(R.string.tm_promo1_text);
                }
                break;
            case 1:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))){
                    advantageTxt = ChatApplication.getInstance().getResources().getString(R.string.tm_promo2_text);
                }
                break;
            case 2:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID))){
                    advantageTxt = ChatApplication.getInstance().getResources().getString(R.string.voice_promo_text);
                }
                break;
            case 3:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID))){
                    advantageTxt = ChatApplication.getInstance().getResources().getString(R.string.na_promo_text);
                }
                break;
        }

        return advantageTxt;
    }

    /**
     * Returns -1 as the no-image value in exactly the cases where getText returns null. Size 0
     * picks the tip1 image by language, and sizes 1 to 3 pick the tip2 to tip4 images.
     */
    public static int getDrawable(Manager manager) {
        int advantagePromotionalMessagesSize;
        if(manager.getPromotionalAdvantagesMsgs() != null) {
            advantagePromotionalMessagesSize = manager.getPromotionalAdvantagesMsgs().size();
        }else {
            advantagePromotionalMessagesSize = 0;
        }

        int drawableId = -1;
        switch (advantagePromotionalMessagesSize){
            case 0:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))){
                    drawableId =  getDrawableByLanguage();
                }
                break;
            case 1:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))){
                    drawableId =  R.drawable.image_messagepromopackpremium_tip2;
                }
                break;
            case 2:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID))){
                    drawableId =  R.drawable.image_messagepromopackpremium_tip3;
                }
                break;
            case 3:
                if(!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID))){
                    drawableId =  R.drawable.image_messagepromopackpremium_tip4;
                }
                break;
        }

        return drawableId;
    }
    /**
     * Locale.US.getLanguage() is "en" and the comparison ignores case, so every device language
     * other than English, not only French, gets the French image.
     */
    private static int getDrawableByLanguage(){

        if(MobileUtils.getLanguage().equalsIgnoreCase(Locale.US.getLanguage()))
            return R.drawable.image_messagepromopackpremium_tip1_en;
        else  return R.drawable.image_messagepromopackpremium_tip1_fr;
    }
}
