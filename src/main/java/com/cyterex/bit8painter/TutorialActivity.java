/*
 * Shows a 17 page tutorial in a ViewPager, with a row of 17 markers that highlight the current
 * page. The start page comes from ApplicationData.mStartTutorialPageNo, which LogoActivity sets to
 * 0 or 15, and it is reset to 0 once used. Each page is inflated once into a list, and the inner
 * adapter adds and removes those same views as the pager asks. The return button and the back key
 * both open AlbumActivity and finish this screen.
 */
package com.cyterex.bit8painter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.data.ApplicationData;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity implements View.OnClickListener {
    private Button mBtnReturn;
    private FrameLayout[] mPageMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);

		try {
			initialize();
		} catch (Exception e) {
			Intent i = new Intent(getApplication(),LogoActivity.class);
            startActivity(i);
            finish();
		}
	}

	private void initialize() {
        mBtnReturn = (Button)this.findViewById(R.id.tutorial_btn_return);
        mBtnReturn.setOnClickListener(this);

		AdMob.initBanner(this, (FrameLayout)findViewById(R.id.view_ad), ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);

        // The array size must equal the number of pages, because setPageMark matches markers to
        // pager positions by index.
        mPageMark = new FrameLayout[17];
        mPageMark[0] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark1);
        mPageMark[1] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark2);
        mPageMark[2] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark3);
        mPageMark[3] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark4);
        mPageMark[4] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark5);
        mPageMark[5] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark6);
        mPageMark[6] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark7);
        mPageMark[7] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark8);
        mPageMark[8] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark9);
        mPageMark[9] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark10);
        mPageMark[10] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark11);
        mPageMark[11] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark12);
        mPageMark[12] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark13);
        mPageMark[13] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark14);
        mPageMark[14] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark15);
        mPageMark[15] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark16);
        mPageMark[16] = (FrameLayout)this.findViewById(R.id.tutorial_page_mark17);

        // Pager positions don't follow the layout numbers. Positions 0 to 7 show pages 1 to 8,
        // position 8 shows page 14, position 9 page 17, positions 10 to 14 pages 11, 9, 10, 12 and
        // 13, and positions 15 and 16 pages 15 and 16. A start page of 15 therefore opens the page
        // 15 layout.
        FrameLayout[] layouts = {(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page1, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page2, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page3, null),

        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page4, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page5, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page6, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page7, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page8, null),

        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page14, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page17, null),

        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page11, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page9, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page10, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page12, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page13, null),

        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page15, null),
        		(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page16, null)};

        List<View> viewList = new ArrayList<View>();
        // The fixed count must match the length of layouts, or get would go past the end of the
        // array.
        for (int i = 0; i < 17; i++) {
            viewList.add(layouts[i]);
        }

        ViewPager viewPager = (ViewPager)this.findViewById(R.id.tutorial_view_pager);
        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        	@Override
        	public void onPageSelected(int pageIndex) {
                setPageMark(pageIndex);
            }
        });
        // The markers are set directly because starting at page 0 leaves the pager's current item
        // unchanged, so no selection callback would fire for it.
        viewPager.setCurrentItem(ApplicationData.mStartTutorialPageNo);
        setPageMark(ApplicationData.mStartTutorialPageNo);

        // Reset so any later visit starts at the first page.
        ApplicationData.mStartTutorialPageNo = 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean ret = false;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// ALBUM画面に遷移
				startActivity(new Intent( this, AlbumActivity.class ));
			    finish();
			    ret = true;
				break;
			}

			if (ret)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if ( mBtnReturn == v ) {
			// ALBUM画面に遷移
			startActivity(new Intent( this, AlbumActivity.class ));
		    finish();
		}
	}

	/**
	 * Lights only the marker whose index equals the page and turns the rest off. An index outside
	 * 0 to 16 turns all of them off.
	 */
	private void setPageMark(int nowPageIndex) {
		int curIdx = 0;
		for (FrameLayout pageMark : mPageMark) {
			if ( curIdx == nowPageIndex ) {
				pageMark.setBackgroundResource(R.drawable.tutorial_page_mark_on);
			} else {
				pageMark.setBackgroundResource(R.drawable.tutorial_page_mark_off);
			}
			curIdx++;
		}
	}
	/**
	 * Uses the pre-built views as the page keys: instantiateItem adds the view for a position and
	 * returns it, and isViewFromObject matches by equality. Because the list keeps every view, a
	 * removed page can be added again later.
	 */
	private class MyPagerAdapter extends PagerAdapter {
        private List<View> mViewList;
        public MyPagerAdapter(List<View> viewList) {
            mViewList = viewList;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        @Override
        public int getCount() {
            return mViewList.size();
        }
	}

}
