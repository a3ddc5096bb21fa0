package com.cyterex.bit8painter.common;

public class Definitions {

    /**
     * %23 is the percent-encoded '#', so both URLs search the same hashtag.
     */
    public static final String TWITTER_GALLERY_APP_URL = "twitter://search?query=%238bitPainter&src=typd&vertical=default&f=tweets";
    public static final String TWITTER_GALLERY_WEB_URL = "https://twitter.com/search?q=%238bitPainter&src=typd&vertical=default&f=tweets";
    public static final int ALBUM_CANVAS_LIMIT = 480;

    /**
     * Shares and saves on the output screen; once the count reaches this, leaving the screen
     * shows an interstitial and starts the count again.
     */
    public static final int SHARE_AD_SHOW_INTERSTITIAL_SHARE_COUNT = 5;

    public static final String PRODUCT_ID_AD_FREE = "com.cyterex.bit8painter.itemid.adfree";
    public static final boolean ADD_FREE_CONSUME_TEST_MODE = false;

    //album sort order
    public static final int ALBUM_SORT_NONE = 0;
    public static final int ALBUM_SORT_UPDATE = 1;
    public static final int ALBUM_SORT_TITLE = 2;
    public static final int ALBUM_SORT_FAVORITE = 3;

    //blank color
    public static final int BLANK_COLOR_R = 255;
    public static final int BLANK_COLOR_G = 255;
    public static final int BLANK_COLOR_B = 255;
    /**
     * An alpha of 0 makes the blank color fully transparent white.
     */
    public static final int BLANK_COLOR_A = 0;
}
