/*
 * Holds fixed tables of promotional messages keyed by a counter value, and looks up the entry for
 * a given count, returning null when the count has no entry. The tables are filled in static
 * initializers that read string resources through ChatApplication.getInstance(). This class must
 * therefore be loaded only after the application instance exists.
 */
package com.m123.chat.android.library.utils.promotionalAdvantages;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.utils.MobileUtils;

import java.util.LinkedHashMap;
import java.util.Locale;

public class ChatDialog {

    /**
     * Uses the same NA text and tip4 image at display counts 2, 5, 9 and 13, and LinkedHashMap
     * keeps that insertion order.
     */
    public static final LinkedHashMap<Integer,PromotionalMessage> pacd_na = new LinkedHashMap<Integer,PromotionalMessage>(){
        {
            put(2,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.na_promo_text),R.drawable.image_messagepromopackpremium_tip4));
            put(5,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.na_promo_text),R.drawable.image_messagepromopackpremium_tip4));
            put(9,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.na_promo_text),R.drawable.image_messagepromopackpremium_tip4));
            put(13,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.na_promo_text),R.drawable.image_messagepromopackpremium_tip4));
        }
    };

    public static final LinkedHashMap<Integer,PromotionalMessage> pacd_tm_us = new LinkedHashMap<Integer,PromotionalMessage>(){
        {
            put(5,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.tm_promo1_text),R.drawable.image_messagepromopackpremium_tip1_en));
        }
    };
    public static final LinkedHashMap<Integer,PromotionalMessage> pacd_tm_fr = new LinkedHashMap<Integer,PromotionalMessage>(){
        {
            put(5,new PromotionalMessage(ChatApplication.getInstance().getResources().getString(R.string.tm_promo1_text),R.drawable.image_messagepromopackpremium_tip1_fr));
        }
    };



    public static PromotionalMessage getNAPromotionalMessage(int nbITDisplayed){
        return pacd_na.get(nbITDisplayed);
    }


    /**
     * Only connectionTime 5 has an entry in either table, and both tables share tm_promo1_text.
     * English picks the table with the English image, and every other language gets the French
     * one.
     */
    public static PromotionalMessage getTMPromotionalMessage(int connectionTime){
        return (MobileUtils.getLanguage().equalsIgnoreCase(Locale.US.getLanguage()) ? pacd_tm_us : pacd_tm_fr).get(connectionTime);
    }
}
