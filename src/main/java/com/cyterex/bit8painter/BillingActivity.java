/*
 * Offers the ad-free in-app purchase on top of BillingBaseActivity. onCreate registers a callback
 * that writes the ad-free label and the SKU's price onto the buy button once SKU details arrive;
 * until then the button shows a placeholder. While isBillingRunning reports a purchase in
 * progress, both the back key and every button click are ignored. destroyBilling releases billing
 * in onDestroy.
 */
package com.cyterex.bit8painter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.BillingBaseActivity;
import com.cyterex.bit8painter.data.ApplicationData;

public class BillingActivity extends BillingBaseActivity implements View.OnClickListener {
    private Button mBtnReturn = null;
    private TextView mBtnBuy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //** Remove Background Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //** Layout Resource
        setContentView(R.layout.activity_billing);

        try {
            //**===== Billing ==== BillingBaseActivity ===================================
            //** For using Billing
            initializeBillingQuerySkuList(new BillingBaseActivity.Callbacks() {
                @Override
                //** Against SkuDetails Updated
                public void callQuerySkuList() {
                    //** SkuId
                    String skuId = "com.cyterex.bit8painter.itemid.adfree";

                    //** Resource
                    Resources r = BillingActivity.this.getResources();
                    //** Get Text Info
                    String adFree = r.getString(R.string.billing_btn_ad_free);
                    // The price string for this SKU id comes from BillingBaseActivity. The button
                    // text is the ad-free label followed by the price in parentheses, so label A
                    // and price P give A(P).
                    String price = getPrice(skuId);

                    //***** Text For Button
                    String priceText = adFree + "(" + price + ")";

                    //** Setting Billing Text For Button
                    mBtnBuy.setText(priceText);
                }
            });
            //**===========================================================================

            //** Initialize Value
            initialize();

        } catch(Exception e) {
            // Any exception during billing setup or view wiring sends the user to LogoActivity and
            // closes this screen.
            Intent intent = new Intent(this, LogoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //*** onDestroy
    protected void onDestroy() {
        // Billing is torn down after the superclass destroy call.
        super.onDestroy();

        //**===== Billing ==== BillingBaseActivity ====
        destroyBilling();
        //**===========================================


    }

    //*** Initialize Value
    private void initialize() {
        mBtnReturn = (Button)findViewById(R.id.billing_btn_return);
        mBtnReturn.setOnClickListener(this);

        mBtnBuy = (TextView)findViewById(R.id.billing_btn_buy);
        mBtnBuy.setOnClickListener(this);
        // Placeholder text shown until the SKU callback supplies the price.
        mBtnBuy.setText("---");

        //===== Ad =================================================
        FrameLayout frameLayoutAd = (FrameLayout)findViewById(R.id.view_ad);
        AdMob.initBanner(this, frameLayoutAd, ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
        //==========================================================

    }

    @Override
    //*** onDispatchKeyEvent
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // While a purchase is in progress the back key is consumed and the screen stays;
                // otherwise the user returns to AlbumActivity.
                case KeyEvent.KEYCODE_BACK:
                    //**====== Billing =======================================
                    //** If Processing Billing
                    if (isBillingRunning()) return true;
                    //**=======================================================
                    Intent intent = new Intent(BillingActivity.this, AlbumActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
        };
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every click, including the return button, is ignored while billing is running.
     */
    @Override
    //*** onClick
    public void onClick(View v) {
        //**====== Billing =======================================
        //** If Processing Billing
        if (isBillingRunning()) return;
        //**=======================================================
        //** Return
        if (mBtnReturn == v) {
            Intent intent = new Intent(BillingActivity.this, AlbumActivity.class);
            startActivity(intent);
            finish();
        }
        //** Buy
        if (mBtnBuy == v) {
            //*** Preventing the process again within 1000ms ***
            mBtnBuy.setEnabled(false);
            // The button is disabled at once and re-enabled 1000 ms later on the main thread, so
            // rapid taps start at most one purchase request per second. When the user is already
            // ad-free, a tap only toggles the button and starts no purchase.
            new Handler().postDelayed(new Runnable() { @Override public void run() { mBtnBuy.setEnabled(true); }}, 1000);//1000ms
            //**================================================
            //** Request Ad Remove Purchase
            if (ApplicationData.mIsAdFree == false) {
                //**===== Billing ==== BillingBaseActivity ===================================
                //** Purchase
                startPurchase("com.cyterex.bit8painter.itemid.adfree");
                //**===========================================================================
            }
        }
    }
}
