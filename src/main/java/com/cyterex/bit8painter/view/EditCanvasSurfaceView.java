/*
 * Shows the pixel canvas through EditCanvasDrawData and turns touches into painting, color
 * picking, selection editing, panning and pinch zoom. The constructor registers the view as its
 * own surface callback, touch listener and scale listener. surfaceCreated sizes the draw data
 * once, and every change after that repaints through draw(). onTouch filters touches by the global
 * EditCanvasStatus flags. onTouchPaint then follows up to two pointer ids with the Action state
 * machine, passes strokes to touchPaint and releases to touchUpPaint. The Callbacks listener is
 * told when the paint color, the dropper color or the zoom progress should refresh.
 */
package com.cyterex.bit8painter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyterex.bit8painter.R;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.ColorData;
import com.cyterex.bit8painter.data.EditCanvasStatus;

/**
 * The constructor needs a Callbacks argument, so the view has no (Context, AttributeSet)
 * constructor and cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class EditCanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	private Callbacks mCallBack;
	/**
	 * These are the ids of the first and second tracked fingers, and each is INVALID_POINTER_ID
	 * while its slot is free.
	 */
	private int mPointerId1;
	private int mPointerId2;
	/**
	 * Index 0 holds the last position of pointer 1 and index 1 holds pointer 2. All four values
	 * return to zero on release, and check2PointerDirection reads that as no baseline.
	 */
	private float[] mPosX = new float[2];
	private float[] mPosY = new float[2];

	/**
	 * None is idle, P1Wait means one finger is down but painting has not started, and P2Wait means
	 * two fingers are down with no gesture chosen yet. Paint is a stroke, Move is a two-finger pan
	 * and Scale is a pinch zoom.
	 */
	private enum Action {
		None,
		P1Wait,
		P2Wait,
		Paint,
		Move,
		Scale
	}
	private Action mAction;
	private SurfaceHolder surfaceHolder;
	private int mCanvasBgColor;
	private BitmapDrawable mBackgroundBd;
	private ScaleGestureDetector mScaleGesture;
	private float mScaleFactor;
	/**
	 * onScaleBegin sets this to zero. onScale then ignores three calls, so zoom is first applied
	 * on the fourth call, once the value has reached 3.
	 */
	private int mScaleWait;
	/**
	 * This counts single-finger ACTION_MOVE events since the finger went down. The first two are
	 * skipped and painting starts on the third.
	 */
	private int mActionCount;

	/**
	 * Once set, it stops a recreated surface from resetting the canvas size and fit that the draw
	 * data already holds.
	 */
	private boolean mIsDataCreateSkip = false;

	public interface Callbacks {
		void callPaintColor();
		void callDropperColor();
		void callZoomSeekBar(int progress);
	}

	public EditCanvasSurfaceView(Context context, Callbacks callBack) {
		super( context );
		surfaceHolder = getHolder();
		surfaceHolder.addCallback( this );
		setOnTouchListener(this);

		mScaleGesture = new ScaleGestureDetector(context, this);

		mCanvasBgColor = context.getResources().getColor(R.color.common_image_bg_color);
		// The transparency tile is decoded once here and passed to drawCanvas on every repaint.
		Bitmap srcImage = BitmapFactory.decodeResource(getResources(), R.drawable.edit_canvas_transparent);
		mBackgroundBd = new BitmapDrawable(getResources(), srcImage);

		mIsDataCreateSkip = false;

		mCallBack = callBack;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The view size at creation is used to fit the canvas dimensions to the screen.
		float screenWidth = getWidth();
		float screenHeight = getHeight();

		// Gesture tracking left over from before the surface was created is cleared here.
		mAction = Action.None;
		mPointerId1 = MotionEvent.INVALID_POINTER_ID;
		mPointerId2 = MotionEvent.INVALID_POINTER_ID;

		if(!mIsDataCreateSkip) {
			CanvasData canvasData = AlbumData.getSelectCanvasData();
			EditCanvasDrawData.setCanvasData(canvasData.getWidth(), canvasData.getHeight(), screenWidth, screenHeight);
			mIsDataCreateSkip = true;
		}

		// The first frame is drawn so the new surface does not stay blank.
		draw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


	/**
	 * The checks run in priority order. An open palette makes the view ignore the touch. Move-dot
	 * mode passes on only the selection rectangle and selection move types. An open pen tool panel
	 * is closed by the touch, the paint color is refreshed and the event is left unconsumed.
	 * Otherwise the Pen, Dropper and Move edit types go to onTouchPaint, and every other type is
	 * consumed without any action.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		EditCanvasStatus.EditType status = EditCanvasStatus.getEditType();

		if(EditCanvasStatus.getIsPaletteShow()) {
			return false;
		} else if(EditCanvasStatus.getIsMoveDot()){
			if(EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect) || EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)) {
				return onTouchPaint(v, event);
			} else {
				return false;
			}
		} else if(EditCanvasStatus.getIsPenToolShow()) {
			EditCanvasStatus.setIsPenToolShow(false);
			if(mCallBack != null) {
				mCallBack.callPaintColor();
			}
			return false;
		} else {
			switch(status) {
			case Pen:
			case Dropper:
			case Move:
				return onTouchPaint(v, event);
			default:
				return true;
			}
		}
	}

	/**
	 * ret never changes, so every event that reaches this method is consumed.
	 */
	public boolean onTouchPaint(View v, MotionEvent event) {
		float startX = 0;
		float startY = 0;
		float endX = 0;
		float endY = 0;

		boolean ret = true;

		int action = event.getActionMasked();
		// The action index is only meaningful for down and up events, so the ACTION_MOVE branch
		// looks up the stored ids instead.
		int pointerId = event.getPointerId(event.getActionIndex());

		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// A fresh first touch always restarts pointer 1 and drops pointer 2.
			mPointerId1 = pointerId;
			mPointerId2 = MotionEvent.INVALID_POINTER_ID;
			int index = event.findPointerIndex(pointerId);
			mPosX[0] = event.getX(index);
			mPosY[0] = event.getY(index);
			if(mAction == Action.None) {
				mAction = Action.P1Wait;
				mActionCount = 0;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger takes slot 2 if it is free. If slot 2 is taken but slot 1 was freed
			// by an earlier POINTER_UP, the new finger becomes pointer 1. A third finger is
			// ignored while both slots are held.
			if(mPointerId2 == MotionEvent.INVALID_POINTER_ID) {
				mPointerId2 =  pointerId;
				index = event.findPointerIndex(pointerId);
				mPosX[1] = event.getX(index);
				mPosY[1] = event.getY(index);

				// Only the undecided states become P2Wait, so a Move or Scale gesture already
				// under way keeps going.
				if(mAction == Action.None || mAction == Action.P1Wait) {
					mAction = Action.P2Wait;
				}

			} else if (mPointerId1 == MotionEvent.INVALID_POINTER_ID) {
				mPointerId1 =  pointerId;
				index = event.findPointerIndex(pointerId);
				mPosX[0] = event.getX(index);
				mPosY[0] = event.getY(index);

				if(mAction == Action.None) {
					mAction = Action.P1Wait;
					mActionCount = 0;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float arrayBackX1 = 0;
			float arrayBackX2 = 0;
			float arrayBackY1 = 0;
			float arrayBackY2 = 0;
			// INVALID_POINTER_ID is -1, so any id of 0 or more is a tracked pointer.
			if(mPointerId1 >= 0) {
				index = event.findPointerIndex(mPointerId1);
				arrayBackX1 = event.getX(index);
				arrayBackY1 = event.getY(index);
			}
			if(mPointerId2 >= 0) {
				index = event.findPointerIndex(mPointerId2);
				arrayBackX2 = event.getX(index);
				arrayBackY2 = event.getY(index);
			}
			if(mPointerId1 >= 0 && mPointerId2 == MotionEvent.INVALID_POINTER_ID) {
				if(mAction == Action.P1Wait || mAction == Action.Paint) {
					// Take down at (10,10) and moves to (12,10), (14,10) and (16,10). The first
					// two moves are skipped, and the third paints from (10,10) to (16,10). Later
					// segments chain from the point before them.
					if(mActionCount >= 2) {
						mAction = Action.Paint;
						// The previous point moves to slot 1 and the current point goes into slot
						// 0, so touchPaint receives the pair (previous, current).
						mPosX[1] = mPosX[0];
						mPosY[1] = mPosY[0];
						mPosX[0] = arrayBackX1;
						mPosY[0] = arrayBackY1;
						if(touchPaint(mPosX[1], mPosY[1], mPosX[0], mPosY[0])) {
							draw();
						}
					}
					mActionCount++;
				}
			} else if(mPointerId1 == MotionEvent.INVALID_POINTER_ID && mPointerId2 >= 0) {
			} else if(mPointerId1 >= 0 && mPointerId2 >= 0) {
				// A pending two-finger touch becomes a pan only when both fingers travel the same
				// way on both axes. Otherwise it stays in P2Wait, where onScale can claim it.
				if(mAction == Action.P2Wait) {
					if(check2PointerDirection(arrayBackX1, arrayBackY1, arrayBackX2, arrayBackY2)) {
						mAction = Action.Move;
					}
					// The baseline moves only once both fingers have moved, so a finger that stays
					// still keeps the old reference point.
					if((mPosX[0] != arrayBackX1 || mPosY[0] != arrayBackY1) && (mPosX[1] != arrayBackX2 || mPosY[1] != arrayBackY2)) {
						mPosX[0] = arrayBackX1;
						mPosY[0] = arrayBackY1;
						mPosX[1] = arrayBackX2;
						mPosY[1] = arrayBackY2;
					}
				}
				if(mAction == Action.Move){
					float backXSub1 = (arrayBackX1 - mPosX[0]);
					float backYSub1 = (arrayBackY1 - mPosY[0]);
					float backXSub2 = (arrayBackX2 - mPosX[1]);
					float backYSub2 = (arrayBackY2 - mPosY[1]);

					// The pan is the mean of the two finger deltas. For example, x moves of +10
					// and +20 give 15, which is passed negated like the Move tool's offset.
					float touchSubX = (backXSub1+backXSub2) / 2;
					float touchSubY = (backYSub1+backYSub2) / 2;

					if(EditCanvasDrawData.setMove(-touchSubX, -touchSubY)) {
						draw();
					}

					mPosX[0] = arrayBackX1;
					mPosY[0] = arrayBackY1;
					mPosX[1] = arrayBackX2;
					mPosY[1] = arrayBackY2;
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that is released before painting starts still paints one dot at the down
			// position. A cancelled tap paints nothing.
			if(mAction == Action.P1Wait && action == MotionEvent.ACTION_UP) {
				startX = endX = mPosX[0];
				startY = endY = mPosY[0];
				if(touchPaint(startX, startY, endX, endY)) {
					draw();
				}
			}
			{
				startX = endX = mPosX[0];
				startY = endY = mPosY[0];
				if(touchUpPaint(startX, startY, endX, endY)) {
					draw();
				}
			}
			// Every pointer and position is reset, so the next ACTION_DOWN starts from idle.
			mAction = Action.None;
			mPointerId1 = MotionEvent.INVALID_POINTER_ID;
			mPointerId2 = MotionEvent.INVALID_POINTER_ID;
			mPosX[0] = 0;
			mPosY[0] = 0;
			mPosX[1] = 0;
			mPosY[1] = 0;
			EditCanvasDrawData.nextHistorySequence();
			if(mCallBack != null) {
				mCallBack.callPaintColor();
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger frees only its own slot.
			if(mPointerId1 == pointerId) {
				mPointerId1 = MotionEvent.INVALID_POINTER_ID;
			}else if(mPointerId2 == pointerId) {
				mPointerId2 = MotionEvent.INVALID_POINTER_ID;
			}
			// Lifting a finger before the two-finger touch became a pan or a zoom resets the zoom
			// to its original level and the seek bar to 0. A two-finger tap therefore resets the
			// zoom.
			if(mAction == Action.P2Wait) {
				EditCanvasDrawData.setOrgScaleZoom();
				if(mCallBack != null) {
					mCallBack.callZoomSeekBar(0);
				}
				draw();
			}
			// Going back to None stops the remaining finger from painting, because the
			// single-finger branch needs P1Wait or Paint.
			mAction = Action.None;
			break;

		default: {
			break;
		}
		}

        // The detector sees every event, including the ones that ended a gesture above, so its
        // pinch tracking stays consistent.
        mScaleGesture.onTouchEvent(event);

		return ret;
	}

	/**
	 * The method returns true when the canvas needs a redraw. Outside move-dot mode, the Pen tool
	 * draws a segment, Fill floods once, any other pen type paints a default ColorData, Dropper
	 * picks a color and Move pans. Inside move-dot mode, Move pans and the selection types resize
	 * or drag the selection.
	 */
	public boolean touchPaint(float startX, float startY, float endX, float endY) {
		EditCanvasStatus.EditType status = EditCanvasStatus.getEditType();
		boolean isUpDate = false;

		if(!EditCanvasStatus.getIsMoveDot()) {
			if(status == EditCanvasStatus.EditType.Pen) {
				ColorData colorData = EditCanvasStatus.getSelectColor();
				EditCanvasStatus.EditPenType penType = EditCanvasStatus.getEditPenType();
				if(penType == EditCanvasStatus.EditPenType.Pen) {
					isUpDate = EditCanvasDrawData.setPaint(startX, startY, endX, endY, colorData);
				} else if(penType == EditCanvasStatus.EditPenType.Fill) {
					// The running flag keeps fills from overlapping. The finally block clears it
					// even when setPaintFill throws.
					if(!EditCanvasStatus.getFillRunning()) {
						try {
							EditCanvasStatus.setFillRunning(true);
							EditCanvasDrawData.setPaintFill(startX, startY, colorData);
							isUpDate = true;
						} finally {
							EditCanvasStatus.setFillRunning(false);
						}
					}
					// Tracking goes back to None, so the rest of this touch neither fills again
					// nor paints a tap dot on release.
					mAction = Action.None;
					mPointerId1 = MotionEvent.INVALID_POINTER_ID;
					mPointerId2 = MotionEvent.INVALID_POINTER_ID;
					mPosX[0] = 0;
					mPosY[0] = 0;
					mPosX[1] = 0;
					mPosY[1] = 0;
				} else {
					ColorData colorDataWhite = new ColorData();

					isUpDate = EditCanvasDrawData.setPaint(startX, startY, endX, endY, colorDataWhite);
				}
			}else if (status == EditCanvasStatus.EditType.Dropper) {
				ColorData pickedColorData = EditCanvasDrawData.getColorDropper(startX, startY);
				if(pickedColorData != null) {
					EditCanvasStatus.setSelectColor(pickedColorData);
					if(mCallBack != null) {
						mCallBack.callDropperColor();
					}
				}
				// The reset makes one touch pick exactly one color.
				mAction = Action.None;
				mPointerId1 = MotionEvent.INVALID_POINTER_ID;
				mPointerId2 = MotionEvent.INVALID_POINTER_ID;
				mPosX[0] = 0;
				mPosY[0] = 0;
				mPosX[1] = 0;
				mPosY[1] = 0;

			}else if (status == EditCanvasStatus.EditType.Move) {
				isUpDate = EditCanvasDrawData.setMove(-(endX-startX), -(endY-startY));
			}
		} else {
			if(status == EditCanvasStatus.EditType.Move) {
				isUpDate = EditCanvasDrawData.setMove(-(endX-startX), -(endY-startY));
			} else {
				if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect)){
					isUpDate = EditCanvasDrawData.setSelectionRect(startX, startY, endX, endY);
				}else if(EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)){
					// The selection is dragged only when the start point passes isScreenRect.
					if(EditCanvasDrawData.isScreenRect(startX, startY)) {
						isUpDate = EditCanvasDrawData.setSelectionMove(endX, endY);
					}
				}
			}
		}

		return isUpDate;
	}

	/**
	 * The method acts only in SelectionRect mode, and there it always returns true. If the
	 * rectangle has not been set up yet, it stores the current dot counts. It then switches to
	 * SelectionMove when checkMoveDotRectSelect accepts the selection, and stays in SelectionRect
	 * otherwise.
	 */
	public boolean touchUpPaint(float startX, float startY, float endX, float endY) {
		boolean isUpDate = false;

		if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect)){

			if(EditCanvasStatus.getIsMoveDotRectInit() == false) {
				EditCanvasStatus.setMoveDotRectSelect(EditCanvasDrawData.getDotNumX(), EditCanvasDrawData.getDotNumY());

				if(EditCanvasStatus.checkMoveDotRectSelect()) {
					EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove);
				} else {
					EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect);
				}
			}
			isUpDate = true;
		}

		return isUpDate;
	}

	/**
	 * The method is true when each axis shows both fingers moving the same way from the stored
	 * baseline, and an all-zero baseline gives false. A finger that has not changed on an axis
	 * only matches when the other finger's value fell. So baseline y values of 50 and 80 that stay
	 * at 50 and 80 fail the test.
	 */
	public boolean check2PointerDirection(float arrayBackX1, float arrayBackY1, float arrayBackX2, float arrayBackY2) {
		boolean ret;

		if((mPosX[0] == 0 && mPosX[1] == 0) && (mPosY[0] == 0 && mPosY[1] == 0)) {
			ret = false;
		} else if((((mPosX[0] < arrayBackX1) && (mPosX[1] < arrayBackX2)) || ((mPosX[0] >= arrayBackX1) && (mPosX[1] > arrayBackX2)))
		&&(((mPosY[0] < arrayBackY1) && (mPosY[1] < arrayBackY2)) || ((mPosY[0] >= arrayBackY1) && (mPosY[1] > arrayBackY2)))) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}


	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScaleFactor = detector.getScaleFactor();
		mScaleWait = 0;

		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// A zoom can start only from None, Scale or P2Wait, so a stroke or a pan under way is
		// never turned into a zoom.
		if(mAction == Action.None || mAction == Action.Scale
		|| mAction == Action.P2Wait) {

			if(mScaleWait > 2) {

				mAction = Action.Scale;
				// The scale is applied around the gesture's focal point, and the seek bar then
				// follows the new zoom.
				EditCanvasDrawData.setScaleFactor(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());

				if(mCallBack != null) {
					mCallBack.callZoomSeekBar(EditCanvasDrawData.getScaleZoomSeekProgress());
				}

				draw();
			} else {
				mScaleWait++;
			}
		}

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * The method does not redraw by itself.
	 */
	public void setScalZoomSeek(int percent) {
		EditCanvasDrawData.setScaleZoomSeek(percent);
	}




	/**
	 * lockCanvas returns null while no surface is available, and then nothing is drawn. The canvas
	 * is cleared after posting, so the finally block unlocks it only when an exception was thrown
	 * between the lock and the post.
	 */
	public void draw() {
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				canvas.save();

				EditCanvasDrawData.drawCanvas(canvas, mCanvasBgColor, mBackgroundBd);

				canvas.restore();
				surfaceHolder.unlockCanvasAndPost(canvas);
				// already posted, nothing left to release
				canvas = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
