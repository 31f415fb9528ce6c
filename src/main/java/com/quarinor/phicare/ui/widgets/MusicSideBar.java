/*
 * Draws a vertical strip of sort keys, one per equal slot between the top and bottom padding, and
 * reports touches on it. onDraw splits the height into mSortKey.length slots and stores the slot
 * height in mPiece. processTouch reads mPiece to turn a touch's y into a slot index. A key is
 * passed to the callback only when the touched slot changes, and lifting the finger resets that so
 * the next touch reports again.
 */
package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class MusicSideBar extends View {
  private static final String TAG = "SideBar";
  /**
   * Keys are drawn top to bottom in array order, each in an equal slot; setSortKey replaces the
   * whole array.
   */
  private String[] mSortKey = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
  private static final int PADDING_LEFT = 12;
  private static final int PADDING_RIHGT = 12;
  private Paint mPaint;
  /**
   * Index of the last key reported to the callback; -1 means none, so any key fires.
   */
  private int mIndex = -1;
  private CallBack mCallBack;
  /**
   * Slot height from the latest onDraw, used by processTouch to map a y position to a key.
   */
  private float mPiece;
  private Toast mToast;

  public MusicSideBar(Context context) {
    this(context, null);
  }

  public MusicSideBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    mPaint = new Paint();
    mPaint.setColor(Color.GRAY);
    mPaint.setTextSize(35);
    mPaint.setStyle(Paint.Style.STROKE);
  }

  public interface CallBack {
    public void tounchOnPosition(int index , String key);
  }

  /**
   * The new keys are used by the next draw and touch; slot heights come from the last draw.
   */
  public void setSortKey(String[] keys) {
    mSortKey = keys;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.d(TAG, "onMeasure: ");
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
  }

  /**
   * Exact and unspecified modes take the spec size. Wrap content gives 12 px padding to any side
   * with none, then fits one "W" plus that padding: if "W" measures 30, the width is 30 + 12 + 12
   * = 54.
   */
  private int measureWidth(int widthMeasureSpec) {
    int result = 0;
    int specSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    if (widthMode == MeasureSpec.EXACTLY) {
      Log.d(TAG, "onMeasure hightMode: EXACTLY");
      result = specSize;
    } else if (widthMode == MeasureSpec.AT_MOST) { // wrap content
      if (getPaddingLeft() == 0) {
        setPadding(PADDING_LEFT, getPaddingTop(), getPaddingRight(), getPaddingBottom());
      }
      if (getPaddingRight() == 0) {
        setPadding(getPaddingLeft(), getPaddingTop(), PADDING_RIHGT, getPaddingBottom());
      }
      float textWidth = mPaint.measureText("W");
      result = (int) textWidth + getPaddingLeft() + getPaddingRight();
      Log.d(TAG, "onMeasure widthMode: AT_MOST  width=" + result);
    } else if (widthMode == MeasureSpec.UNSPECIFIED) {
      Log.d(TAG, "onMeasure hightMode: UNSPECIFIED");
      result = specSize;
    }
    return result;
  }

  /**
   * In every mode the height is the spec size, so the strip fills what the parent offers.
   */
  private int measureHight(int heightMeasureSpec) {
    int result = 0;
    int specSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    if (heightMode == MeasureSpec.AT_MOST) {
      Log.d(TAG, "onMeasure hightMode: AT_MOST");
      result = specSize;
    } else if (heightMode == MeasureSpec.EXACTLY) {
      Log.d(TAG, "onMeasure hightMode: EXACTLY");
      result = specSize;
    } else if (heightMode == MeasureSpec.UNSPECIFIED) {
      Log.d(TAG, "onMeasure hightMode: UNSPECIFIED");
      result = specSize;
    }
    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getMeasuredWidth();
    Log.d(TAG, "onDraw width: " + width);
    int height = getHeight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    float startX;
    float startY;
    Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
    // draw text middle
    float fontHeight = -fontMetrics.ascent - fontMetrics.bottom;
    // For example, height 1080 with no padding and 27 keys gives slots of 40 px.
    mPiece = (height - paddingTop - paddingBottom) / (float) (mSortKey.length);
    Log.d(TAG, "onDraw mPiece: " + mPiece);
    // Each baseline is the bottom of its slot raised by half the slack, which centres the glyph.
    // With mPiece 40, fontHeight 30 and no padding, key 0 sits at 40 - 5 = 35.
    startY = getPaddingTop() - (mPiece - fontHeight) / 2;
    Log.d(TAG, "onDraw startY: " + startY);
    for (int i = 0; i < mSortKey.length; i++) {
      // Centres each key horizontally by its own measured width.
      startX = (width - mPaint.measureText(mSortKey[i])) / 2;
      canvas.drawText(mSortKey[i], startX, startY + mPiece * (i + 1), mPaint);
    }
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      processTouch(event);
      break;
    case MotionEvent.ACTION_MOVE:
      processTouch(event);
      break;
    case MotionEvent.ACTION_UP:
      // The next touch fires again, also on the same key.
      mIndex = -1;
      break;
    default:
      break;
    }
    // Claims every event so that the later MOVE and UP events keep arriving.
    return true;
  }

  private void processTouch(MotionEvent event) {
    // With mPiece 40, a touch at y 85 gives 2, key "C". The cast truncates toward zero, so a touch
    // less than one slot above the padding also gives 0.
    int index = (int) ((event.getY() - getPaddingTop()) / mPiece);
    // Moving within one slot does not fire again; only a change of slot does.
    if (index < mSortKey.length && index >= 0 && index != mIndex) {
      Log.d(TAG, "processTouch index: " + index + "   key : " + mSortKey[index]);
      if (mCallBack != null) {
        mCallBack.tounchOnPosition(index, mSortKey[index]);
      }
      mIndex = index;
    }
  }

  /**
   * Cancels any toast shown before and shows the key at index, which must be within mSortKey.
   */
  private void toastPosition(int index) {
    if (mToast == null) {
      mToast = new Toast(getContext());
    }
    mToast.cancel();
    mToast = Toast.makeText(getContext(), "" + mSortKey[index], Toast.LENGTH_SHORT);
    mToast.show();
  }

  public void setCallBack(CallBack callBack) {
    mCallBack = callBack;
  }

}
