package com.elvalia.promodialog;

/**
 * Plain stand-in for the house cross-promotion library (an ad service): each entry names a
 * promoted app, its package and a plain colour that stands for its icon.
 */
public class ButtonPromoEntity {

    public static final ButtonPromoEntity[] BUTTON_PROMO_ENTITIES = new ButtonPromoEntity[21];

    static {
        for (int i = 0; i < BUTTON_PROMO_ENTITIES.length; i++) {
            BUTTON_PROMO_ENTITIES[i] = new ButtonPromoEntity("House app " + (i + 1),
                    "com.elvalia.houseapp" + (i + 1), 0xFF000000 | ((i * 0x2F5A87 + 0x4080C0) & 0xFFFFFF));
        }
    }

    public final String title;
    public final String packageName;
    public final int color;

    public ButtonPromoEntity(String title, String packageName, int color) {
        this.title = title;
        this.packageName = packageName;
        this.color = color;
    }
}
