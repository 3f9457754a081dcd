/*
 * Gives ButterKnife a CameraPicView binder; bind ignores the finder and source and builds the
 * binding from the target alone.
 */
package com.evvolia.jigsawking;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CameraPicView_ViewBinder implements ViewBinder<CameraPicView> {
  @Override public Unbinder bind(Finder finder, CameraPicView target, Object source) {
    return new CameraPicView_ViewBinding(target);
  }
}
