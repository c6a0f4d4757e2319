package com.telletia.infra.utils;

/**
 * Implemented by objects carrying a settable string identity.
 */
public interface Identifyable {

	/**
	 * Sets an identity to this instance.
	 * 
	 * @param identity
	 *            - identity.
	 */
	public void setIdentity(String identity);

	/**
	 * Gets the identity of this instance.
	 * 
	 * @return string that represents the identity.
	 */
	public String getIdentity();
}
