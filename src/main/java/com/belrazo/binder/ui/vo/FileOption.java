/*
 * Describes a file-picking option by an int type, with checked and enabled flags and an add-file
 * entry used by options of type 22. Two options are equal when their types match, except for type
 * 22, where they are equal only when their add-file entries are equal.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileOption{
	/**
	 * Shared instances of types -10 and 500. Because equality goes by type, any option of the same
	 * type equals them, whatever its checked state.
	 */
	public static final FileOption PINNED_HEADER = new FileOption(-10, false);
	public static final FileOption OVERFLOW_MARK = new FileOption(500, false);
	private int type;
	private boolean checked;
	private boolean enabled = true;
	private ChatConfig.AddFileEntry addFileEntry;

	public FileOption(int type, boolean checked) {
		this.type = type;
		this.checked = checked;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ChatConfig.AddFileEntry getAddFileEntry() {
		return addFileEntry;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		FileOption that = (FileOption) obj;

		// An option of type 22 with a null entry equals only itself. The hash still uses type
		// alone, which stays consistent because equal options share type 22.
		if (getType() == 22) {
			if (addFileEntry != null) {
				return addFileEntry.equals(that.getAddFileEntry());
			} else {
				return false;
			}
		} else {
			return new EqualsBuilder().append(type, that.type).isEquals();
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(type).toHashCode();
	}
}
