package com.stream.murotal.alquran;

final class IconRequest {
	// Index of the icon in the icon array
	public int iconResId;

	// The target for the icon
	public DrawableTarget target;

	final IconLoader owner;

	private IconRequest(final IconLoader owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored and only picks this package-visible overload.
	 */
	IconRequest(final IconLoader owner, final byte b) {
		this(owner);
	}
}
