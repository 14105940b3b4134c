/*
 * Builds a singleton Swing panel for editing A, B and C presets of the power supply and for
 * previewing a waveform that moves from one preset to another and back. The user edits voltage,
 * current and time per preset in tableABC, and six transition times in tableTime. The run combo
 * picks the start and end letters. Each canvas paint calls ABC.refreshABC to rebuild five waveform
 * points from the tables and then draws them. A click, move, click drag on the canvas writes
 * clamped values back into the tables, while the Apply and Run buttons only raise flags on the
 * shared APP instance.
 */
package com.beltato;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Swing singleton panel: the controls go at the top and the preview canvas fills the rest. All
 * nested classes read and write this instance's tables and combo directly.
 */
public class PanWaveFormGenerator extends JPanel {

	private static final long serialVersionUID = 1L;

	JPanel panWFPS = new JPanel(new BorderLayout());// 波形视图
	private JPanel panWFPS2 = new JPanel(new BorderLayout());// 波形视图画布
	/**
	 * Preview canvas; it reads the tables on every paint, so any table or combo change only needs
	 * a repaint to show.
	 */
	PanCanvas panCanvas = new PanCanvas();

	JPanel panTopFuncABC = new JPanel();
	JPanel panTopABCSelect = new JPanel(new BorderLayout());
	JPanel panTopRange = new JPanel(new BorderLayout());	
	JPanel panTopTransitTime = new JPanel();
	JPanel panTopRun = new JPanel(new BorderLayout());

	JScrollPane spanABC = null;
	/**
	 * Headers of tableABC. Index 0 is the label column, and indexes 1 to 3 are the preset letters
	 * that refreshABC and the click handler match against point names.
	 */
	private String[] fieldNameABC = {"", "A", "B", "C"};
	/**
	 * Serves as both the tableTime headers and the cmbRun items. refreshABC finds a transition's
	 * time by its position in this array, so the order here must match tableTime's columns.
	 */
	private String[] fieldNameTime = {"A-B", "B-A", "A-C", "C-A", "B-C", "C-B"};
	/**
	 * Row 0 holds voltage, row 1 current and row 2 time. Code reads the time row as getRowCount()
	 * - 1, so any row added must go before it.
	 */
	DefaultTableModel dtmABC = new DefaultTableModel(new Object[][]{
				{"Voltage(V)", 0f, 0f, 0f},
				{"Current(A)", 0f, 0f, 0f},
				{"Time(S)", 0, 0, 0}}, fieldNameABC) {

		private static final long serialVersionUID = 1L;

		// The column class comes from the current value in row 0. Once the click handler writes a
		// formatted String there, the class becomes String.
		public Class<?> getColumnClass(int columnIndex) {
			Object obj = this.getValueAt(0, columnIndex);
			return obj == null ? String.class : obj.getClass();
		}

		// Only the label column (header "") is read-only; the A, B and C columns accept edits.
		public boolean isCellEditable(int row, int column) {
			if (fieldNameABC[column] != "") {
				return true;
			} else {
				return false;
			}
		}
	};
	public JTable tableABC = new JTable(dtmABC);
	/**
	 * One row of string times, one per directed transition; its model listener caps each entry at
	 * 20.
	 */
	JTable tableTime = new JTable(new DefaultTableModel(new String[][]{{"0", "0", "0", "0", "0", "0"}}, fieldNameTime));

	//量程选择
	ButtonGroup buttonGroupRange = new ButtonGroup();
	JRadioButton rbut16 = new JRadioButton("16V/5A");
	JRadioButton rbut27 = new JRadioButton("27V/3A");
	JRadioButton rbut36 = new JRadioButton("36V/2.2A");

	//ABC选择
	ButtonGroup buttonGroupABC = new ButtonGroup();
	JRadioButton rbutA = new JRadioButton("A");
	JRadioButton rbutB = new JRadioButton("B");
	JRadioButton rbutC = new JRadioButton("C");
	/**
	 * Joins the range group but is hidden, so the user only ever sees A, B and C.
	 */
	JRadioButton rbutD = new JRadioButton("D");

	MyButton butSetFuncABC = new MyButton("Apply");
	MyButton butSetRange = new MyButton("Apply");
	MyButton butSetABCSelect = new MyButton("Apply");
	MyButton butSetTime = new MyButton("Apply");
	MyButton butRun = new MyButton("Run");

	/**
	 * The selected item, for example "A-B", gives refreshABC its start letter (first char) and end
	 * letter (last char).
	 */
	JComboBox<String> cmbRun = new JComboBox<String>(fieldNameTime);

	/**
	 * Shared waveform state. It is rebuilt by refreshABC on each paint and also holds the drag
	 * state between mouse events.
	 */
	private ABC abc = new ABC();
	private PowerSupply ps = PowerSupply.getInstance();
	/**
	 * Bold 12pt version of the panel's own font, used for the point labels on the canvas.
	 */
	private Font fontB = new Font(getFont().getFontName(), Font.BOLD, 12);
	NumberFormat df1 = NumberFormat.getInstance();
	APP app = APP.getInstance();

	private static PanWaveFormGenerator instance = null;

	/**
	 * Creates the panel lazily on first call. Synchronization keeps concurrent first callers from
	 * building two panels.
	 */
	public static synchronized PanWaveFormGenerator getInstance() {
		if (instance == null) {
			instance = new PanWaveFormGenerator();
		}
		return instance;
	}

	/**
	 * Lays out the panel and then registers the table, key and combo listeners last, after every
	 * component they touch exists.
	 */
	private PanWaveFormGenerator() {
		this.setName("WFG");
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(3, 10, 10, 10));

