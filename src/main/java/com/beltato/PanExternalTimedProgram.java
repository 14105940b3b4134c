/*
 * Bordered panel shell for a timed program, with a border layout, a 10-pixel empty margin and a
 * title kept only as a field.
 */
package com.beltato;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class PanExternalTimedProgram extends JPanel {
	private static final long serialVersionUID = 1L;
	private String Title;
	/**
	 * Static, so every instance shares one table and its five column names.
	 */
	static JTable fg1 = null; 
	static String fg1_FieldName[] = {"Step", "Voltage", "Current", "Time", "Output"};
	
	JPanel palButtonTab0 = new JPanel(new BorderLayout()); 
		
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}	
	
	/**
	 * Package-private, so only code in com.beltato can build it.
	 */
	PanExternalTimedProgram() {
		super();     
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10)); 
	} 
}
