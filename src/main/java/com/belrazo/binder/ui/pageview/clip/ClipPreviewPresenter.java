/*
 * Presenter contract for the clip preview, bound to a ClipPreviewView and a Binder, with saveClip
 * storing a clip into a folder.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.VideoInfo;

public interface ClipPreviewPresenter extends Presenter<ClipPreviewView, Binder> {
	void saveClip(VideoInfo recordVo, BinderFolder folder);
}
