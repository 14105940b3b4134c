/*
 * A String combo box whose font is a plain-style copy of the default text field font, with the
 * same name and size.
 */
package com.beltato.publics;

import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComboBox_String extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private Font font = new JTextField().getFont();
	
	/**
	 * 构造函数
	 */
	public ComboBox_String() {
		setFont(new Font(font.getFontName(), Font.PLAIN, font.getSize()));
	}
}
