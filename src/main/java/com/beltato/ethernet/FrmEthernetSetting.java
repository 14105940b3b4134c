/*
 * A window for keeping a list of terminals, each with an id, a description, a remote IP and a
 * remote port. The list is shown in a read-only table on the left, with edit fields and buttons on
 * the right. When the window opens, mapTerminal is reloaded and copied into the table, sorted by
 * id. Selecting a row copies it into the fields and keeps it in benTerminal, and the buttons are
 * then enabled by comparing the fields with that row. Each button changes mapTerminal from the
 * fields, saves it and rebuilds the table. Closing the window empties the combo box given to the
 * constructor.
 */
package com.beltato.ethernet;

import com.beltato.MyButton;
import com.beltato.publics.ComboBox_String;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FrmEthernetSetting extends JFrame {

	private static final long serialVersionUID = 1L;
	private ComboBox_String cmbEthernet = null;

	/**
	 * Each field is 9 columns wide (11 - 2). txtID is made read-only in initUI, so it only gets
	 * text from a selected row.
	 */
	private JTextField txtID = new JTextField(11 - 2), txtDescription = new JTextField(11 - 2), txtRemoteIP = new JTextField(11 - 2), txtRemotePort = new JTextField(11 - 2);
	private MyButton butDelete = new MyButton("Delete"), butUpdate = new MyButton("Update"), butCreate = new MyButton("Create");
	/**
	 * The two starting rows stay on screen if the reloaded map is empty, because refreshTable is
	 * then not called. Cells cannot be edited, so every change goes through the fields and
	 * buttons.
	 */
	private JTable table = new JTable(new DefaultTableModel(new Object[][] { { 1, "ITD-Test", "192.168.1.178", 4001 }, { 2 } }, new String[] { "ID", "Description", "Remote IP", "Remote Port" })) {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	/**
	 * Holds the row last selected, read back from the table. It is null until the first selection
	 * and is kept until another row is selected, even across saves.
	 */
	private BenTerminal benTerminal = null;
	/**
	 * The terminals kept by db, reloaded when the window opens and saved after each change.
	 */
	private MapTerminal mapTerminal = new MapTerminal();


	public FrmEthernetSetting(ComboBox_String cmbEthernet) {
		this.cmbEthernet = cmbEthernet;
		initUI();
	}	
	
	void initUI() {
		JPanel panEdit = new JPanel(), panID = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 0)), panDescription = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 0));
		JPanel panRemoteIP = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 0)), panRemotePort = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 0)), panRemoteButs = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 20));
		JLabel labID = new JLabel("ID:"), labDescription = new JLabel("Description:");
		JLabel labRemoteIP = new JLabel("Remote IP:"), labRemotePort = new JLabel("Remote Port:");
		Dimension dim = new Dimension(80, 20);

		setTitle("Ethernet setting");
		setBounds(100, 100, 580, 240);
		// This replaces the position set by setBounds, so only the 580 x 240 size from that call
		// remains.
		setLocationRelativeTo(getOwner());
		panEdit.setPreferredSize(new Dimension(200, 200));

		// With auto-resize off, the preferred widths hold (50 + 100 + 100 + 90 = 340 px), and the
		// scroll pane scrolls sideways when the view is narrower.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumn(table.getColumnName(0)).setPreferredWidth(50);
		table.getColumn(table.getColumnName(1)).setPreferredWidth(100);
		table.getColumn(table.getColumnName(2)).setPreferredWidth(100);
		table.getColumn(table.getColumnName(3)).setPreferredWidth(90);

		
		labID.setHorizontalAlignment(JLabel.RIGHT);
		labDescription.setHorizontalAlignment(JLabel.RIGHT);
		labRemoteIP.setHorizontalAlignment(JLabel.RIGHT);
		labRemotePort.setHorizontalAlignment(JLabel.RIGHT);
		
		labID.setPreferredSize(dim);
		labDescription.setPreferredSize(dim);
		labRemoteIP.setPreferredSize(dim);
		labRemotePort.setPreferredSize(dim);
		
		// Every field starts empty, so all three buttons start disabled until a row is selected or
		// text is typed.
		txtID.setEditable(false);
		butDelete.setEnabled(false);
		butUpdate.setEnabled(false);
		butCreate.setEnabled(false);

		panID.add(labID);
		panID.add(txtID);
		panDescription.add(labDescription);
		panDescription.add(txtDescription);
		panRemoteIP.add(labRemoteIP);
		panRemoteIP.add(txtRemoteIP);
		panRemotePort.add(labRemotePort);
		panRemotePort.add(txtRemotePort);
		panRemoteButs.add(butDelete);
		panRemoteButs.add(butUpdate);
		panRemoteButs.add(butCreate);
		
		panEdit.add(panID);
		panEdit.add(panDescription);
		panEdit.add(panRemoteIP);
		panEdit.add(panRemotePort);
		panEdit.add(panRemoteButs);
		// A JFrame's content pane uses BorderLayout, so the table fills the center and the edit
		// panel keeps its 200 px width on the east side.
		add(new JScrollPane(table));
		add(panEdit, BorderLayout.EAST);
		listener();
	}
	

	void listener() {
		addWindowListener(new WindowListener() {
			
			@Override
			public void windowOpened(WindowEvent e) {
				// windowOpened fires only the first time the frame is shown, so the list is read
				// once for each window instance.
				mapTerminal.reload();
				if (!mapTerminal.isEmpty())
					refreshTable();
			}
			
			@Override
			public void windowIconified(WindowEvent e) {}
			
			@Override
			public void windowDeiconified(WindowEvent e) {}
			
			@Override
			public void windowDeactivated(WindowEvent e) {}
			
			@Override
			public void windowClosing(WindowEvent e) {
				cmbEthernet.removeAllItems();

			}
			
			@Override
			public void windowClosed(WindowEvent e) {}
			
			@Override
			public void windowActivated(WindowEvent e) {}
		});

		// Only the ID column uses this renderer, which gives it the header's background and
		// centered text.
		table.getColumn(table.getColumnName(0)).setCellRenderer(new MyCellRenderer());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The event is skipped while the selection is still changing. It is also skipped
				// when the selection becomes empty, for example when refreshTable drops all rows.
				if(e.getValueIsAdjusting() || table.getSelectedRow() < 0)
					return;

				BenTerminal bt = tableRowToObject();
				ObjectToText(bt);
				// benTerminal is set after the fields are filled, so both hold the same values.
				// Update then stays off until a field changes, and Create stays off until the
				// description differs.
				benTerminal = bt;
				refreshButtonEnable();
			}
		});
		
		ActionListener butListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// All three actions read the fields, not the selected row. Delete and Update use
				// the id shown in txtID as the key.
				BenTerminal bt = TextToObject();
				if (e.getSource() == butDelete) {
					mapTerminal.remove(bt.getId() + "");
				} else if (e.getSource() == butUpdate) {
					mapTerminal.put(bt.getId() + "", bt);
				} else {
					// A new entry takes the next id after the highest one in use.
					int id = 0;
					// With ids 1, 2 and 5, id ends at 5 and the new entry is stored under "6". An
					// empty map gives 1. The id in the fields is ignored here.
					for (BenTerminal old : mapTerminal.values())
						id = Math.max(id, old.getId());
					mapTerminal.put((id + 1) + "", new BenTerminal(id + 1, bt.getDescription(), bt.getRemoteIP(), bt.getRemotePort()));
				}
				// The whole map is written after each change. Rebuilding the table then clears the
				// selection, but the fields keep their text.
				mapTerminal.save();
				refreshTable();
			}
		};
		butDelete.addActionListener(butListener);
		butUpdate.addActionListener(butListener);
		butCreate.addActionListener(butListener);

		txtDescription.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				refreshButtonEnable();
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		});

		txtRemoteIP.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				refreshButtonEnable();
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		});
		
		txtRemotePort.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				refreshButtonEnable();
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		});
	}

	/**
	 * Shows the entries of mapTerminal, ordered by id.
	 */
	private void refreshTable() {
		DefaultTableModel dtm = (DefaultTableModel) table.getModel();
		// Removing all rows also drops the starting sample rows.
		dtm.setRowCount(0);
		ArrayList<BenTerminal> list = new ArrayList<BenTerminal>(mapTerminal.values());
		// mapTerminal is a HashMap with no fixed order, so the rows are sorted by id before they
		// are added.
		list.sort(Comparator.comparingInt(BenTerminal::getId));
		for (BenTerminal bt : list) {
			dtm.addRow(new Object[] { bt.getId(), bt.getDescription(), bt.getRemoteIP(), bt.getRemotePort() });
		}
	}

	/**
	 * Object 转成 Text
	 * @param bt
	 */
	private void ObjectToText(BenTerminal bt) {
		txtID.setText(bt.getId() + "");
		txtDescription.setText(bt.getDescription());
		txtRemoteIP.setText(bt.getRemoteIP());
		txtRemotePort.setText(bt.getRemotePort() + "");
	}
	
	/**
	 * 选定行转成 Object
	 * @return
	 */
	private BenTerminal tableRowToObject() {
		int row = table.getSelectedRow();
		// ID and port are held as numbers in the model and parsed back through toString. An empty
		// cell (the second starting row holds only an ID) reads as "", and an empty port as 0.
		int id = Integer.parseInt(table.getValueAt(row, 0).toString());
		String desc = Objects.toString(table.getValueAt(row, 1), "");
		String ip = Objects.toString(table.getValueAt(row, 2), "");
		int port = Integer.parseInt(Objects.toString(table.getValueAt(row, 3), "0"));
		return new BenTerminal(id, desc, ip, port);
	}
	
	/**
	 * 文本转成 Object
	 * @return
	 */
	private BenTerminal TextToObject() {
		// An empty ID reads as 0 (no id), as when creating with no row selected. A port field that
		// is empty or not a number reads as 0 too.
		int id = txtID.getText().trim().isEmpty() ? 0 : Integer.parseInt(txtID.getText().trim());
		String desc = txtDescription.getText().trim();
		String ip = txtRemoteIP.getText().trim();
		// Only an all-digit port is parsed, so "-1" or "8a" becomes 0. A string of digits too long
		// for an int still matches, and parseInt then throws NumberFormatException.
		int port = txtRemotePort.getText().trim().matches("\\d+") ? Integer.parseInt(txtRemotePort.getText().trim()) : 0;
		return new BenTerminal(id, desc, ip, port);
	}
	
	/**
	 * 刷新保存按钮状态
	 */
	private void refreshButtonEnable() {
		boolean blID = txtID.getText() != null && txtID.getText().trim().length() > 0;  // ID 
		boolean blDesc = txtDescription.getText() != null && txtDescription.getText().trim().length() > 0;  // Description
		boolean blIP = txtRemoteIP.getText() != null && txtRemoteIP.getText().trim().length() > 0;  // IP
		boolean blPort = txtRemotePort.getText() != null && txtRemotePort.getText().trim().matches("\\d+");  // Port
		// all needs the three editable fields filled and a numeric port. The id is not part of
		// this check.
		boolean all = blDesc && blIP && blPort;
		BenTerminal bt = TextToObject();
		// Delete only needs an id, and the id comes only from a selected row.
		butDelete.setEnabled(blID);
		// Before any selection, Create needs only all. After a selection the description must also
		// differ: for example, selecting row "A" and changing only the IP leaves Create off but
		// turns Update on.
		butCreate.setEnabled(all
							&& (benTerminal == null
							|| !Objects.equals(benTerminal.getDescription(), bt.getDescription())));   // 选定了 且 不相等时,才生效
		// Update needs a selected id and at least one change. The port is compared as an int, so
		// "020" against 20 does not count as a change.
		butUpdate.setEnabled(blID && all
							&& benTerminal != null
							&& (!Objects.equals(benTerminal.getDescription(), bt.getDescription())
								|| !Objects.equals(benTerminal.getRemoteIP(), bt.getRemoteIP())
								|| benTerminal.getRemotePort() != bt.getRemotePort()));
	}
	
	
	class MyCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer treats this color as the unselected background, so super
			// still paints selected ID cells in the table's selection color.
			setBackground(table.getTableHeader().getBackground());
			setHorizontalAlignment(JLabel.CENTER);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
