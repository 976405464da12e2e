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

	/**
	 * Gets the large thumbnail image of the board, or null when it has none.
	 */
	public Attachment getLargeThumbnail() {
		return thumbnailResource("large_thumbnail");
	}

	/**
	 * Gets the small thumbnail image of the board, or null when it has none.
	 */
	public Attachment getSmallThumbnail() {
		return thumbnailResource("small_thumbnail");
	}

	private Attachment thumbnailResource(String property) {
		String resourceId = super.getStringProperty(property);
		if (resourceId == null || resourceId.isEmpty()) {
			return null;
		}
		Attachment resource = new Attachment();
		resource.setId(resourceId);
		resource.setObjectId(objectId);
		return resource;
	}
}
