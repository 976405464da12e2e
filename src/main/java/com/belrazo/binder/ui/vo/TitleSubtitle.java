package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TitleSubtitle {

	private String title;

	private String subtitle;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * The object id of the entity, kept as the title.
	 */
	public String getObjectId() {
		return title;
	}

	/**
	 * The item id of the entity, kept as the subtitle.
	 */
	public String getItemId() {
		return subtitle;
	}

	public String getId() {
		return subtitle;
	}

	public void setObjectId(String objectId) {
		this.title = objectId;
	}

	public void setId(String id) {
		this.subtitle = id;
	}

	public void setItemId(String itemId) {
		this.subtitle = itemId;
	}

	/**
	 * The title under the name that the parcel wrappers use.
	 */
	public String getName() {
		return title;
	}

	public void setName(String name) {
		this.title = name;
	}

	/**
	 * The subtitle under the name that the parcel wrappers use.
	 */
	public String getDescription() {
		return subtitle;
	}

	public void setDescription(String description) {
		this.subtitle = description;
	}

	/**
	 * Equal when both title and subtitle match, nulls included. hashCode uses the same two fields,
	 * so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		TitleSubtitle that = (TitleSubtitle) obj;
		return new EqualsBuilder().append(title, that.title)
				.append(subtitle, that.subtitle)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(title)
				.append(subtitle)
				.toHashCode();
	}
}
