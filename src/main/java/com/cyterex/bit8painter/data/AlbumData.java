/*
 * Keeps an in-memory, process-wide list of the album's canvases together with the sort setting,
 * and mirrors each change into the database through DbAdapter. setAlbumData rebuilds the list from
 * the canvas table and starts a thread that renders thumbnails. Later calls address entries by
 * their position in mList or through mSelectIndex. Create, copy, save and delete update the
 * database first and then the matching list entry. createAlbumSortIdx reorders the list in place,
 * so any positions held by callers refer to the new order afterwards.
 */
package com.cyterex.bit8painter.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyterex.bit8painter.common.Definitions;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumData {

	/**
	 * One album entry per canvas row; the pixel blob holds 4 bytes per pixel in R, G, B, A order,
	 * rows top to bottom.
	 */
	private static class AlbumCanvasData {
		// キャンバスの情報
		public CanvasData mCanvasData;
		// ブログ受け渡しの一時保管（色情報として整理が必要）
		public byte[] mBlobTmp = null;
		// DBのキャンバスID
		public int mId;
		// 選択状況
		public boolean mSelected;
		/**
		 * Stays null until the loader thread, getThumbnailBitmap, or a create, copy or save call
		 * renders it from mBlobTmp.
		 */
		public Bitmap mThumbnailBitmap = null;
	}
	/**
	 * Holds entries in query order plus appended new rows until createAlbumSortIdx reorders them;
	 * every listIndex parameter is a position in this list.
	 */
	private static List<AlbumCanvasData> mList;
	/**
	 * -1 means no canvas is selected; getSelectCanvasData, getSelectId and the save and load
	 * methods need a valid index here.
	 */
	private static int mSelectIndex;
	/**
	 * Compared against the Definitions ALBUM_SORT constants; any other value falls into the id
	 * order in createAlbumSortIdx.
	 */
	private static int mAlbumSort;

	/**
	 * mList is null until this runs, so it must come before any method that touches the list.
	 */
	public static void initialize() {
		mList = new ArrayList<AlbumCanvasData>();
		mSelectIndex = -1;
	}

	/**
	 * Loads the sort setting and all canvases but does not sort them; call createAlbumSortIdx
	 * afterwards to apply mAlbumSort.
	 */
	public static void setAlbumData(DbAdapter dbAdapter, final int bgColor) {
		dbAdapter.open();
		// アルバムのソート設定取得
		Cursor albumCursor = dbAdapter.selectAlbum();
		if (albumCursor.moveToFirst()) {
			// If the album table returns several rows, the last row's value is kept.
			do {
				mAlbumSort = albumCursor.getInt(albumCursor.getColumnIndex("sort"));
			} while (albumCursor.moveToNext());
		}
		albumCursor.close();
		// Clears any earlier entries, so calling this again reloads the list instead of
		// duplicating it.
		mList.clear();
		// キャンバス一覧取得
		Cursor cursor = dbAdapter.selectCanvasAll();
		if (cursor.moveToFirst()) {
			do {
				AlbumCanvasData data = new AlbumCanvasData();
				data.mSelected = false;
				data.mCanvasData = new CanvasData();
				data.mId = cursor.getInt(cursor.getColumnIndex("_id"));
				int width = cursor.getInt(cursor.getColumnIndex("size_w"));
				int height = cursor.getInt(cursor.getColumnIndex("size_h"));
				data.mCanvasData.setCanvasData(width, height);
				data.mBlobTmp = cursor.getBlob(cursor.getColumnIndex("data"));
				data.mCanvasData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				data.mCanvasData.setIsFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) != 0);
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				// Dates are stored as millisecond strings; a null or empty column leaves the date
				// unset.
				if (createDate != null && createDate.length() != 0) {
					data.mCanvasData.setCreateDate(new Date(Long.parseLong(createDate)));
				}
				String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
				if (updateDate != null && updateDate.length() != 0) {
					data.mCanvasData.setUpdateDate(new Date(Long.parseLong(updateDate)));
				}
				// bit0: グリッド非表示, bit1: 透過表示
				int drawStatus = cursor.getInt(cursor.getColumnIndex("draw_status"));
				// Example: draw_status 3 sets the grid off and transparency on, and 0 sets the
				// grid on and transparency off.
				data.mCanvasData.setIsGridDraw((drawStatus & 1) == 0);
				data.mCanvasData.setIsTransparentDraw((drawStatus & 2) != 0);
				mList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
		// サムネイルをリストの後ろから別スレッドで生成
		// The thread walks its own copy, so deleting or sorting mList meanwhile does not move its entries.
		final List<AlbumCanvasData> list = new ArrayList<AlbumCanvasData>(mList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					// Walks from the last entry to the first, so entries at the end of the load
					// order get their thumbnails first.
					AlbumCanvasData data = list.get(size - i - 1);
					if (data.mBlobTmp != null) {
						data.mThumbnailBitmap = createThumbnailBitmapBlob(data.mCanvasData.getWidth(),
								data.mCanvasData.getHeight(), data.mBlobTmp, bgColor);
					}
				}
			}
		}).start();
	}

	public static int getListNum() {
		return mList.size();
	}

	public static byte[] getBlobTmp(int listIndex) {
		return mList.get(listIndex).mBlobTmp;
	}

	public static CanvasData getCanvasData(int listIndex) {
		return mList.get(listIndex).mCanvasData;
	}

	public static CanvasData getSelectCanvasData() {
		return mList.get(mSelectIndex).mCanvasData;
	}

	public static int getSelectId() {
		return mList.get(mSelectIndex).mId;
	}

	public static int getId(int listIndex) {
		return mList.get(listIndex).mId;
	}

	public static int getSelectIndex() {
		return mSelectIndex;
	}

	public static void setSelectIndex(int index) {
		mSelectIndex = index;
	}

	public static void setSelected(int listIndex, boolean selected) {
		mList.get(listIndex).mSelected = selected;
	}

	public static boolean getSelected(int listIndex) {
		return mList.get(listIndex).mSelected;
	}

	public static void clearSelected() {
		for (AlbumCanvasData data : mList) {
			data.mSelected = false;
		}
	}

	public static int getSelectedCount() {
		int count = 0;
		for (AlbumCanvasData data : mList) {
			if (data.mSelected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Renders on demand if the loader thread has not done so yet; returns null when the entry has
	 * no pixel blob.
	 */
	public static Bitmap getThumbnailBitmap(int listIndex, int bgColor) {
		AlbumCanvasData data = mList.get(listIndex);
		if (data.mThumbnailBitmap == null && data.mBlobTmp != null) {
			data.mThumbnailBitmap = createThumbnailBitmapBlob(data.mCanvasData.getWidth(),
					data.mCanvasData.getHeight(), data.mBlobTmp, bgColor);
		}
		return data.mThumbnailBitmap;
	}

	/**
	 * Scales the canvas by a whole-number factor chosen from its longer side and centres the
	 * shorter side with padding. Example: 32x16 gives side 32, magnification 4, a 128 px bitmap,
	 * and paddingH (32-16)/2 = 8, which scales to 32 px, so the rows are drawn from y 32 to 96.
	 */
	private static Bitmap createThumbnailBitmapBlob(int w, int h, byte[] blob, int bgColor) {
		// 正方形の１辺の長さ
		int size = 128;
		int magnification = 1;
		int paddingW = 0;
		int paddingH = 0;
		// 長い方の辺
		int side;
		if (w > h) {
			paddingH = (w - h) / 2;
			side = w;
		} else {
			paddingW = (h - w) / 2;
			side = h;
		}
		switch (side) {
			case 16:
				magnification = 8;
				size = 128;
				break;
			case 24:
				magnification = 6;
				size = 144;
				break;
			case 32:
				magnification = 4;
				size = 128;
				break;
			case 48:
				magnification = 2;
				size = 96;
				break;
			case 64:
				magnification = 2;
				size = 128;
				break;
			case 96:
				magnification = 1;
				size = 96;
				break;
			case 128:
				magnification = 1;
				size = 128;
				break;
			case 160:
				magnification = 1;
				size = 160;
				break;
			case 192:
				magnification = 1;
				size = 192;
				break;
			// Sides not listed keep magnification 1 on a 128 px square.
			default:
				break;
		}
		paddingW *= magnification;
		paddingH *= magnification;
		int x = 0, y = 0;
		// キャンバスBitmap生成
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(bmp);

		// ペイントの設定
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// The fill shows through as the padding bands; pixels are painted with Color.rgb, which is
		// fully opaque, so stored alpha does not affect the thumbnail.
		cvs.drawColor(bgColor);
		// ブロックのrgb各色
		int colorR;
		int colorG;
		int colorB;
		int i = 0;
		int blockNum = 0;
		// Each row is drawn as runs: adjacent pixels with the same RGB are merged into one
		// rectangle, which cuts down the number of drawRect calls.
		while (y < h) {
			x = 0;
			while (x < w) {
				// ピクセルカラー取得
				colorR = (blob[i++] & 0xFF);
				colorG = (blob[i++] & 0xFF);
				colorB = (blob[i++] & 0xFF);
				// Skips the alpha byte, so i now points at the next pixel's R.
				i++;
				// ペイントの色
				paint.setColor(Color.rgb(colorR, colorG, colorB));
				// ブロックの長さ初期化
				blockNum = 0;
				// x方向のブロックの長さ取得
				for (int xx = x + 1; xx < w; xx++) {
					// Compares the RGB of each following pixel in the row; the run stops at the
					// first different colour or at the row end.
					if ((blob[i + blockNum * 4] & 0xFF) == colorR
							&& (blob[i + blockNum * 4 + 1] & 0xFF) == colorG
							&& (blob[i + blockNum * 4 + 2] & 0xFF) == colorB) {
						blockNum++;
					} else {
						break;
					}
				}
				// ピクセルカラーのブロック描画
				cvs.drawRect(x * magnification + paddingW, y * magnification + paddingH,
						(x + blockNum + 1) * magnification + paddingW, (y + 1) * magnification + paddingH, paint);
				// Example: a row of red, red, blue gives blockNum 1 at x 0, so one rectangle is
				// drawn two pixels wide, x jumps to 2 and i skips one more pixel.
				x += blockNum + 1;
				i += blockNum * 4;
			}
			y++;
		}

		return bmp;
	}

	/**
	 * Builds a blank canvas of BLANK_COLOR pixels, inserts it with an empty title, and appends it
	 * to the list only when the insert succeeds.
	 */
	public static void createCanvasData(DbAdapter dbAdapter, int width, int height, int bgColor) {
		AlbumCanvasData data = new AlbumCanvasData();
		data.mCanvasData = new CanvasData();
		data.mCanvasData.setCanvasData(width, height);
		byte[] blob = new byte[width * height * 4];
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 色追加
				blob[i++] = (byte) Definitions.BLANK_COLOR_R;
				blob[i++] = (byte) Definitions.BLANK_COLOR_G;
				blob[i++] = (byte) Definitions.BLANK_COLOR_B;
				blob[i++] = (byte) Definitions.BLANK_COLOR_A;
			}
		}

		long nowTime = System.currentTimeMillis();
		String nowTimeStringTmp = String.valueOf(nowTime);

		data.mCanvasData.setCreateDate(new Date(nowTime));
		data.mCanvasData.setUpdateDate(new Date(nowTime));

		// データベースに追加
		dbAdapter.open();
		data.mId = dbAdapter.insertCanvas(width, height, blob, "", nowTimeStringTmp,0);
		dbAdapter.close();
		// An id of -1 is treated as a failed insert; nothing is added to the list and the blob is
		// dropped.
		if (data.mId != -1) {
			data.mThumbnailBitmap = createThumbnailBitmapBlob(width, height, blob, bgColor);
			data.mBlobTmp = blob;
			mList.add(data);
		}
	}

	/**
	 * Stores a canvas from a short array holding one value per byte, in the same R, G, B, A
	 * layout; blob must hold at least width*height*4 values.
	 */
	public static void createCanvasSampleData(DbAdapter dbAdapter, int width, int height, short[] blob, String title, int bgColor) {
		AlbumCanvasData data = new AlbumCanvasData();
		data.mCanvasData = new CanvasData();
		data.mCanvasData.setCanvasData(width, height);
		data.mCanvasData.setTitle(title);

		byte[] setBlob = new byte[width * height * 4];

		int i = 0;
		int y = 0, x = 0;
		while (y < height) {
			x = 0;
			while (x < width) {
				// Keeps only the low 8 bits of each short, so 255 and 0x1FF both become 0xFF.
				setBlob[i] = (byte) (blob[i] & 0xff);
				i++;
				setBlob[i] = (byte) (blob[i] & 0xff);
				i++;
				setBlob[i] = (byte) (blob[i] & 0xff);
				i++;
				setBlob[i] = (byte) (blob[i] & 0xff);
				i++;
				x++;
			}
			y++;
		}

		dbAdapter.open();
		// No date string is passed, and no create or update date is set on the in-memory
		// CanvasData either.
		data.mId = dbAdapter.insertCanvas(width, height, setBlob, title, null, 0);
		dbAdapter.close();
		if (data.mId != -1) {
			data.mThumbnailBitmap = createThumbnailBitmapBlob(width, height, setBlob, bgColor);
			data.mBlobTmp = setBlob;
			mList.add(data);
		}
	}

	/**
	 * Writes the selected canvas back only when CanvasData reports it was edited, then refreshes
	 * that entry's thumbnail and blob.
	 */
	public static void saveSelectCanvasData(DbAdapter dbAdapter, int bgColor) {
		CanvasData canvasData = getSelectCanvasData();
		if(canvasData.getIsEdit()){
			// 現在のCanvasDataを保存する
			int width = canvasData.getWidth();
			int height = canvasData.getHeight();
			ColorData tmpColor;
			byte[] blob = new byte[width * height * 4];
			int i = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					tmpColor = canvasData.getColorData(x, y);
					// 色更新
					blob[i++] = (byte) (tmpColor.R & 0xff);
					blob[i++] = (byte) (tmpColor.G & 0xff);
					blob[i++] = (byte) (tmpColor.B & 0xff);
					blob[i++] = (byte) (tmpColor.A & 0xff);
				}
			}

			long nowTime = System.currentTimeMillis();
			String nowTimeStringTmp = String.valueOf(nowTime);

			canvasData.setUpdateDate(new Date(nowTime));

			// Uses the same bit layout as setAlbumData reads: bit 0 is set when the grid is
			// hidden, and bit 1 when transparency is on.
			int drawStatus = 0;
			if(!canvasData.getIsGridDraw()) drawStatus += 1;
			if(canvasData.getIsTransparentDraw()) drawStatus += 2;

			// データベースを更新
			dbAdapter.open();
			dbAdapter.updateCanvas(getSelectId(), width, height, blob, nowTimeStringTmp, drawStatus);
			dbAdapter.close();
			mList.get(mSelectIndex).mThumbnailBitmap = createThumbnailBitmapBlob(width, height, blob, bgColor);

			mList.get(mSelectIndex).mBlobTmp = blob;
		}
	}

	/**
	 * Loads the selected canvas's pixels from its database row into a freshly created CanvasData;
	 * width and height come from the list entry, not from the row.
	 */
	public static void setSelectCanvasData(DbAdapter dbAdapter) {
		AlbumCanvasData data = mList.get(mSelectIndex);

		int width = data.mCanvasData.getWidth();
		int height = data.mCanvasData.getHeight();

		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCanvas(data.mId);
		if (cursor.moveToFirst()) {
			do {
				// キャンバス解放と生成
				data.mCanvasData.releaseCanvasData();
				data.mCanvasData.createCanvasData();
				// カラー更新
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
				if (blob != null) {
					int i = 0;
					int r = 0;
					int g = 0;
					int b = 0;
					int a = 0;
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							r = blob[i++] & 0xFF;
							g = blob[i++] & 0xFF;
							b = blob[i++] & 0xFF;
							a = blob[i++] & 0xFF;
							data.mCanvasData.setColor(x, y, r, g, b, a);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
	}

	/**
	 * Does nothing after delete or copy, because both reset the selection to -1.
	 */
	public static void releaseSelectCanvasData() {
		if (mSelectIndex != -1) {
			getSelectCanvasData().releaseCanvasData();
		}
	}

	public static void saveSelectCanvasTitle(DbAdapter dbAdapter) {
		CanvasData canvasData = getSelectCanvasData();
		// データベースを更新
		dbAdapter.open();
		dbAdapter.updateCanvasTitle(getSelectId(), canvasData.getTitle());
		dbAdapter.close();
	}

	public static void saveSelectCanvasFavorite(int listIndex, DbAdapter dbAdapter) {
		CanvasData canvasData = getCanvasData(listIndex);
		// データベースを更新
		dbAdapter.open();
		dbAdapter.updateCanvasFavorite(getId(listIndex), canvasData.getIsFavorite());
		dbAdapter.close();
	}

	public static void saveAlbumSort(int sort, DbAdapter dbAdapter) {
		// データベースを更新
		dbAdapter.open();
		dbAdapter.updateAlbum(sort);
		dbAdapter.close();
	}

	/**
	 * Deletes every checked canvas from the database, then removes them from the list.
	 */
	public static void deleteSelectCanvasData(DbAdapter dbAdapter) {
		int size = mList.size();
		dbAdapter.open();
		for (AlbumCanvasData data : mList) {
			if (data.mSelected) {
				dbAdapter.deleteCanvas(data.mId);
			}
		}
		dbAdapter.close();
		// Goes from the end backwards so that removing an entry does not shift the positions still
		// to be checked.
		for (int i = 0; i < size; i++) {
			if (getSelected(size - i - 1)) {
				mList.get(size - i - 1).mCanvasData.releaseCanvasData();
				mList.remove(size - i - 1);
			}
		}
		mSelectIndex = -1;
	}

	/**
	 * Duplicates each checked canvas as a new row and appends it to the list. The copy keeps size,
	 * pixels, title and draw status, and both of its dates are set to the current time.
	 */
	public static void copySelectCanvasData(DbAdapter dbAdapter, int bgColor) {
		List<Integer> idList = new ArrayList<Integer>();
		// One timestamp is shared by every copy, so in the update-date sort the copies are ordered
		// by id.
		long nowTime = System.currentTimeMillis();
		// Collects the ids first because the insert loop appends to mList, and appending while
		// iterating over it would make the iterator throw.
		for (AlbumCanvasData data : mList) {
			if (data.mSelected) {
				idList.add(data.mId);
			}
		}
		dbAdapter.open();
		for (Integer id : idList) {
			Cursor cursor = dbAdapter.selectCanvas(id);
			if (cursor.moveToFirst()) {
				AlbumCanvasData data = new AlbumCanvasData();
				data.mSelected = false;
				data.mCanvasData = new CanvasData();

				int width = cursor.getInt(cursor.getColumnIndex("size_w"));
				int height = cursor.getInt(cursor.getColumnIndex("size_h"));
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				int draw_status = cursor.getInt(cursor.getColumnIndex("draw_status"));
				String nowTimeStringTmp = String.valueOf(nowTime);
				data.mCanvasData.setCreateDate(new Date(nowTime));
				data.mCanvasData.setUpdateDate(new Date(nowTime));
				data.mId = dbAdapter.insertCanvas(width, height, blob, title, nowTimeStringTmp, draw_status);
				data.mCanvasData.setCanvasData(width, height);
				data.mCanvasData.setTitle(title);
				data.mCanvasData.setIsGridDraw((draw_status & 1) == 0);
				data.mCanvasData.setIsTransparentDraw((draw_status & 2) != 0);
				data.mBlobTmp = blob;
				data.mThumbnailBitmap = createThumbnailBitmapBlob(width, height, blob, bgColor);
				mList.add(data);
			}
			cursor.close();
		}
		dbAdapter.close();
		mSelectIndex = -1;
	}

	public static int getAlbumSort() {
		return mAlbumSort;
	}
	public static void setAlbumSort(int sort) {
		mAlbumSort = sort;
	}
	/**
	 * Sorts mList in place with the comparator chosen by mAlbumSort.
	 */
	public static void createAlbumSortIdx(){
		switch (mAlbumSort) {
			case Definitions.ALBUM_SORT_UPDATE:
				Collections.sort(mList, new AlbumSortUpdate());
				break;
			case Definitions.ALBUM_SORT_TITLE:
				Collections.sort(mList, new AlbumSortTitle());
				break;
			case Definitions.ALBUM_SORT_FAVORITE:
				Collections.sort(mList, new AlbumSortFavorite());
				break;
			default:
				Collections.sort(mList, new AlbumSortNone());
				break;
		}
	}

	/**
	 * Orders entries by ascending database id.
	 */
	static class AlbumSortNone implements Comparator<AlbumCanvasData> {
		public int compare(AlbumCanvasData o1, AlbumCanvasData o2) {
			if(o1.mId > o2.mId) {
				return 1;
			} else if(o1.mId < o2.mId) {
				return -1;
			} else {
				return  0;
			}
		}
	}

	/**
	 * Puts canvases with no update date first, then sorts by ascending date, with equal dates
	 * broken by ascending id.
	 */
	static class AlbumSortUpdate implements Comparator<AlbumCanvasData> {
		public int compare(AlbumCanvasData o1, AlbumCanvasData o2) {
			Date f1 = o1.mCanvasData.getUpdateDate();
			Date f2 = o2.mCanvasData.getUpdateDate();
			if(f1 == null && f2 == null) {
				return (o1.mId <= o2.mId ? -1 : 1);
			} else if(f1 == null) {
				return -1;
			} else if(f2 == null) {
				return 1;
			} else {
				return (f1.compareTo(f2) == 0 ? (o1.mId <= o2.mId ? -1 : 1) : f1.compareTo(f2));
			}
		}
	}

	static class AlbumSortUpdate2 implements Comparator<AlbumCanvasData> {
		public int compare(AlbumCanvasData o1, AlbumCanvasData o2) {
			if(o1.mCanvasData.getUpdateDate() == null && o2.mCanvasData.getUpdateDate() == null) {
				return 0;
			} else if(o1.mCanvasData.getUpdateDate() == null) {
				return -1;
			} else if(o2.mCanvasData.getUpdateDate() == null) {
				return 1;
			} else {
				return (o1.mCanvasData.getUpdateDate().compareTo(o2.mCanvasData.getUpdateDate()) == 0 ? 0 : o1.mCanvasData.getUpdateDate().compareTo(o2.mCanvasData.getUpdateDate()));
			}
		}
	}

	/**
	 * Puts entries with null or empty titles first, then sorts titles in descending string order
	 * (for example "B" before "A"), with equal titles broken by id.
	 */
	static class AlbumSortTitle implements Comparator<AlbumCanvasData> {
		public int compare(AlbumCanvasData o1, AlbumCanvasData o2) {
			String t1 = o1.mCanvasData.getTitle();
			String t2 = o2.mCanvasData.getTitle();
			boolean tFlag1 = ((t1 == null || t1.length() == 0) ? true : false);
			boolean tFlag2 = ((t2 == null || t2.length() == 0) ? true : false);
			if(tFlag1 && tFlag2) {
				return (o1.mId <= o2.mId ? -1 : 1);
			} else if(tFlag1) {
				return -1;
			} else if(tFlag2) {
				return 1;
			} else {
				return (t2.compareTo(t1) == 0 ? (o1.mId <= o2.mId ? -1 : 1) : t2.compareTo(t1));
			}
		}
	}

	/**
	 * Puts non-favourites before favourites, with each group in ascending id order.
	 */
	static class AlbumSortFavorite implements Comparator<AlbumCanvasData> {
		public int compare(AlbumCanvasData o1, AlbumCanvasData o2) {
			int f1 = (o1.mCanvasData.getIsFavorite() ? 1 : 0);
			int f2 = (o2.mCanvasData.getIsFavorite() ? 1 : 0);
			if(f1 > f2) {
				return 1;
			} else if(f1 < f2) {
				return -1;
			} else {
				return  (o1.mId <= o2.mId ? -1 : 1);
			}
		}
	}

}
