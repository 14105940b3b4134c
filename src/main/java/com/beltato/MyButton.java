/*
 * Text button with 3-pixel side margins and no top or bottom margin.
 */
package com.beltato;

import java.awt.Insets;

import javax.swing.JButton;

public class MyButton extends JButton {

	private static final long serialVersionUID = 1L;

	public MyButton(String txt) {
		super();
		setText(txt);
		setMargin(new Insets(0, 3, 0, 3));
	}

}
