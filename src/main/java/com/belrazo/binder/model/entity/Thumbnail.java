package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

public class Thumbnail extends Binder {

	private AtomicReference<String> thumbnailRef = new AtomicReference<>();

	/**
	 * Returns the "thumbnail" property as a long, read through the inherited property accessor.
	 */
	public long getThumbnail() {
		return super.getLongProperty("thumbnail");
	}
}
