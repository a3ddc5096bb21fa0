/*
 * Shows app information: the version name, an animated image, links to the home page and the
 * privacy policy, a privacy options form and open-source licenses. initialize connects each button
 * to onClick, starts the frame animation, and hides the privacy options button when GdprManager
 * reports that the form is not to be shown. Both the back key and the return button go to
 * AlbumActivity.
 */
package com.cyterex.bit8painter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.bit8painter.ad.GdprManager;
import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.view.OssLicensesDialog;

public class InfoActivity extends Activity implements View.OnClickListener {

    private Button mBtnReturn = null;
    private TextView mBtnInfo = null;
    private TextView mBtnLimitAdTracking = null;
    private TextView mBtnPrivacyPolicy = null;
    private TextView mBtnLicense = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //** Remove Background Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //** Layout Resource
        setContentView(R.layout.activity_info);

        try {
            //** Initialize Value
            initialize();
        } catch(Exception e) {
            // Any exception while wiring views, the animation or the ad banner sends the user to
            // LogoActivity and closes this screen.
            Intent intent = new Intent(this, LogoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //*** Initialize Value
    private void initialize() {
        mBtnReturn = (Button)findViewById(R.id.info_btn_return);
        mBtnReturn.setOnClickListener(this);

        mBtnLimitAdTracking = (TextView)findViewById(R.id.info_btn_limit_ad_tracking);
        mBtnLimitAdTracking.setOnClickListener(this);

        mBtnPrivacyPolicy = (TextView)findViewById(R.id.info_btn_privacy_policy);
        mBtnPrivacyPolicy.setOnClickListener(this);

        mBtnInfo = (TextView)findViewById(R.id.info_btn_info);
        mBtnInfo.setOnClickListener(this);

        mBtnLicense = (TextView)findViewById(R.id.info_btn_license);
        mBtnLicense.setOnClickListener(this);

        TextView textVersion = (TextView)findViewById(R.id.info_text_version_name);
        // Displays Ver, a space, and the version name stored in ApplicationData.
        textVersion.setText("Ver" + " " + ApplicationData.mVersionName);

        ImageView imageCat = (ImageView)findViewById(R.id.info_img_cat);
        imageCat.setBackgroundResource(R.drawable.anim_info_cat);
        // The animation is set as the view's background, so the drawable is fetched back from the
        // view before it is started.
        AnimationDrawable ad = (AnimationDrawable)imageCat.getBackground();
        ad.start();

        // Hide the privacy options button when the privacy options form is not to be shown.
        if (!GdprManager.isShowPrivacyOptionsForm()) {
            // INVISIBLE hides the button but keeps its space in the layout.
            mBtnLimitAdTracking.setVisibility(View.INVISIBLE);
        }

        //===== Ad =================================================
        FrameLayout frameLayoutAd = (FrameLayout)findViewById(R.id.view_ad);
        AdMob.initBanner(this, frameLayoutAd, ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
        //==========================================================

    }


    @Override
    //*** onDispatchKeyEvent
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of the back key is handled, and returning true stops the default back
        // behavior; other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(InfoActivity.this, AlbumActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
        };
        return super.dispatchKeyEvent(event);
    }

    @Override
    //*** onClick
    public void onClick(View v) {
        //** Return
        if (mBtnReturn == v) {
            Intent intent = new Intent(InfoActivity.this, AlbumActivity.class);
            startActivity(intent);
            finish();
        }

        //** Info
        if (mBtnInfo == v) {
            // Both links read their URL from string resources and open it with an ACTION_VIEW
            // intent, leaving the choice of app to the system.
            String urlDir = getResources().getString(R.string.onetap_hp_url);

            Uri uri = Uri.parse(urlDir);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
        }

        //** LimitAdTracking
        if (mBtnLimitAdTracking == v) {
            // GdprManager shows the form with this activity as its host.
            GdprManager.showPrivacyOptionsForm(this);
        }

        //** PrivacyPolicy
        if (mBtnPrivacyPolicy == v) {
            String urlDir = getResources().getString(R.string.onetap_privacy_policy_url);

            Uri uri = Uri.parse(urlDir);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
        }

        //** License
        if (mBtnLicense == v) {
            // The license dialog comes from a shared instance and is shown through the platform
            // fragment manager.
            OssLicensesDialog.getInstance().show(getFragmentManager());
        }
    }
}
