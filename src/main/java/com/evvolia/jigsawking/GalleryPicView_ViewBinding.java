/*
 * Binds GalleryPicView's crop view, button list and two click handlers to views found under a root
 * view, and clears them again in unbind. Each button is looked up twice: once to attach its click
 * listener and once for the buttons list. Both lookups use the same id, so they return the same
 * view.
 */
package com.evvolia.jigsawking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lyft.android.scissors2.CropView;

public class GalleryPicView_ViewBinding implements Unbinder {
  private GalleryPicView target;

  private View cropbtnView;
  private View retrybtnView;

  @UiThread
  public GalleryPicView_ViewBinding(GalleryPicView target) {
    // The decor view is the root searched for ids, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GalleryPicView_ViewBinding(final GalleryPicView target, View source) {
    this.target = target;

    View view;
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", CropView.class);
    view = Utils.findRequiredView(source, R.id.cropbtn, "method 'onCropClicked'");
    cropbtnView = view;
    // The debouncing listener collapses rapid repeated taps into a single call to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.retrybtn, "method 'onRetryClicked'");
    retrybtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    target.buttons = Utils.listOf(
        Utils.<ImageButton>findRequiredViewAsType(source, R.id.cropbtn, "field 'buttons'", ImageButton.class), 
        Utils.<ImageButton>findRequiredViewAsType(source, R.id.retrybtn, "field 'buttons'", ImageButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryPicView target = this.target;
    // A second unbind throws because the first has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropView = null;
    target.buttons = null;

    // Removing the listeners means the views no longer hold callbacks into the released activity.
    cropbtnView.setOnClickListener(null);
    cropbtnView = null;
    retrybtnView.setOnClickListener(null);
    retrybtnView = null;
  }
}
