/*
 * Host callbacks; showIndiceContent receives a tapped index's text fields.
 */
package com.allavik.wqqx.view;

public interface DialogListener {

	public void showWarnList();

	public void showIndiceContent(String name, String content, String level,
			String brief);
}
