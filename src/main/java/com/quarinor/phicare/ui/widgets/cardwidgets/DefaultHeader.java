/*
 * Card header view that inflates card_header into itself and passes setters straight to its icon,
 * title, subtitle and action image; the title and subtitle setters take either a string resource
 * id or a string.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.R;

public class DefaultHeader extends FrameLayout {

  private ImageView mIcon;
  private TextView mTitle;
  private TextView mSubtitle;
  private ImageView mAction;

  public DefaultHeader(Context context) {
    super(context);

    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.card_header, this);
    mIcon = (ImageView) findViewById(R.id.card_header_icon);
    mTitle = (TextView) findViewById(R.id.card_header_title);
    mSubtitle = (TextView) findViewById(R.id.card_header_subtitle);
    mAction = (ImageView) findViewById(R.id.card_header_action);
  }

  public void setIcon(int resourceId) {
    mIcon.setImageResource(resourceId);
  }

  public void setTitle(int resourceId) {
    mTitle.setText(resourceId);
  }

  public void setTitle(String title) {
    mTitle.setText(title);
  }

  public void setSubtitle(int resourceId) {
    mSubtitle.setText(resourceId);
  }

  public void setSubtitle(String subtitle) {
    mSubtitle.setText(subtitle);
  }

  public void setAction(int resourceId) {
    mAction.setImageResource(resourceId);
  }

  /**
   * The click listener goes on the action image only, not on the whole header.
   */
  public void setActionClickListener(View.OnClickListener listener) {
    mAction.setOnClickListener(listener);
  }
}
