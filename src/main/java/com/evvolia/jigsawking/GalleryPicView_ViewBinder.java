/*
 * Gives ButterKnife a GalleryPicView binder; each bind call returns a new binding built only from
 * the target, with finder and source unused.
 */
package com.evvolia.jigsawking;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GalleryPicView_ViewBinder implements ViewBinder<GalleryPicView> {
  @Override public Unbinder bind(Finder finder, GalleryPicView target, Object source) {
    return new GalleryPicView_ViewBinding(target);
  }
}
