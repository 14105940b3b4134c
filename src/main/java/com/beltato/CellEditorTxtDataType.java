/*
 * Table cell editor whose text field takes whole numbers in the table's last row and decimals in
 * other rows, judged by the row selected when the editor is built. DigitKeyAdapter filters keys as
 * they are typed. Whenever the field is added, moved or removed in the component tree, text that
 * does not parse is cleared. Editing starts on a double click or any non-mouse event and ends when
 * the field loses focus; the raw text becomes the cell value.
 */
package com.beltato;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableCellEditor;

class CellEditorTxtDataType extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	JTextField tf = new JTextField();
	JTable table;
	float oldFloat = 0;

	public CellEditorTxtDataType(JTable table) {
		super();
		this.table=table;
		tf.setBorder( BorderFactory.createLineBorder( new Color( 255, 128, 96 )) );
		// The row check runs once, here, so every later edit through this editor keeps the filter
		// chosen now, whatever row it is in.
		if(table.getSelectedRow()==table.getRowCount()-1){
			tf.addKeyListener(new DigitKeyAdapter(EnmDataType.INTEGER));
			tf.addAncestorListener(new AncestorListener() {				
				@Override
				public void ancestorRemoved(AncestorEvent event) {
					sub();					
				}				
				@Override
				public void ancestorMoved(AncestorEvent event) {
					sub();					
				}				
				@Override
				public void ancestorAdded(AncestorEvent event) {
					sub();					
				}
				// Runs after getTableCellEditorComponent has filled the field, so a stored 1.5
				// opens as an empty field in the last row.
				void sub(){
					try{
						Integer.parseInt(tf.getText());						
					}catch(Exception e){
						tf.setText(null);
					}
				}
			});
		}else{
			tf.addKeyListener(new DigitKeyAdapter(EnmDataType.FLOAT));
			tf.addAncestorListener(new AncestorListener() {				
				@Override
				public void ancestorRemoved(AncestorEvent event) {
					sub();
				}
				
				@Override
				public void ancestorMoved(AncestorEvent event) {
					sub();
					
				}
				
				@Override
				public void ancestorAdded(AncestorEvent event) {
					sub();					
				}
				void sub(){
					try{
						func.getFloat(tf.getText());
					}catch(Exception e){
						tf.setText(null);
					}
				}
			});
		}
		
		tf.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// table.getCellEditor() is null once editing has already stopped. The catch
				// absorbs that and any other failure.
				try{
					table.getCellEditor().stopCellEditing();
				}catch(Exception e2){}
			}			
			@Override
			public void focusGained(FocusEvent e) {}
		});
	}
	
	
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// A single click only selects the cell; two or more clicks start editing.
		if(anEvent instanceof MouseEvent){
			MouseEvent e = (MouseEvent) anEvent;
			if(e.getClickCount()>=2){
				return true;
			} 
			return false;
		} 
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the text as a String even for numeric rows; no conversion happens here.
		return tf.getText();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int col) {
		tf.setText(value == null ? "" : value.toString());
		return tf;
	}

}
