/*
 * Builds an avatar-choice dialog with a camera option and an album option. create inflates
 * dialog_avatar_choose with the simpleAlertDialog theme, finds the two text views and makes the
 * layout the content. Dialogs from the constructors have no such views, so the listener setters
 * only work on a dialog made by create.
 */
package com.quarinor.phicare.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.phicare.R;

public class PhiAvatarDialog extends Dialog {

  private Context mContext;

  /**
   * The views of this dialog, set by create. The listener setters act on those views.
   */
  private TextView mCameraText;
  private TextView mAlbumText;

  private static View.OnClickListener mCameraClickLisnter;
  private static View.OnClickListener mAlbumClickLisnter;

  public PhiAvatarDialog(Context context) {
    super(context);
    mContext = context;
  }

  public PhiAvatarDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }


  protected PhiAvatarDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    mContext = context;
  }

  /**
   * Both views are looked up by id in the inflated layout, so the layout must contain camera and
   * album.
   */
  public static PhiAvatarDialog create(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    PhiAvatarDialog dialog = new PhiAvatarDialog(context, R.style.simpleAlertDialog);
    View layout = inflater.inflate(R.layout.dialog_avatar_choose, null);
    dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    dialog.mCameraText = layout.findViewById(R.id.camera);
    dialog.mAlbumText = layout.findViewById(R.id.album);
    dialog.setContentView(layout);
    return dialog;
  }

  /**
   * Replaces any click listener set before on the camera view.
   */
  public void setCameraClickListener(View.OnClickListener lisnter) {
    mCameraText.setOnClickListener(lisnter);
  }

  public void setAlbumClickListener(View.OnClickListener lisnter) {
    mAlbumText.setOnClickListener(lisnter);
  }


}