		df1.setMaximumFractionDigits(1);
		df1.setMinimumFractionDigits(0);

		//Set table Renderer
		DefaultTableCellRenderer rc = new DefaultTableCellRenderer();
		rc.setHorizontalAlignment(SwingConstants.CENTER);
		rc.setBackground(this.getBackground());
		// Column 0 gets the panel background so the row labels look like a header rather than
		// data.
		tableABC.getColumn(tableABC.getColumnName(0)).setCellRenderer(rc);

		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		// One centered renderer is shared by both tables for cells whose class resolves to Object.
		tableABC.setDefaultRenderer(Object.class, r);
		tableTime.setDefaultRenderer(Object.class, r);

		//表格样式
		tableABC.setRowSelectionAllowed(false);
		tableTime.setRowSelectionAllowed(false);
		tableABC.setRowHeight(19);
		tableTime.setRowHeight(19);
		tableABC.getTableHeader().setPreferredSize(new Dimension(1, 19));
		tableTime.getTableHeader().setPreferredSize(new Dimension(1, 19));
		tableABC.getColumnModel().getColumn(1).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(2).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(3).setPreferredWidth(40);

		//量程选择
		buttonGroupRange.add(rbut16);
		buttonGroupRange.add(rbut27);
		buttonGroupRange.add(rbut36);

		JPanel panTopRangeCenter = new JPanel(new GridLayout(1, 3));
		JPanel panTopRangeButton = new JPanel();
		panTopRangeCenter.add(rbut16);
		panTopRangeCenter.add(rbut27);
		panTopRangeCenter.add(rbut36);
		panTopRangeButton.add(butSetRange);
		panTopRange.add(panTopRangeCenter);
		panTopRange.add(panTopRangeButton, BorderLayout.EAST);

		//ABCD选择
		buttonGroupABC.add(rbutA);
		buttonGroupABC.add(rbutB);
		buttonGroupABC.add(rbutC);
		buttonGroupABC.add(rbutD);
		rbutD.setVisible(false);

