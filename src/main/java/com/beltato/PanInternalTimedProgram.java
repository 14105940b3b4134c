/*
 * Builds one shared Swing panel holding a 20-step table of voltage, current and time values. Its
 * Run, Read and Save buttons set flags on the APP instance, and Clear resets the table.
 * Double-clicking a voltage or current cell opens a slider popup, and double-clicking a time cell
 * opens an H:mm:ss spinner popup; both change listeners format the new value and write it back
 * through the table model. A custom renderer colours each active step green, or red when it
 * exceeds ps.getUwl() or the maximum power, and draws inactive steps in black. The table model
 * reads and writes tableITP_data and tableITP_FieldName directly, so the popups, Clear and the
 * renderer all share that one array.
 */
package com.beltato;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class PanInternalTimedProgram extends JPanel
{
	private static final long serialVersionUID = 1L;	
	APP app = APP.getInstance();
	/**
	 * Backing store for the table model: 20 rows of step label, zero voltage, zero current and
	 * zero time. getRowCount returns this array's length, and the Clear loop and the renderer's
	 * default of 20 rely on that size.
	 */
	Object[][] tableITP_data = {{"1", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"2", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"3", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"4", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"5", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"6", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"7", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"8", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"9", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"10",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"11",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"12",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"13",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"14",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"15",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"16",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"17",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"18",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"19",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"},
								{"20",app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00"}};
	/**
	 * getColumnCount returns this array's length, so the model has four columns; refreshLanguage
	 * replaces the entries with localized text.
	 */
	String[] tableITP_FieldName = {"Step", "Voltage(V)", "Current(A)", "Time"};
	public JTable table = null;
	MyButton butRun = new MyButton("Run");
	MyButton butClear = new MyButton("Clear Table");
	MyButton butRead = new MyButton("Read From PS");
	MyButton butSave = new MyButton("Save To PS");	
	PowerSupply ps = PowerSupply.getInstance();
	/**
	 * One slider serves both voltage and current cells; each double-click resets its maximum and
	 * value to the scale of the clicked column.
	 */
	JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	JPopupMenu pop = new JPopupMenu();
	JPopupMenu popTime = new JPopupMenu();	
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner spnHMS = null;
	JSpinner.DateEditor sjde = null;	
	/**
	 * Leading hour digit of the last time text the spinner listener wrote, used to tell whether an
	 * out-of-range hour wrapped below zero or ran past nine.
	 */
	int hourLast = 0;
	
	private static PanInternalTimedProgram instance =null;
	
	/**
	 * Creates the panel on first call; synchronized so two threads calling at the same time cannot
	 * each build one.
	 */
	public static synchronized PanInternalTimedProgram getInstance()
	{
		if(instance==null)
			instance = new PanInternalTimedProgram();
		return instance;
	}
	
	private PanInternalTimedProgram()
	{
		setName("ITP");
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		initUI();	
	}
	private void initUI()
	{
		
		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));		
		pop.add(sliCell);
		
		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));
		Date dt = null;
		try 
		{
			// Gives the spinner an initial zero time; if parsing fails, dt stays null and is still
			// passed to setValue.
			dt = FrmPSCS.timeFormat.parse("0:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sdmHMS.setValue(dt);		
		spnHMS = new JSpinner(sdmHMS);
		// The H pattern shows the hour without a leading zero, matching the single-digit hour text
		// the table stores.
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(sjde);
		spnHMS.setPreferredSize(new Dimension(75, 22));		
		popTime.add(spnHMS);
		
		TableModelE tableITP_dtm = new TableModelE();
		
		table = new JTable(tableITP_dtm);		
		table.addMouseListener(new fgMouseListener());		
		TableColumn firstColumn = table.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(60);
		firstColumn.setMaxWidth(80);
		firstColumn.setMinWidth(40);	
		table.getColumnModel().getColumn(3).setPreferredWidth(10);
		table.setRowSelectionAllowed(false);
		table.setRowHeight(20);
		table.setGridColor(ps.gridLineColor);
		table.setShowGrid(true);		
		// Each column gets its own CellRendererITP; the renderer treats the step column separately
		// from the value columns.
		for(int i=0; i<table.getColumnCount(); i++)
		{
			table.getColumn(table.getColumnName(i)).setCellRenderer(new CellRendererITP());
		}
		
		JPanel palButtonTab = new JPanel(new BorderLayout());
		palButtonTab.setBorder(new EmptyBorder(10, 30, 0, 30));	
		JPanel palButtonTab1R_W = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel palButtonTab1R_C = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		JPanel palButtonTab1R_E = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		palButtonTab1R_W.add(butRun);		
		palButtonTab1R_C.add(butRead);
		palButtonTab1R_C.add(butSave);		
		palButtonTab1R_E.add(butClear, BorderLayout.EAST);		
		palButtonTab.add(palButtonTab1R_W, BorderLayout.WEST);
		palButtonTab.add(palButtonTab1R_C);
		palButtonTab.add(palButtonTab1R_E, BorderLayout.EAST);		
		// Must run after the table exists because it sets header values on the table's column
		// model; listener() comes last so handlers attach to finished components.
		refreshLanguage();
		add(new JScrollPane(table));
		add(palButtonTab, BorderLayout.SOUTH);
		listener();
		
	}
	private void listener()
	{
		sliCell.addChangeListener(new MyChangeListener());
		spnHMS.addChangeListener(new MyChangeListener());
		butRun.addActionListener(new MyActionListener());
		butRead.addActionListener(new MyActionListener());
		butSave.addActionListener(new MyActionListener());		
		butClear.addActionListener(new MyActionListener());		
		table.getModel().addTableModelListener(new TableModelListener()
		{
            public void tableChanged(TableModelEvent e)
            {
            }  
        }); 
	}
	public void refreshLanguage()
	{
		tableITP_FieldName[0] = FrmPSCS.lang.getString("Lang_Step"); 
		tableITP_FieldName[1] = FrmPSCS.lang.getString("Lang_Voltage")+"(V)"; 
		tableITP_FieldName[2] = FrmPSCS.lang.getString("Lang_Current")+"(A)"; 
		tableITP_FieldName[3] = FrmPSCS.lang.getString("Lang_Time");    
		     
		table.getColumnModel().getColumn(0).setHeaderValue(tableITP_FieldName[0]);
		table.getColumnModel().getColumn(1).setHeaderValue(tableITP_FieldName[1]);
		table.getColumnModel().getColumn(2).setHeaderValue(tableITP_FieldName[2]);
		table.getColumnModel().getColumn(3).setHeaderValue(tableITP_FieldName[3]);
        
		// The caption depends on app.isRunETP: Run while it is false, Stop otherwise.
		if(!app.isRunETP)
			butRun.setText(FrmPSCS.lang.getString("Lang_Run"));		
		else
			butRun.setText(FrmPSCS.lang.getString("Lang_Stop"));
		
		butRead.setText(FrmPSCS.lang.getString("Lang_Read_From_PS"));
		butSave.setText(FrmPSCS.lang.getString("Lang_Save_To_PS"));
		butClear.setText(FrmPSCS.lang.getString("Lang_Clear_Table"));
	}
	class MyChangeListener implements ChangeListener
	{
		/**
		 * The slider and the spinner share this listener; any source other than the slider is
		 * handled as the spinner.
		 */
		public void stateChanged(ChangeEvent event) 
		{
			if(event.getSource().equals(sliCell))
			{				
				float value;
				String text;
				
				if(table.getSelectedColumn()==1)	//Voltage
				{
					// The slider holds a scaled integer: with a setting of 100, position 1234
					// becomes 12.34, which is formatted and written into the selected cell.
					value = sliCell.getValue()/ (float)ps.getVoltFormatSetting();
					text = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(value);
					table.setValueAt(text, table.getSelectedRow(), table.getSelectedColumn());
				}
				else if(table.getSelectedColumn()==2)	//Current
				{
					value = sliCell.getValue()/ (float)ps.getCurrFormatSetting();
					text = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(value);
					table.setValueAt(text, table.getSelectedRow(), table.getSelectedColumn());
				}			
			}
			else
			{				
				int r = table.getSelectedRow();
				int c = table.getSelectedColumn();
				
				String text = "";
				Date spinnerDate = (Date) spnHMS.getValue();
				int hour = spinnerDate.getHours(); 
				// The table stores a single hour digit, so an hour above 9 is treated as a wrap.
				// Stepping down from 0:00:05 gives hour 23 with hourLast 0, so the text stays
				// 0:00:00; stepping up from 9:30:00 gives hour 10, so it clamps to 9:59:59.
				if(hour > 9)
				{
					if(hourLast == 0)
						text = "0:00:00";
					else
						text = "9:59:59";
				}
				else
				{
					text = FrmPSCS.timeFormat.format(spinnerDate);					
					// A 12:00:00 result is stored as zero, so the renderer's zero-time check still
					// marks that step inactive.
					if(text.equals("12:00:00"))
						text ="0:00:00";
				}
				table.setValueAt(text, r, c);
				
				Date parsedDate = null;
				try 
				{
					// Parsing the clamped text back and loading it into the date model makes the
					// spinner show the clamped time; a failed parse is ignored and leaves
					// parsedDate null.
					parsedDate = FrmPSCS.timeFormat.parse(text);
				} catch (ParseException e) 
				{				
				}
				sdmHMS.setValue(parsedDate);		
				spnHMS = new JSpinner(sdmHMS);
				// The hour is at most 9 here, so the first character is the whole hour; for
				// example, "9:59:59" gives 9.
				hourLast = Integer.parseInt(text.substring(0, 1));
			}
		}  
	}  
	
	class MyActionListener implements ActionListener
	{
		/**
		 * Run, Read and Save only set flags on APP; this listener does nothing more with them.
		 */
		public void actionPerformed(ActionEvent event) 
		{
			if(event.getSource().equals(butRun))
			{
				app.isRunITP = true;	
			}
			else if(event.getSource().equals(butRead))
			{
				app.isReadProgram = true;
			}
			else if(event.getSource().equals(butSave))
			{
				app.isSaveProgram = true;
			}
			else if(event.getSource().equals(butClear))
			{
				int i;
				// Setting every time to "0:00:00" makes all 20 steps render as inactive; the
				// description field in FrmPSCS.cpts is emptied as well.
				for (i = 0; i < 20; i++) 
				{
					table.setValueAt(0f, i, 1);
					table.setValueAt(0f, i, 2);
					table.setValueAt("0:00:00", i, 3);		
				} 
				FrmPSCS.cpts.txtDescI.setText("");
			} 
		}
	}	
	
	class CellRendererITP extends DefaultTableCellRenderer
	{
		
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent(			
				JTable table, Object value, 
	               boolean isSelected, boolean hasFocus,
	               int row, int column) 
		{
			// The step column is a centred label shaded by row parity, so odd rows are darker
			// grey.
			if(column == 0)
			{
				JLabel cpt = new JLabel((String)value);
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);			
				cpt.setBackground(row % 2 == 1?  new Color(229,229,229): new Color(242,242,242));
				return cpt;
			}
			else if(column == 1||column == 2||column == 3)
			{
				// rows from the first one with a zero "Time" onwards are inactive
				int inactiveRow = 20;
				// If no row has a zero time, inactiveRow stays 20 and every row counts as active.
				for(int r=0; r < table.getRowCount(); ++r)
				{
					if( table.getValueAt(r,3).toString().equals("0:00:00") )
					{
						inactiveRow = r;
						break;
					}
				}
				// Green is the colour for an active step that stays within all limits.
				Color color = new Color(0,127,0);
				float cellValue=0f, otherValue;				
				if(row>=inactiveRow) 
				{
					color = Color.BLACK;
					cellValue = app.parseFloat(value.toString());	
				}
				else
				{
					if(column==1)
					{
						cellValue = app.parseFloat(value.toString());
						// Red if the voltage exceeds ps.getUwl().getVolt(); otherwise red if
						// voltage times this row's current exceeds getMaxPower, for example 30 V ×
						// 4 A = 120 against a maximum of 100.
						if(cellValue>ps.getUwl().getVolt())   
							color = Color.red;
						else
						{
							otherValue = app.parseFloat(table.getValueAt(row, 2).toString());
							if(cellValue*otherValue>ps.getMaxPower())
								color = Color.red;
						}							
					}
					else if(column==2)
					{						
						cellValue = app.parseFloat(value.toString());	
						// Same check as for voltage, using the current limit and this row's
						// voltage for the power product.
						if(cellValue>ps.getUwl().getCurr())   
							color = Color.red;
						else
						{
							otherValue = app.parseFloat(table.getValueAt(row, 1).toString());
							if(cellValue*otherValue>ps.getMaxPower())
								color = Color.red;
						}
					}					
				}
				setForeground(color);		
				if(column==1||column==1)
					value = app.numberFormat1.format(cellValue);
				// setForeground changes this shared renderer, so each branch above picks a colour
				// before the superclass paints, and the previous cell's colour never carries over.
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			else return null;				
		}   
	}
	
	
	class fgMouseListener implements MouseListener 
	{
		public void mousePressed(MouseEvent event)
		{
		}
		/**
		 * Only double-clicks act, and c>0 excludes the step column.
		 */
		public void mouseClicked(MouseEvent event) 
		{		
			int c, r;			
			if (event.getClickCount() == 2)
			{
				c = table.getSelectedColumn();
				if( c>0 && c<table.getColumnCount() )
				{
					if(c==1 || c==2)
					{
						String valueToString = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()).toString();
						float val =  app.parseFloat(valueToString);
						if(c == 1)
						{
							// The maximum is the limit times the display scale, and the value is
							// scaled the same way: a 30 V limit with a factor of 100 gives 3000,
							// and 12.5 V gives 1250.
							sliCell.setMaximum((int)(ps.getUwl().getVolt()*ps.getVoltFormatDisplay()));
							sliCell.setValue((int)(val*ps.getVoltFormatDisplay()));
						}
						else
						{
							sliCell.setMaximum((int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
							sliCell.setValue((int)(val*ps.getCurrFormatDisplay()));
						}
						r = table.getSelectedRow();
						c = table.getSelectedColumn();
						// The slider is 41 px narrower than the cell and the popup opens 40 px
						// from its left edge, so the slider fits over the cell.
						sliCell.setPreferredSize(new Dimension((int)table.getCellRect(r, c, true).getWidth()-41, 16));
						pop.show(table, (int)table.getCellRect(r, c, true).getX()+40, (int)table.getCellRect(r, c, true).getY()+1);
					}
					else if (c==3)
					{
						Date dt = null;
						r = table.getSelectedRow();
						c = table.getSelectedColumn();						
						try 
						{
							// The cell's text seeds the spinner model; if parsing fails, the trace
							// is printed and no popup opens.
							dt = FrmPSCS.timeFormat.parse(table.getValueAt(r, c).toString());
							sdmHMS.setValue(dt);		
							spnHMS = new JSpinner(sdmHMS);
							spnHMS.setEditor(new JSpinner.DateEditor(spnHMS, "H:mm:ss"));
							popTime.show(table, (int)table.getCellRect(r, c, true).getX()+50, (int)table.getCellRect(r, c, true).getY() );
						} 
						catch (ParseException e) 
						{
							e.printStackTrace();
						}					
					}
				}
			}   
		}	  
		public void mouseExited(MouseEvent event) {
		}
		public void mouseEntered(MouseEvent event) {
		}
		public void mouseReleased(MouseEvent event) {
		}
	}

	/**
	 * Live view of tableITP_data and tableITP_FieldName; writes change the array in place and fire
	 * an update for that one cell.
	 */
	class TableModelE extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		public int getColumnCount() 
		{
			return tableITP_FieldName.length;
		}
		public int getRowCount() 
		{			
			return tableITP_data.length;
		}		
		public String getColumnName(int col) 
		{			
			return tableITP_FieldName[col];
		}
		
		public Object getValueAt(int row, int col) 
		{			
			return tableITP_data[row][col];
		}
		public Class getColumnClass(int c)
		{
			// The type comes from whatever row 0 holds now: String at first, but Float in columns
			// 1 and 2 after Clear writes 0f.
			return getValueAt(0, c).getClass();
		} 
		
		/**
		 * Columns 0 to 3 all return false, so cells change only through the popups and Clear,
		 * which call setValueAt.
		 */
		public boolean isCellEditable(int row, int col) 
		{
			if (col == 4)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		public void setValueAt(Object value, int row, int col) 
		{
			tableITP_data[row][col] = value;
			fireTableCellUpdated(row, col);
		} 
	}
}
