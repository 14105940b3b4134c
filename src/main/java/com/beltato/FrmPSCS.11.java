package com.beltato;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

public class FrmPSCS extends JFrame {

	//ETP表格列名
	static String[] tableETP_FieldName = {
		"Step",
		"Voltage(V)",
		"Current(A)",
		"Time",
		"Output"};
	
	/** ETP表格数据模型 */
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return tableETP_FieldName.length;
		}

		public int getRowCount() {
			return tableETP_data.length;
		}

		@Override
		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}

		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col];
		}
		
		@Override
		public Class getColumnClass(int c) {
			// Needs at least one row; each column's type is taken from the value in row 0.
			return getValueAt(0, c).getClass();
		}
		
		/**
		 * Only column 4 (Output) can be edited.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			//ETP表-Output列可编辑
			if (col == 4)
				return true;
			else
				return false;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {
			tableETP_data[row][col] = value;
			// Notifies listeners so the edited cell is redrawn.
			fireTableCellUpdated(row, col);
		}
	}
}