		Border bd = BorderFactory.createEtchedBorder();
		panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd, "Setting Func. A,B,C"));
		panTopRange.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Range selection"));
		panTopABCSelect.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "A B C Recalls"));
		panTopTransitTime.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Setting Transit Time (S)"));
		panTopRun.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Run"));

		panWFPS.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Wave form preview set"));

		spanABC = new JScrollPane(tableABC);
		JScrollPane spanTime = new JScrollPane(tableTime);
		// The heights fit the 19 px header plus three 19 px rows (79) or one row (41), so neither
		// pane scrolls.
		spanABC.setPreferredSize(new Dimension(240, 79));
		spanTime.setPreferredSize(new Dimension(240, 41));

		panTopFuncABC.add(spanABC);
		panTopFuncABC.add(butSetFuncABC);

		JPanel panTopABCSelectCenter = new JPanel(new GridLayout(1, 3));
		JPanel panTopABCSelectButton = new JPanel();
		panTopABCSelectCenter.add(rbutA);
		panTopABCSelectCenter.add(rbutB);
		panTopABCSelectCenter.add(rbutC);
		panTopABCSelectButton.add(butSetABCSelect);
		panTopABCSelect.add(panTopABCSelectCenter);
		panTopABCSelect.add(panTopABCSelectButton, BorderLayout.EAST);
		panTopTransitTime.add(spanTime);
		panTopTransitTime.add(butSetTime);

		cmbRun.setPreferredSize(new Dimension(130, 22));
		JPanel panTopRunCenter = new JPanel();
		JPanel panTopRunButton = new JPanel();
		panTopRunCenter.add(cmbRun);
		panTopRunButton.add(butRun);
		panTopRun.add(panTopRunCenter);
		panTopRun.add(panTopRunButton, BorderLayout.EAST);

		//*******************************
		//添加事件监听器
		butSetFuncABC.addActionListener(new ButActionListener("butSetFuncABC"));
		butSetRange.addActionListener(new ButActionListener("butSetRange"));
		butSetABCSelect.addActionListener(new ButActionListener("butSetABC_Select"));
		butSetTime.addActionListener(new ButActionListener("butSetTime"));
		butRun.addActionListener(new ButActionListener("butRun"));
		//*****************

		//添加控件到面板
		JPanel panWFG_Top = new JPanel(new BorderLayout());
		// These are created without a layout because BoxLayout needs its target container, which
		// only exists after construction.
		JPanel panWFG_TopL1 = new JPanel(null);
		JPanel panWFG_TopL2 = new JPanel(null);
		JPanel panWFG_TopC = new JPanel(new BorderLayout());
		panWFG_TopL1.setLayout(new BoxLayout(panWFG_TopL1, BoxLayout.Y_AXIS));
		panWFG_TopL2.setLayout(new BoxLayout(panWFG_TopL2, BoxLayout.Y_AXIS));
		panWFG_Top.add(panWFG_TopL1, BorderLayout.WEST);
		panWFG_Top.add(panWFG_TopC);
		panWFG_TopC.add(panWFG_TopL2, BorderLayout.WEST);
		panWFG_TopL1.add(panTopFuncABC);
		panWFG_TopL1.add(panTopTransitTime);
		panWFG_TopL2.add(panTopABCSelect);
		panWFG_TopL2.add(panTopRange);
		panWFG_TopL2.add(panTopRun);

		panWFPS2.setBorder(new EmptyBorder(5, 6, 6, 6));
		panWFPS.add(panWFPS2);
		panWFPS2.add(panCanvas);
		panCanvas.repaint();

		//添加面板
		this.add(panWFG_Top, BorderLayout.NORTH);
		this.add(panWFPS);

		Listeners();
	}

	/**
	 * Wires editing behavior: value clamping on tableTime, per-column editors, canvas repaints on
	 * edits and combo changes, and type-to-edit keys.
	 */
	void Listeners() {
		//********************
		//事件监听器
		tableTime.getModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent event) {
				// Checks only the cell that fired the event. Rewriting it below fires this
				// listener once more, but then the value is in range, so the recursion stops.
				int row = event.getLastRow();
				int column = event.getColumn();
				int val = 0;
				try {
					val = Integer.parseInt(tableTime.getValueAt(row, column).toString());
					// Caps transit time at 20 s; for example, typing 35 is stored as 20.
					if (val > 20) {
						tableTime.setValueAt(20, row, column);
					}
				} catch (Exception e) {
					// Any value that does not parse as an integer, such as "2.5" or empty, is
					// reset to 0.
					tableTime.setValueAt(0, row, column);
				}
				panCanvas.repaint();
			}
		});

		// Registered with every callback empty, so column changes on tableABC cause nothing.
		tableABC.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnAdded(TableColumnModelEvent event) {
			}

			public void columnMarginChanged(ChangeEvent event) {
			}

			public void columnMoved(TableColumnModelEvent event) {
			}

			public void columnRemoved(TableColumnModelEvent event) {
			}

			public void columnSelectionChanged(ListSelectionEvent event) {
			}
		});

		tableABC.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				//tableABC换编辑器
				int column = tableABC.getSelectedColumn();
				// Column 0 holds labels, so only the A, B and C columns get a new editor on each
				// selection change.
				if (column > 0) {
					tableABC.getColumn(tableABC.getColumnName(column)).setCellEditor(
							new CellEditorTxtDataType(tableABC));
				}
			}
		});

		tableTime.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnAdded(TableColumnModelEvent event) {
			}

			public void columnMarginChanged(ChangeEvent event) {
			}

			public void columnMoved(TableColumnModelEvent event) {
			}

			public void columnRemoved(TableColumnModelEvent event) {
			}

			//tableTime换编辑器
			public void columnSelectionChanged(ListSelectionEvent event) {
				// Installs a fresh editor on whichever tableTime column becomes selected.
				tableTime.getColumn(tableTime.getColumnName(tableTime.getSelectedColumn())).setCellEditor(
						new CellEditorTxtDataType(tableTime));
			}
		});

		// A new run direction changes the start and end letters, so repainting makes refreshABC
		// rebuild the points.
		cmbRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				panCanvas.repaint();
			}
		});


		//按任意键进入编辑表格组件中去
		tableABC.addKeyListener(new KeyListener() {

			// Starts editing the selected cell on any key press, so typing works without a double
			// click.
			public void keyPressed(KeyEvent event) {
				Component editorComp = tableABC.getEditorComponent();
				if (editorComp == null) {
					tableABC.editCellAt(tableABC.getSelectedRow(), tableABC.getSelectedColumn());
				}
				editorComp = tableABC.getEditorComponent();
			}

			public void keyReleased(KeyEvent event) {
			}

			/**
			 * 键入时清空之前输入内容（回车除外）
			 */
			public void keyTyped(KeyEvent event) {
				// Runs after keyPressed has opened the editor, so the typed character lands in a
				// field that was just cleared.
				Component editorComp = tableABC.getEditorComponent();
				if (editorComp != null) {
					if (editorComp instanceof JTextField && event.getKeyChar() != '\n') {
						((JTextField) editorComp).setText(null);
					}
					editorComp.requestFocus();
				}
			}
		});

		//按任意键进入编辑表格组件中去
		tableTime.addKeyListener(new KeyListener() {

			// Same type-to-edit behavior as tableABC, applied to the transit-time table.
			public void keyPressed(KeyEvent event) {
				Component editorComp = tableTime.getEditorComponent();
				if (editorComp == null) {
					tableTime.editCellAt(tableTime.getSelectedRow(), tableTime.getSelectedColumn());
				}
				editorComp = tableTime.getEditorComponent();
			}

			public void keyReleased(KeyEvent event) {
			}

			/**
			 * 键入时清空之前输入内容（回车除外）
			 */
			public void keyTyped(KeyEvent event) {
				Component editorComp = tableTime.getEditorComponent();
				if (editorComp != null) {
					if (editorComp instanceof JTextField && event.getKeyChar() != '\n') {
						((JTextField) editorComp).setText(null);
					}
					editorComp.requestFocus();
				}
			}
		});
	}

	//**********************
	//按钮监听器
	class ButActionListener implements ActionListener {

		/**
		 * Key that actionPerformed compares against; it must be one of the five strings passed in
		 * the constructor.
		 */
		private String name;

		public ButActionListener(String name) {
			this.name = name;
		}

		/**
		 * Only raises a boolean on the shared APP object. Nothing here resets it or talks to the
		 * device.
		 */
		public void actionPerformed(ActionEvent e) {
			if (name.equals("butSetFuncABC")) {
				app.isSaveFuncABC = true;
			} else if (name.equals("butSetRange")) {
				app.isSetRangeChannel = true;
			} else if (name.equals("butSetABC_Select")) {
				app.isSetABC_Select = true;
			} else if (name.equals("butSetTime")) {
				app.isSaveTimeABC = true;
			} else if (name.equals("butRun")) {
				app.isRunABC = true;
			}
		}
	}

	//***************************
	//画布
	public class PanCanvas extends JPanel {

		private static final long serialVersionUID = 1L;
		/**
		 * Rebuilt by print on every paint; cx, cy, xc and yc all depend on it, so they are valid
		 * only after the first paint.
		 */
		private BOX box;
		/**
		 * Last pointer position on the canvas; MouseMove uses it on every repaint to find the
		 * nearest point or the dragged point's new place.
		 */
		private int mouseX, mouseY;
		//*********************

		public PanCanvas() {
			// 添加鼠标移动监听器
			addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent event) {
				}

				// Each move repaints, so the highlight or dragged point follows the pointer.
				public void mouseMoved(MouseEvent event) {
					mouseX = event.getX();
					mouseY = event.getY();
					repaint();
				}
			});

			// 添加鼠标监听器
			this.addMouseListener(new MouseListener() {
				// Commits any open table edit first, so the values a drag reads and writes are the
				// ones on screen.
				public void mouseClicked(MouseEvent event) {

					try {
						// getCellEditor returns null when no cell is being edited; the resulting
						// exception is caught to mean nothing to commit.
						tableABC.getCellEditor().stopCellEditing();
					} catch (NullPointerException e) {
					}
					try {
						tableTime.getCellEditor().stopCellEditing();
					} catch (NullPointerException npE) {
					}

					// The canvas ignores clicks while the recall Apply button is disabled.
					if (!butSetABCSelect.isEnabled()) {
						return;
					}
					//****************
					//左击
					if (event.getModifiers() == InputEvent.BUTTON1_MASK) {
						// True on the second left click of a drag: the values MouseMove computed
						// into presetX and presetY are written back to the tables.
						if (abc.isClickDown) {
							// 取点名的最后一个字符
							String pointName = abc.Point5Name[abc.Click_Index].substring(abc.Point5Name[abc.Click_Index].length() - 1);
							for (int i = 1; i <= 3; i++) {
								if (pointName.equals(tableABC.getColumnName(i))) {
									// Writes the dragged voltage into row 0 of the matching preset
									// column as a formatted String.
									tableABC.setValueAt(app.numberFormat.format(abc.presetY), 0, i);
									if (abc.Point5Name[abc.Click_Index].length() == 1) {
										if (abc.Click_Index <= 2) {
											// Point 0 always has presetX 0, so this adds nothing
											// to its time.
											if (abc.Click_Index == 0) {
												//更新表格时间							        
												tableABC.setValueAt(Integer.parseInt(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString()) + abc.presetX, tableABC.getRowCount() - 1, i);
											} else if (mouseX <= box.x2) {   // 拖拽前一个点时 点不在box外
												// The end of the first hold: its x equals the target
												// preset's time. When the pointer is past the box,
												// MouseMove has already been raising the time, so
												// nothing is written.
												tableABC.setValueAt(abc.presetX, tableABC.getRowCount() - 1, i);
											}
										} else if (mouseX <= box.x2) {  // 拖拽后两个点时 点不在box外
											// Point 4's time is measured from point 2; for
											// example, x 18 with point 2 at 8 stores 10 s.
											tableABC.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], tableABC.getRowCount() - 1, i);
										}
									}
									break;
								}
							}

							// Transition points store their ramp time in tableTime, which fires
							// its clamping listener.
							if (abc.Point5Name[abc.Click_Index].length() > 1) {
								for (int col = 0; col < tableTime.getColumnCount(); col++) {
									if (abc.Point5Name[abc.Click_Index].equals(tableTime.getColumnName(col))) {
										if (abc.Click_Index <= 2) {
											// Point 1 starts from x 0, so presetX already is the
											// A-to-B ramp time.
											tableTime.setValueAt(abc.presetX, 0, col);
										} else {
											tableTime.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], 0, col);
										}
										break;
									}
								}//for
							}
						}
						// The first click starts a drag on the highlighted point and the second
						// commits it.
						abc.isClickDown = !abc.isClickDown;
					} //右击
					else if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
						// A right click cancels the drag without writing anything.
						abc.isClickDown = false;
					}

					repaint();
				}

				public void mouseEntered(MouseEvent event) {
				}

				public void mouseExited(MouseEvent event) {
				}

				public void mousePressed(MouseEvent event) {
				}

				public void mouseReleased(MouseEvent event) {
				}
			});//**********************
		}

		/**
		 * 打开程序或控件大小改变时自动执行
		 */
		public void paint(Graphics g) {
			// Draws a sunken frame and a grey fill, then refreshes abc from the tables before
			// print draws, so each paint shows the current edits.
			g.setColor(Color.white);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

			g.setColor(new Color(150, 150, 150));
			g.drawLine(0, 0, 0, getHeight() - 1);
			g.drawLine(0, 0, getWidth() - 1, 0);

			g.setColor(new Color(200, 200, 200));
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			//********************************************************
			abc.refreshABC();

			//参数: Graphics & 当前面板高和宽
			print(g, getWidth(), getHeight(), false);			
		}

		//***********************************************
		//公共函数

		// 计算X坐标
		int cx(int x) {
			// Maps a time in seconds to a pixel x across the box. With boxWidth 480, LenStart_End
			// 18 and x 9, the result is x1 + 240. A zero total length puts everything on x1.
			int offset = 0;
			if (abc.LenStart_End > 0) {
				offset = Math.round((float) box.boxWidth * x / abc.LenStart_End);
			}
			return offset + box.x1;
		}

		//计算X坐标
		int cx(float x) {
			// Same mapping for fractional seconds, as used for the float point coordinates.
			int offset = 0;
			if (abc.LenStart_End > 0) {
				offset = Math.round(box.boxWidth * x / abc.LenStart_End);
			}
			return offset + box.x1;
		}

		//计算Y坐标
		int cy(int y) {
			// Maps volts to a pixel y measured up from the box bottom y2. With boxHeight 320,
			// ValueBoxMax 16 and y 8, the result is y2 - 160.
			int offset = 0;
			if (abc.ValueBoxMax > 0) {
				offset = Math.round((float) box.boxHeight * y / abc.ValueBoxMax);
			}
			return box.y2 - offset;
		}

		//计算Y坐标
		int cy(float y) {
			// Float version of cy. It also guards against a zero ValueBoxMax by leaving the point
			// on the bottom edge.
			int offset = 0;
			if (abc.ValueBoxMax > 0) {
				offset = Math.round(box.boxHeight * y / abc.ValueBoxMax);
			}
			return box.y2 - offset;
		}

		//计算X坐标值
		int xc(int x) {
			// Inverse of cx that rounds to whole seconds. It divides by boxWidth, so it depends on
			// print having set up box.
			return Math.round((float) (x - box.x1) * abc.LenStart_End / box.boxWidth);
		}

		//计算Y坐标值
		float yc(int y) {
			// Inverse of cy, rounded to 0.1 V; pixels below y2 give negative volts, which
			// MouseMove clamps.
			float value = -(float) (y - box.y2) * abc.ValueBoxMax / box.boxHeight;
			value = (float) Math.round(value * 10f) / 10f;//显示保留一位小数
			return value;
		}

		//鼠标移动时
		void MouseMove(Graphics g) {
			// Draws the pointer overlay. When idle it rings the nearest point; while dragging it
			// clamps the pointer into presetX and presetY for the click handler and labels the
			// result.
			float[] distances = new float[5];
			int x1 = 0;
			int y1 = 0;
			int radius = 6;// 点ABC,B,C,D的直径

			//不按住左键,显示最近点
			if (!abc.isClickDown) {
				g.setColor(Color.RED);	 //画选中状态的点
				// Starting from index 0 makes the first comparison always true, so
				// distances[Click_Index] is filled before it is read.
				abc.Click_Index = 0;		// 鼠标轨迹最近点 默认第一点A

				for (int i = 0; i <= 4; i++) {
					distances[i] = Math.abs(mouseX - cx(abc.Point5_XY[i][0])) + Math.abs(mouseY - cy(abc.Point5_XY[i][1]));
					// Uses <= with Manhattan distance, so when two points overlap, such as equal
					// times, the later index wins.
					if (distances[i] <= distances[abc.Click_Index]) {
						abc.Click_Index = i;
					}
				}

				g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - radius / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - radius / 2, radius, radius);

				return;
			}

			//------------------------------------------------------------------------
			//判断是否经过box边框
			// 拖到第3或第5点时并且鼠标X 已超过 box 右边框	
			if ((mouseX > box.x2 + 10) && ((abc.Click_Index == 2) || (abc.Click_Index == 4))) {
				Graphics2D g2 = (Graphics2D) g;
				Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND, 1, new float[]{1, 2}, 1.0f);
				g2.setStroke(stroke);

				g.setColor(Color.RED);
				g.setColor(new Color(210, 100, 100));
				for (int col = 1; col < tableABC.getColumnCount(); col++) {
					if (abc.Point5Name[abc.Click_Index].equals(tableABC.getColumnName(col))) {
						int row = tableABC.getRowCount() - 1;
						// Reads the last row of tableABC, which is the time row. Only
						// single-letter names match a column, so this runs for points 2 and 4.
						int value = Integer.parseInt(tableABC.getValueAt(row, col).toString());
						if (value < 600) {
							tableABC.setValueAt(value + 1, row, col);
						}
						break;
					}
				}
				// Dotted marker showing the edge past which time grows.
				g.drawLine(box.x2 + 10, 0, box.x2 + 10, getHeight());

				g2.setStroke(new BasicStroke(1.0f));
			}

			g.setColor(new Color(210, 100, 100));
			g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - radius / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - radius / 2, radius, radius);
			//------------------------------------------------------------------------

			// 画Click_Index点 A,B,C,D
			g.setColor(Color.RED);

			abc.presetX = xc(mouseX);
			// The first point is pinned at 0 s and can only change voltage.
			if (abc.Click_Index == 0) {
				abc.presetX = 0;
			} else if ((abc.Click_Index == 1) || (abc.Click_Index == 3)) {
				// 拖拽到右边界的处理
				if (mouseX >= box.x2) {
					// 点不能超过右边界
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
				} else {
					// 不能小于前一点
					if (abc.presetX < abc.Point5_XY[abc.Click_Index - 1][0]) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 1][0]);
					} else {
						// 不能大于后一点
						if (abc.presetX > abc.Point5_XY[abc.Click_Index + 1][0]) {
							abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
						}
					}
				}

				//时间距离最大为20s
				if ((abc.presetX - abc.Point5_XY[abc.Click_Index - 1][0]) > 20) {
					// Limits a ramp to 20 s after the point before it; for example, previous x 3
					// and pointer at 30 gives 23. This matches the tableTime cap.
					abc.presetX = (int) (20 + abc.Point5_XY[abc.Click_Index - 1][0]);
				}
			} else if ((abc.Click_Index == 2) || (abc.Click_Index == 4)) {
				// X坐标调整
				if (mouseX >= box.x2) {
					// X坐标到达右边界
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index][0]);
				} else {
					// X坐标不能小于前点
					if (abc.presetX < abc.Point5_XY[abc.Click_Index - 2][0]) {
						// A hold end cannot move before the previous hold end (point 0 for point
						// 2, point 2 for point 4).
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 2][0]);
					}
				}
			}

			//Y坐标调整
			abc.presetY = yc(mouseY);
			// Voltage is kept between 0 and the supply's present upper voltage limit.
			if (abc.presetY < 0.0f) {
				abc.presetY = 0f;
			}

			if (abc.presetY > ps.getUwl().getVolt()) {
				abc.presetY = ps.getUwl().getVolt();		//最大电压值
			}

			//检测功率
			String point = abc.StrPointStart;
			// Points 1 and 2 sit at the end preset's level and the rest at the start preset's, so
			// the current comes from that preset's column.
			if ((abc.Click_Index == 1) || (abc.Click_Index == 2)) {
				point = abc.StrPointEnd;
			}

			// Reads the current row of the preset column found by its header letter.
			float factor = func.getFloat(tableABC.getValueAt(1, tableABC.getColumn(point).getModelIndex()).toString());
			// Caps voltage so that volts times amps stays within the supply's power; for example,
			// 5 A with a 100 W maximum allows 20 V.
			if (abc.presetY * factor > ps.getMaxPower()) {
				abc.presetY = ps.getMaxPower() / factor;
			}

			String label = "";
			// The label shows the segment length: 0 for the first point, the ramp time for
			// transition points, and the hold time for single-letter points.
			if (abc.Click_Index == 0) {
				label = abc.Point5Name[abc.Click_Index] + " (0s, " + abc.presetY + "v)";
			} else if (abc.Point5Name[abc.Click_Index].length() > 1) {
				label = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 1][0]) + "s, " + abc.presetY + "v)";
			} else {
				label = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 2][0]) + "s, " + abc.presetY + "v)";
			}

			// The ring is drawn at the clamped position, not at the raw pointer.
			x1 = cx(abc.presetX);
			y1 = cy(abc.presetY);

			g.drawOval(x1 - radius / 2, y1 - radius / 2, radius, radius);
			g.drawString(label, x1 - g.getFontMetrics().stringWidth(label) / 2, y1 - 8);
		}

		//***********************************************
		//绘制
		public void print(Graphics g, int width, int height, boolean isPage) {
			// Draws the grid, axes, labels and the five-point waveform. The isPage flag selects
			// page margins and leaves out the mouse overlay.
			Graphics2D g2 = (Graphics2D) g;
			// The box must be created first because every cx and cy below reads it.
			box = new BOX(width, height, isPage);

			//画网格线
			g.setColor(Color.GRAY);
			// One vertical grid line per second of total length.
			for (int i = 0; i <= abc.LenStart_End; i++) {
				g.drawLine(cx(i), cy(0), cx(i), cy(abc.ValueBoxMax));				//纵线
			}
			// One horizontal grid line per volt up to the axis maximum.
			for (int i = 0; i <= abc.ValueBoxMax; i++) {
				g.drawLine(cx(0), cy(i), cx(abc.LenStart_End), cy(i));			//横线
			}

			// The Y and X axes overrun the box by 20 px, and the next lines draw their half
			// arrowheads.
			g.drawRect(box.x1, box.y1, box.boxWidth, box.boxHeight);			//大框
			g.drawLine(box.x1, box.y2, box.x1, box.y1 - 20);					//Y轴
			g.drawLine(box.x1, box.y1 - 20, box.x1 + 3, box.y1 - 10);
			g.drawLine(box.x1 + 3, box.y1 - 10, box.x1, box.y1 - 10);

			g.drawLine(box.x1, box.y2, box.x2 + 20, box.y2);					//X轴
			g.drawLine(box.x2 + 20, box.y2, box.x2 + 10, box.y2 - 3);
			g.drawLine(box.x2 + 10, box.y2 - 3, box.x2 + 10, box.y2);

			for (int i = 0; i <= 4; i++) {
				// Writes each point's time under the axis, centered on its x.
				g.drawString(abc.Point5_XY[i][0] + "S", cx(abc.Point5_XY[i][0]) - Math.round(g.getFontMetrics().stringWidth(abc.Point5_XY[i][0] + "S") / 2), cy(0) + 18);
			}

			DecimalFormat df1 = new DecimalFormat("0.0");

			// Voltage labels sit left of the Y axis and are right-aligned 10 px away from it.
			g.drawString("0.0V", cx(0) - g.getFontMetrics().stringWidth("0.0V") - 10, box.y2 + 5);
			g.drawString(abc.ValueStart + "V", cx(0) - g.getFontMetrics().stringWidth(abc.ValueStart + "V") - 10, cy(abc.ValueStart) + 5);
			g.drawString(abc.ValueEnd + "V", cx(0) - g.getFontMetrics().stringWidth(abc.ValueEnd + "V") - 10, cy(abc.ValueEnd) + 5);
			g.drawString(df1.format(abc.ValueBoxMax) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueBoxMax) + "V") - 10, cy(abc.ValueBoxMax) + 5);

			//画点
			g.setColor(Color.BLACK);
			// The first four points are black; the fifth, which repeats the start preset, is grey.
			g.drawOval(cx(abc.Point5_XY[0][0]) - 3, cy(abc.Point5_XY[0][1]) - 3, 6, 6);
			g.drawOval(cx(abc.Point5_XY[1][0]) - 3, cy(abc.Point5_XY[1][1]) - 3, 6, 6);
			g.drawOval(cx(abc.Point5_XY[2][0]) - 3, cy(abc.Point5_XY[2][1]) - 3, 6, 6);
			g.drawOval(cx(abc.Point5_XY[3][0]) - 3, cy(abc.Point5_XY[3][1]) - 3, 6, 6);
			g.setColor(Color.GRAY);
			g.drawOval(cx(abc.Point5_XY[4][0]) - 3, cy(abc.Point5_XY[4][1]) - 3, 6, 6);

			// 画线
			g2.setStroke(new BasicStroke(2f));				//加粗
			g.setColor(Color.BLACK);
			// The four segments: ramp to the end level, hold, ramp back, and hold to the end.
			g.drawLine(cx(abc.Point5_XY[0][0]), cy(abc.Point5_XY[0][1]), cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]));
			g.drawLine(cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]), cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]));
			g.drawLine(cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]), cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]));
			g.drawLine(cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]), cx(abc.Point5_XY[4][0]), cy(abc.Point5_XY[4][1]));

			//文字
			g.setFont(fontB);					 			
			g.setColor(Color.BLACK);
			// Offsets are measured with "A" and "A-A", so they assume one-letter names.
			g.drawString(abc.StrPointStart, cx(abc.Point5_XY[0][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[0][1]) - 5);
			g.drawString(abc.StrPointStart + "-" + abc.StrPointEnd, cx(abc.Point5_XY[1][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[1][1]) + 15);
			g.drawString(abc.StrPointEnd, cx(abc.Point5_XY[2][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[2][1]) - 5);
			g.drawString(abc.StrPointEnd + "-" + abc.StrPointStart, cx(abc.Point5_XY[3][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[3][1]) + 15);

			g.setColor(Color.GRAY);
			g.drawString(abc.StrPointStart, cx(abc.Point5_XY[4][0]) + 2, cy(abc.Point5_XY[4][1]) - 5);
			g2.setStroke(new BasicStroke(1f));				//恢复线宽

			// The overlay is drawn last so it sits on top of the waveform.
			if (!isPage) {
				MouseMove(g);
			}
		}
	}

	//*******************************
	//矩形
	class BOX {

		/**
		 * Pixel frame of the plot area inside a canvas or page of the given size.
		 */
		private int pageWidth, pageHeight;
		private int x1, y1, x2, y2;
		private int boxWidth, boxHeight;

		/**
		 * The margins depend on the target. On screen, a 600x400 canvas gives x 60 to 540 and y 40
		 * to 360, a 480x320 box.
		 */
		public BOX(int pageWidth, int pageHeight, boolean isPage) {
			this.pageWidth = pageWidth;
			this.pageHeight = pageHeight;

			// Page output leaves 250 px above the box.
			if (isPage) {
				this.x1 = 80;
				this.x2 = pageWidth - 70;
				this.y1 = 250;
				this.y2 = pageHeight - 60;
			} else {
				this.x1 = 60;
				this.x2 = pageWidth - 60;
				this.y1 = 40;
				this.y2 = pageHeight - 40;
			}
			// The size is computed once here; the setters below change single fields without
			// recomputing it.
			this.boxWidth = x2 - x1;
			this.boxHeight = y2 - y1;
		}

		public int getPageWidth() {
			return pageWidth;
		}

		public void setPageWidth(int pageWidth) {
			this.pageWidth = pageWidth;
		}

		public int getPageHeight() {
			return pageHeight;
		}

		public void setPageHeight(int pageHeight) {
			this.pageHeight = pageHeight;
		}

		public int getWidth() {
			return boxWidth;
		}

		public void setWidth(int width) {
			boxWidth = width;
		}

		public int getHeight() {
			return boxHeight;
		}

		public void setHeight(int height) {
			boxHeight = height;
		}

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}

		public int getY2() {
			return y2;
		}

		public void setY2(int y2) {
			this.y2 = y2;
		}

		public int getX2() {
			return x2;
		}

		public void setX2(int x2) {
			this.x2 = x2;
		}
	}

	//***********************************************
	//ABCD参数
	class ABC {

		/**
		 * Not read or written by any code shown here.
		 */
		public boolean MouseInBoxSide = false;
		/**
		 * Three slots that no code shown here reads or writes.
		 */
		int ABC_Defer[] = new int[3];
		int A_B_Defer[] = new int[6];			// A、B延时
		/**
		 * Only column 0 (voltage) of rows 0 to 2 (A, B, C) is filled, by refreshABC.
		 */
		float ABC_Set[][] = new float[4][2];	// ABCD
		//ABCD值选择
		String ABC_Select = "";					// ABCD选择 A,B,C
		//边界X,Y
		float Point5_XY[][] = new float[5][2];
		//A,B,C,D
		String Point5Name[] = new String[5];

		/**
		 * Times in seconds. LenStart and LenEnd come from the presets' time row, and the transit
		 * values from tableTime clamped by those; LenStart_End is the total axis length.
		 */
		int LenStart_End,						// 起点开始结尾
		LenStart, 						// 起点
		LenTransitStart, 				// 起点延伸
		LenTransitEnd, 					// 终点延伸
		LenEnd; 						// 终点
		/**
		 * Single letters taken from the run combo, such as "A" and "B" for "A-B".
		 */
		String StrPointStart = "", StrPointEnd = "";//停留起点与终点
		/**
		 * Start and end voltages; ValueBoxMax is the top of the Y axis.
		 */
		float ValueStart, ValueEnd, ValueBoxMax;
		/**
		 * Drag state: true between the first and second left click on the canvas.
		 */
		boolean isClickDown;//按下
		/**
		 * Index into Point5_XY and Point5_XY's names of the highlighted or dragged point.
		 */
		int Click_Index;		// 鼠标轨迹最近点 默认第一点A
		int Circle_R = 6;
		/**
		 * Clamped drag position in seconds and volts, computed by MouseMove and written to the
		 * tables by the click handler.
		 */
		int presetX = 0;			// 记录拉点时X,Y
		float presetY = 0;

		//***********************************************
		//刷新
		void refreshABC() {
			// Flags that stop the outer search loops once a transit time has been read.
			boolean BL1, BL2;
			BL1 = false;
			BL2 = false;
			// For "B-C" this gives "B" and, on the next line, "C".
			StrPointStart = cmbRun.getSelectedItem().toString().trim().substring(0, 1);
			StrPointEnd = cmbRun.getSelectedItem().toString().substring(cmbRun.getSelectedItem().toString().length() - 1);

			// The axis top is taken from ValueStart and ValueEnd before this call reassigns them,
			// so it reflects the previous refresh. It is never below the supply's present voltage
			// limit.
			if (ValueStart > ValueEnd) {
				ValueBoxMax = ValueStart;
			} else {
				ValueBoxMax = ValueEnd;			// 最大取ABCD中最大值
			}

			if (ps.getUwl().getVolt() > ValueBoxMax) {
				ValueBoxMax = ps.getUwl().getVolt();// 加载当前电源的最大值
			}

			// These voltages come from ABC_Set as filled by the previous refresh; the table loop
			// below overwrites them with the current values.
			if (StrPointStart.equals("A")) {
				ValueStart = ABC_Set[0][0];
			} else if (StrPointStart.equals("B")) {
				ValueStart = ABC_Set[1][0];
			} else {
				ValueStart = ABC_Set[2][0];
			}

			if (StrPointEnd.equals("A")) {
				ValueEnd = ABC_Set[0][0];
			} else if (StrPointEnd.equals("B")) {
				ValueEnd = ABC_Set[1][0];
			} else {
				ValueEnd = ABC_Set[2][0];
			}

			//取tableABC中的Time(S)作为起点与终点时长
			for (int i = 1; i <= 3; i++) {
				// Reads each letter's time from the last row of tableABC; the start and end
				// letters always differ, so each is set at most once.
				if (StrPointStart.equals(fieldNameABC[i])) {
					LenStart = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString());
				} else if (StrPointEnd.equals(fieldNameABC[i])) {
					LenEnd = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString());
				}
			}

			//更新LenTransitStart
			for (int i = 0; i < cmbRun.getItemCount(); i++) {
				// This matches the item that reverses the selection, and such an item always
				// exists. The time is then read for the selected direction: for "A-B" it is
				// tableTime column 0.
				if (StrPointEnd.equals(cmbRun.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRun.getItemAt(i).substring(cmbRun.getItemAt(i).length() - 1))) {

					String strRunABC = cmbRun.getItemAt(cmbRun.getSelectedIndex()).trim();
					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(strRunABC)) {
							// 测试线起始和结束点的延伸
							LenTransitStart = Integer.parseInt(tableTime.getValueAt(0, j).toString());
							BL1 = true;
							break;
						}
					}

					if (BL1) {
						break;
					}
				}//if
			}//for
			// The outbound ramp cannot be longer than the end preset's whole time.
			if (LenTransitStart > LenEnd) {
				LenTransitStart = LenEnd;
			}

			// This loop reads the time of the reverse direction itself: for "A-B" that is column
			// "B-A".
			for (int i = 0; i < cmbRun.getItemCount(); i++) {
				if (StrPointEnd.equals(cmbRun.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRun.getItemAt(i).substring(cmbRun.getItemAt(i).length() - 1))) {

					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(cmbRun.getItemAt(i).trim())) {
							//测试线起始和结束点的延伸
							LenTransitEnd = Integer.parseInt(tableTime.getValueAt(0, j).toString());
							BL2 = true;
							break;
						}

					}//for

					if (BL2) {
						break;
					}
				}//if
			}//for

			// The return ramp cannot be longer than the start preset's time.
			if (LenTransitEnd > LenStart) {
				LenTransitEnd = LenStart;
			}

			// For example, A time 10 and B time 8 give an axis of 18 s.
			LenStart_End = LenStart + LenEnd;

			//***************************
			//读取电压设置与时间延迟设置
			for (int i = 0; i < 6; i++) {
				if (i < 3) {
					// Parses the current voltage for A, B and C from row 0, and takes the start
					// and end levels from it.
					ABC_Set[i][0] = app.parseFloat(tableABC.getValueAt(0, i + 1).toString());

					// 根据起点与结束点取出电压值
					if (StrPointStart.equals(fieldNameABC[i + 1])) {
						ValueStart = ABC_Set[i][0];
					} else if (StrPointEnd.equals(fieldNameABC[i + 1])) {
						ValueEnd = ABC_Set[i][0];
					}
				}
				// Copies all six transit times in tableTime column order.
				A_B_Defer[i] = Integer.parseInt(tableTime.getValueAt(0, i).toString());
			}

			//更新Point5_XY
			Point5_XY[0][0] = 0;
			// With A 10 s, B 8 s, A-B 3 and B-A 2, the points are (0,VA), (3,VB), (8,VB), (10,VA),
			// (18,VA).
			Point5_XY[0][1] = ValueStart;

			Point5_XY[1][0] = LenTransitStart;
			Point5_XY[1][1] = ValueEnd;

			Point5_XY[2][0] = LenEnd;
			Point5_XY[2][1] = ValueEnd;

			Point5_XY[3][0] = LenEnd + LenTransitEnd;
			Point5_XY[3][1] = ValueStart;

			Point5_XY[4][0] = LenStart_End;
			Point5_XY[4][1] = ValueStart;

			//更新Point5Name
			Point5Name[0] = abc.StrPointStart;
			// The transition names equal fieldNameTime entries, which the click handler needs in
			// order to find the tableTime column.
			Point5Name[1] = abc.StrPointStart + "-" + abc.StrPointEnd;
			Point5Name[2] = abc.StrPointEnd;
			Point5Name[3] = abc.StrPointEnd + "-" + abc.StrPointStart;
			Point5Name[4] = abc.StrPointStart;
		}
	}
}
