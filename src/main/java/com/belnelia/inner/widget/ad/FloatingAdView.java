/*
 * Builds a native floating ad as a vertical LinearLayout from the ad's native resource: an
 * optional screen-width image, a one-line title, a description of one to four lines and an action
 * button. render must run before getContentView, which returns null until then. When the resource
 * has no native object, nothing is built. Rendering reports FIRST_URL_LOADED at once, since there
 * is no page to wait for. A NativeClickListener on the layout turns a touch into click reports and
 * a landing page. Key events are never consumed, and destory releases nothing.
 */
package com.belnelia.inner.widget.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.ScreenUtils;
import com.belnelia.inner.widget.ViewOption;

public class FloatingAdView extends BaseAdView<FloatingAd> {
	
	View contentLayout;

	public FloatingAdView(Context context) {
		super(context);
	}

	/**
	 * Decodes a local file and keeps the bitmap's aspect ratio at the given width. For example, a
	 * 600x300 bitmap at width 1080 gives height 300*1080/600 = 540; multiplying first keeps
	 * integer precision. If decoding returns null, the view gets no layout params or background.
	 */
	private ImageView createImageView(String fullpath, int width) {
		ImageView v = new ImageView(context);
		v.setScaleType(ScaleType.CENTER_INSIDE);
		Bitmap bitmap = BitmapFactory.decodeFile(fullpath);
		v.setImageBitmap(bitmap);
		if(bitmap != null){
			int height = bitmap.getHeight() * width / bitmap.getWidth();
			LogUtils.verbose("image Size( " + width + "," + height + " )");
			LayoutParams mediaparamsLayoutParams = new LayoutParams(width, height);
			mediaparamsLayoutParams.weight = 1;
			v.setLayoutParams(mediaparamsLayoutParams);
			// fill the area around the image with its top-left pixel colour
			int color = bitmap.getPixel(0, 0);
			v.setBackgroundColor(color);
		}
		return v;
	}

	/**
	 * The button has no listener of its own, so its touches fall through to the layout's touch
	 * listener. Its padding is in raw pixels while its text size is in dp.
	 */
	private TextView createActionButton() {
		TextView v = new TextView(context);
		v.setText("点击查看");
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		v.setTextColor(0xFFFFFFFF);
		v.setSingleLine(false);
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(20.0f);
		shape.setColor(0xFFFF8C00);
		shape.setShape(GradientDrawable.RECTANGLE);
		v.setBackground(shape);
		v.setPadding(25, 25, 25, 25);
		v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return v;
	}

	private TextView createTitleView(String title) {
		TextView v = new TextView(context);
		v.setText(title);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		v.setTextColor(0xFF101010);
		v.setSingleLine(true);
		return v;
	}

	private TextView createDescView(String desc) {
		TextView v = new TextView(context);
		v.setText(desc);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		v.setTextColor(0xFF696969);
		v.setSingleLine(false);
		v.setEllipsize(TruncateAt.END);
		return v;
	}

	@Override
	public void destory() {
		;
	}

	@Override
	public View getContentView() {
		return contentLayout;
	}

	@Override
	public void render(ViewOption option) {
		// adData and its resource must be set before render; only nativeObj may be null, and then
		// contentLayout keeps its previous value.
		Resource.NativeObj nativeOption = adData.resource.nativeObj;
		if (nativeOption != null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(0xFFF8F8F8);
			layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.contentLayout = layout;
			layout.setOrientation(LinearLayout.VERTICAL);
			// A blank image URL skips the image, so the title becomes the first child.
			if(!LangUtil.isBlank(nativeOption.imageUrl)){
				ImageView img = createImageView(nativeOption.imageUrl, ScreenUtils.getWidthPixels(context));
				layout.addView(img);
			}
			TextView title = createTitleView(nativeOption.title);
			LinearLayout.LayoutParams mediaparamsLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Title and description each get their own LayoutParams with 20px side margins and a
			// 10px top margin.
			mediaparamsLayoutParams.leftMargin = 20;
			mediaparamsLayoutParams.rightMargin = 20;
			mediaparamsLayoutParams.topMargin = 10;
			layout.addView(title, mediaparamsLayoutParams);
			
			TextView desc = createDescView(nativeOption.desprition);
			
			mediaparamsLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mediaparamsLayoutParams.leftMargin = 20;
			mediaparamsLayoutParams.rightMargin = 20;
			mediaparamsLayoutParams.topMargin = 10;
			desc.setMinLines(1);
			desc.setMaxLines(4);
			layout.addView(desc, mediaparamsLayoutParams);
			
			// Added without params, so the vertical layout's defaults apply: match parent width,
			// wrap content height.
			layout.addView(createActionButton());
			reportLoadState(AdLoadState.FIRST_URL_LOADED);
			layout.setOnTouchListener(new NativeClickListener(this, option));
		}
	}

	/**
	 * Returning false leaves every key event unhandled for the host.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

}
