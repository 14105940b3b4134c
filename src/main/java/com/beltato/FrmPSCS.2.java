package com.beltato;
import com.beltato.publics.ComboBox_String;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class FrmPSCS extends JFrame{

	static String version="";
	static APP app= APP.getInstance();
	
	/**
	 * Zoom levels indexed by sliZoom, which needs at least 17 entries.
	 */
	int[] zoom;		
	JTextField txtDesc;
	
	/**
	 * Header texts. initUI looks up tableIPM's columns by these names.
	 */
	static String[] tableIPM_FieldName = {"Select","Voltage(V)","Current(A)"}; 	
	DefaultTableModel tableIPM_dtm;
	static JTable tableETP=null;
	static JTable tableIPM=null;
	
	ComboBox_String
	cmbLanguage,
	cmbTableNameE,
	cmbTableNameM,
	cmbLogName,	
	cmbCommPort,
	cmbModel;
	
	CardLayout cardLayoutTableLog;
	JPanel
	panOIToolBar,
	panTableLog,
	panRunCycleI,
	panRunCycleE,
	panCenter;
	static Panel_LOG panLog;
	PanEthernet panEthernet;	
	JPanel ipm;
	PanCalibration cal;
	/**
	 * Created once for the class, so every initUI call adds its tabs to this same pane.
	 */
	static JTabbedPane panTab = new JTabbedPane();
	static DecimalFormat
	df0=new DecimalFormat("0.00"),
	df1=new DecimalFormat("0.0");	
	static PowerSupply ps= PowerSupply.getInstance();
	PanLCD lcd;
	PanUpdateFirmware panUpdateFirmware;
	
	JPopupMenu pop;
	JSlider sliCell;
	JPopupMenu popTime;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	JSpinner.DateEditor sjde;
	static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
	
	RunButEnable runButEnable;
	
	class CellRendererIdOrOutput extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * Installed only on columns 0 and 4. Column 0 values must be Strings and last-column
		 * values Booleans, or the casts throw. Odd rows get the darker of each pair of shades, so
		 * the stripes alternate with the row.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if(column==0){
				JLabel cpt = new JLabel((String)value);
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setBackground(row%2==1? new Color(229,229,229):new Color(242,242,242));
				return cpt;
			}
			else if(column==table.getColumnCount()-1) {
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setSelected((Boolean)value);
				cpt.setBackground(row%2==1? new Color(242,242,242):Color.WHITE);
				return cpt;
			}
			
			return null;
		}
	}	
	
	class Label_Border extends JLabel {
		private static final long serialVersionUID = 1L;
		
		public Label_Border(String str){
			setText(str);
			init();
		}
		public Label_Border(){
			init();			
		}
		private void init(){
			// Light gray border with mid-gray text. Equal RGB parts keep both a neutral gray.
			int b=200,c=120;
			setBorder(BorderFactory.createLineBorder(new Color(b,b,b)));
			setForeground(new Color(c,c,c));
		}
		
	}
	
	class Panel_LOG extends JPanel {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void paint(Graphics g){
			// A white outer rectangle with gray top and left edges gives a sunken frame. The fill
			// then covers everything inside the 1-pixel edge.
			g.setColor(Color.white);
			g.drawRect(0,0,this.getWidth()-1,this.getHeight()-1);
			g.setColor(new Color(150,150,150));
			g.drawLine(0,0,0,this.getHeight()-1);
			g.drawLine(0,0,this.getWidth()-1, 0);
			g.setColor(new Color(200,200,200));
			g.fillRect(1,1,this.getWidth()-2,this.getHeight()-2);
			// The rbtNow/rbtLog choice decides which data is drawn: logN while rbtNow is selected,
			// otherwise logO.
			if(cpts.rbtNow.isSelected()){
				print_LOG(g,logN,this.getWidth(),this.getHeight(),false);
			}
			else{
				print_LOG(g,logO,this.getWidth(),this.getHeight(),false);
			}			
		}
		
	}	
	
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return tableETP_FieldName.length;
		}
		public int getRowCount() {
			return tableETP_data.length;
		}
		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}
		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col]; 
		}
	    @Override
		public Class getColumnClass(int c) {
	        // Column types are taken from row 0, so tableETP_data must hold at least one row when
	        // the table asks. Every row must also use the same type in each column.
	        return getValueAt(0, c).getClass();
	    }	    
	    @Override
		public boolean isCellEditable(int row, int col) {
	    	// Only column 4 accepts edits; every other cell is read-only.
	    	if(col  == 4) {
	    		return true;
	    	}
	    	else{
	    		return false;
	    	}	
	    }	    
	    @Override
		public void setValueAt(Object value, int row, int col) {
	    	// Writes straight into the shared tableETP_data array. The fired event also triggers
	    	// the listener in initUI that reinstalls the middle-column renderers.
	    	tableETP_data[row][col] = value;
	        fireTableCellUpdated(row, col);
		}    
		
	}	
	
	void initUI(){
		// The pattern "0.00" alone always prints two decimals. With the minimum lowered to 0,
		// trailing zeros drop, so 2.5 prints "2.5" and 3 prints "3". df0 is static, so this change
		// applies to every user of the class.
		df0.setMaximumFractionDigits(2); 
		df0.setMinimumFractionDigits(0);
		
		
        JPanel palStatusBar= new JPanel(new BorderLayout());
      
        JPanel palLeft= new JPanel(new BorderLayout());
		JPanel palLeftBox= new JPanel(null);			
		BoxLayout blo=new BoxLayout(palLeftBox, BoxLayout.Y_AXIS);
		palLeftBox.setLayout(blo);
		palLeft.add(palLeftBox, BorderLayout.NORTH);
        
        JPanel palTab= new JPanel(new BorderLayout());
		
        palLeft.setBorder(new EmptyBorder(12,16,1,6));
        palTab.setBorder(new EmptyBorder(12,8,1,13));
        
        JPanel palLeft1=new JPanel(new BorderLayout());
        palLeft1.setBorder(new EmptyBorder(0,0,2,0));
        JPanel palLeft2=new JPanel(new BorderLayout());
        palLeft2.setBorder(new EmptyBorder(0,0,8,0));
        
        palLeft1.add(cpts.labLetDesc);
        palLeft2.add(txtDesc);        
        
        JPanel palLeftLCD=new JPanel(new BorderLayout());
        palLeftLCD.setBorder(new EmptyBorder(9,0,6,0));
        // Same 264-pixel width as the settings box below, so the left column lines up.
        lcd.setPreferredSize(new Dimension(264, 120));        
        palLeftLCD.add(lcd); 
        
        JPanel palLeft3=new JPanel(new BorderLayout(3,0));
		palLeft3.setPreferredSize(new Dimension(264, 126));			
		palLeft3.setBorder(BorderFactory.createEtchedBorder());
		
		ButtonGroup rbgSetOutput = new ButtonGroup();
		rbgSetOutput.add(cpts.rbtOn);
		rbgSetOutput.add(cpts.rbtOff);	
		cpts.rbtOn.setSelected(true);
		
		
		cpts.txtSetV.setPreferredSize(new Dimension(33,app.cptsHieght));
		cpts.txtSetV.addKeyListener(new keyAdapter("txtSetV"));
		cpts.txtSetV.addFocusListener(new focusListener("txtSetV"));
		cpts.txtSetC.setPreferredSize(new Dimension(33,app.cptsHieght));
		cpts.txtSetC.addKeyListener(new keyAdapter("txtSetC"));
		cpts.txtSetC.addFocusListener(new focusListener("txtSetC"));
		cpts.txtSetV.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtSetC.setHorizontalAlignment(JTextField.RIGHT);
		
    	cpts.labLetSetVoltVal=new JLabel(ps.getSetting().getVolt()+"V");
    	cpts.labLetSetVoltVal.setHorizontalAlignment(JLabel.CENTER);  
    	// Slider units are tenths of a volt. An upper limit of 36.0 V gives a range of 0..360, and
    	// the int cast drops any finer digit.
    	cpts.sliVolt=new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getVolt()*10),(int)(ps.getSetting().getVolt()*10));
    	cpts.sliVolt.setPaintLabels(true);
    	cpts.sliVolt.addChangeListener(new MyChangeListener("sliVolt"));    	
    	
    	cpts.labLetSetCurrVal=new JLabel(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getSetting().getCurr())+"A");
    	cpts.labLetSetCurrVal.setHorizontalAlignment(JLabel.CENTER);
    	// Slider units are current times getCurrFormatDisplay(). Dividing a slider value by that
    	// same factor gives amps.
    	cpts.sliCurr=new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()),(int)(ps.getSetting().getCurr()*ps.getCurrFormatDisplay()));
    	cpts.sliCurr.setPaintLabels(true);
    	cpts.sliCurr.addChangeListener(new MyChangeListener("sliCurr"));    
		
	    //****the button "Set(V/C) On/Off"
		cpts.butSetVCO.addActionListener(new ButActionListener("butSetVCO"));
		cpts.butSetVCO.addKeyListener(new keyAdapter("butSetVCO"));
    	
		//****panSetVCO
		JPanel palLeft3Ct=new JPanel(new GridLayout(2,1));
		JPanel palTxtV=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		palTxtV.add(cpts.labSetVolt);
		palTxtV.add(cpts.txtSetV);
		palTxtV.add(new JLabel("V"));
		JPanel palTxtC=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		palTxtC.add(cpts.labSetCurr);
		palTxtC.add(cpts.txtSetC);	
		palTxtC.add(new JLabel("A")); 
		palLeft3Ct.add(palTxtV);
		palLeft3Ct.add(palTxtC);
		
		JPanel palLeft3Cs=new JPanel(new GridLayout(2,1));
		palLeft3Cs.add(cpts.sliVolt);
		palLeft3Cs.add(cpts.sliCurr);
		
		JPanel palLeft3C= new JPanel(new BorderLayout());
		palLeft3C.setBorder(new EmptyBorder(4,0,0,4));
		palLeft3C.add(palLeft3Ct,BorderLayout.WEST);
		palLeft3C.add(palLeft3Cs,BorderLayout.CENTER);
		
		JPanel palLeft3B21= new JPanel(new FlowLayout(FlowLayout.LEFT));			
		palLeft3B21.add(cpts.labSetOutput);
		palLeft3B21.add(cpts.rbtOn);
		palLeft3B21.add(cpts.rbtOff);
		JPanel palLeft3B22= new JPanel();			
		palLeft3B22.add(cpts.butSetVCO);
		palLeft3B22.setBorder(new EmptyBorder(0,0,0,10));
		JPanel palLeft3Cb= new JPanel(new BorderLayout());
		palLeft3Cb.add(palLeft3B21);
		palLeft3Cb.add(palLeft3B22,BorderLayout.EAST);
		
		palLeft3C.add(palLeft3Cb,BorderLayout.SOUTH);
		
		palLeft3.add(palLeft3C);
		
		//****Save Open Print
		panOIToolBar=new JPanel(new FlowLayout(FlowLayout.LEFT,2,1));
			
		// Square 28x28 size shared by the icon toolbar buttons.
		Dimension disIO=new Dimension();
		disIO.setSize(28,28);
		
		cpts.butSave.setPreferredSize(disIO);
		cpts.butSaveAs.setPreferredSize(disIO);
		cpts.butOpen.setPreferredSize(disIO);
		cpts.butDel.setPreferredSize(disIO);
		cpts.butPrint.setPreferredSize(disIO);

		cpts.butSave.setToolTipText("Save");
		cpts.butOpen.setToolTipText("Open");
		cpts.butPrint.setToolTipText("Print");
		
		cpts.butSave.addActionListener(new ButActionListener("butSave"));
		cpts.butOpen.addActionListener(new ButActionListener("butOpen"));
		cpts.butPrint.addActionListener(new ButActionListener("butPrint"));
		
		panOIToolBar.add(cpts.butSave);
		panOIToolBar.add(cpts.butOpen);			
		panOIToolBar.add(cpts.butPrint);
		panOIToolBar.setBorder(new EmptyBorder(14,0,0,0));
		
		//****CardLayout
		panTableLog=new JPanel(cardLayoutTableLog);
		JPanel palPageW=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageW,"WFG");
		JPanel palPageI=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageI,"ITP");
		JPanel palPageE=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageE,"ETP");
		JPanel palPageM=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageM,"IPM");	
		JPanel palPageL=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageL,"LOG");

		
		//****tabbedPane WaveFormGenerate(W)
		JPanel palTableDescW_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescW_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescW_lab.add(cpts.labDescW);
		palPageW.add(palTableDescW_lab);
		
		JPanel palTableDescW_txt=new JPanel(new BorderLayout());
		palTableDescW_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescW.setPreferredSize(new Dimension(5,5));
		palTableDescW_txt.add(cpts.txtDescW);
		palPageW.add(palTableDescW_txt);
				
		//****tabbedPane Internal Timed Program(I)
		JPanel palTableDescI_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescI_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescI_lab.add(cpts.labDescI);
		
		JPanel palTableDescI_txt=new JPanel(new BorderLayout());
		palTableDescI_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescI.setPreferredSize(new Dimension(5,5));
		palTableDescI_txt.add(cpts.txtDescI);
		
		panRunCycleI=new JPanel(new BorderLayout(0,0));
		panRunCycleI.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleI.setPreferredSize(new Dimension(22,18));
			
		palPageI.add(palTableDescI_lab);
		palPageI.add(palTableDescI_txt);
		palPageI.add(panRunCycleI);	
		
		JPanel panRunCycleIL=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panRunCycleIR=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panRunCycleIL.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleIR.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleIL.add(cpts.labRunFrom);
		panRunCycleIL.add(cpts.txtRunStartRow);
		panRunCycleIL.add(cpts.labRunTo);
		panRunCycleIL.add(cpts.txtRunEndRow);
		panRunCycleIR.add(cpts.labCycle);
		panRunCycleIR.add(cpts.txtCycleI);
		panRunCycleI.add(panRunCycleIL,BorderLayout.WEST);
		panRunCycleI.add(panRunCycleIR,BorderLayout.EAST);
		
		cpts.txtRunStartRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunStartRow.setPreferredSize(new Dimension(5,app.cptsHieght));
		cpts.txtRunEndRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunEndRow.setPreferredSize(new Dimension(5,app.cptsHieght));		
		cpts.txtCycleI.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleI.setPreferredSize(new Dimension(20,app.cptsHieght));
		
		
		cpts.txtCycleE.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleE.setPreferredSize(new Dimension(5,5));
		
		//****tabbedPane External Timed Program(E)
		JPanel palTableDescE_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescE_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescE_lab.add(cpts.labDescE);
		
		JPanel palTableDescE_txt=new JPanel(new BorderLayout());
		palTableDescE_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescE.setPreferredSize(new Dimension(5,5));
		palTableDescE_txt.add(cpts.txtDescE);
		
		panRunCycleE=new JPanel(new BorderLayout(5,0));
		panRunCycleE.setBorder(new EmptyBorder(5,0,0,0));
		palPageE.add(palTableDescE_lab);
		palPageE.add(palTableDescE_txt);
		palPageE.add(panRunCycleE);	
		
		JPanel panRunCycleR=new JPanel(new BorderLayout(5,0));
		panRunCycleE.add(cpts.labRunCycleE,BorderLayout.WEST);
		panRunCycleE.add(panRunCycleR);
		
    	// The cycle count range of 0..999 matches the cap applied to txtCycleE.
    	cpts.sliCycle=new JSlider(JSlider.HORIZONTAL, 0,999,0);
    	cpts.sliCycle.setPreferredSize(new Dimension(20,app.cptsHieght));
    	cpts.sliCycle.addChangeListener(new MyChangeListener("sliCycle"));
    	cpts.txtCycleE.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent arg0) {
				change();				
			}
			public void insertUpdate(DocumentEvent arg0) {
				change();				
			}
			public void removeUpdate(DocumentEvent arg0) {
				change();				
			}
			// Empty text counts as 0. Text that is not an integer throws in parseInt and is
			// swallowed, so the slider and run-button state stay as they were. Values above 999
			// are capped to match the slider's 0..999 range.
			public void change(){	
				try{
					int val;
					if(cpts.txtCycleE.getText().length()==0){
						val=0;
					}
					else{
						val=Integer.parseInt(cpts.txtCycleE.getText());
						if(val>999){
							val=999;
							cpts.txtCycleE.setText(val+"");
						}							
					}
					// A value of 0 leaves the slider where it was, so clearing the field does not
					// move it back to 0.
					if(val>0)
						cpts.sliCycle.setValue(val);
					// Negative entries such as "-5" mark the cycle as invalid. 0 and above count
					// as valid.
					runButEnable.setCycle(val>=0);					
				}
				catch(Exception ex){}
			}
    	});
		panRunCycleR.add(cpts.txtCycleE,BorderLayout.WEST);
		panRunCycleR.add(cpts.sliCycle);
		cpts.txtCycleE.addKeyListener(new keyAdapter("txtCycle"));
		

		JPanel palTableDescM_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescM_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescM_lab.add(cpts.labDescM);
		palPageM.add(palTableDescM_lab);
		
		JPanel palTableDescM_txt=new JPanel(new BorderLayout());
		palTableDescM_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescM.setPreferredSize(new Dimension(5,5));
		palTableDescM_txt.add(cpts.txtDescM);
		palPageM.add(palTableDescM_txt);
		
		JPanel palLogDesc_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palLogDesc_lab.setBorder(new EmptyBorder(5,0,0,0));
		cpts.txtDescL.addKeyListener(new keyAdapter("txtDescL"));
		palLogDesc_lab.add(cpts.labDescL);
		palPageL.add(palLogDesc_lab);
		
		JPanel palLogDesc_txt=new JPanel(new BorderLayout());
		palLogDesc_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescL.setPreferredSize(new Dimension(5,5));		
		palLogDesc_txt.add(cpts.txtDescL);
		palPageL.add(palLogDesc_txt);
		
		JPanel palNowLog=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));			
		
		ButtonGroup bgNL = new ButtonGroup();
		bgNL.add(cpts.rbtNow);
		bgNL.add(cpts.rbtLog);
		// The width is the button's own text width plus 38 pixels for the radio icon and padding.
		// The height is fixed at 15.
		cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText())+38,15));
		cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText())+38,15));
		
		palNowLog.add(cpts.rbtNow);
		palNowLog.add(cpts.rbtLog);
		palNowLog.setBorder(new EmptyBorder(5,0,0,0));
		
		cpts.rbtNow.setSelected(true);
		// rbtLog starts disabled, so only the rbtNow view can be chosen until it is enabled.
		cpts.rbtLog.setEnabled(false);
		
		cpts.rbtNow.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtLog.addActionListener(new ButActionListener("rbtNow_rbtLog"));				
		
		palPageL.add(palNowLog);
		
		// The name boxes accept typed names, and each starts with "(Untitled)" as its first entry.
		cmbTableNameE.setEditable(true);		
		cmbTableNameM.setEditable(true);
		cmbLogName.setEditable(true);
	
		cmbTableNameE.addItem("(Untitled)");		
		cmbTableNameM.addItem("(Untitled)");
		cmbLogName.addItem("(Untitled)");
												
		// BoxLayout ignores the BorderLayout.NORTH constraints. The order of these add calls alone
		// stacks the LCD, the settings box, the toolbar and the card panel from top to bottom.
		palLeftBox.add(palLeftLCD,BorderLayout.NORTH);
		palLeftBox.add(palLeft3,BorderLayout.NORTH);
		
		palLeftBox.add(panOIToolBar,BorderLayout.NORTH);
		palLeftBox.add(panTableLog,BorderLayout.NORTH);

		
		cpts.rbtSetM1.setOpaque(true);	
		cpts.rbtSetM2.setOpaque(true);
		cpts.rbtSetM3.setOpaque(true);	
		cpts.rbtSetM1.setHorizontalAlignment(SwingConstants.CENTER);	
		cpts.rbtSetM2.setHorizontalAlignment(SwingConstants.CENTER);
		cpts.rbtSetM3.setHorizontalAlignment(SwingConstants.CENTER);
		
		cpts.rbtSetM1.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM2.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM3.addActionListener(new ButActionListener("rbtSetM"));
		
		// The backgrounds follow the checkbox stripe pattern, with even rows white and odd rows
		// light gray. These buttons are the column-0 values of tableIPM rows 0 to 2.
		cpts.rbtSetM1.setBackground(Color.WHITE);	
		cpts.rbtSetM2.setBackground(new Color(242,242,242));
		cpts.rbtSetM3.setBackground(Color.WHITE);	

		JPanel panTabETP=new JPanel(new BorderLayout());
		panTab.addTab("External Timed Program",panTabETP);
		
		ipm=new JPanel(new BorderLayout());
		cal =new PanCalibration(panTab);
		JPanel panTabLOG=new JPanel(new BorderLayout());
		panTab.addTab("Data Log",panTabLOG);
		JPanel panTabSET=new JPanel(new BorderLayout());
		panTab.addTab("Setting",panTabSET);
					
		JPanel palButtonTab0=new JPanel(new BorderLayout());
		JPanel palButtonTab1=new JPanel(new BorderLayout());
		JPanel palButtonTab2=new JPanel(new GridLayout(1,2));
			
		panTabETP.setName("ETP");
		ipm.setName("IPM");
		panTabLOG.setName("LOG");
		panTabSET.setName("SET");
		
		panTabETP.setBorder(new EmptyBorder(10,10,10,10));
		ipm.setBorder(new EmptyBorder(10,10,10,10));
		panTabLOG.setBorder(new EmptyBorder(10,10,5,10));
		panTabSET.setBorder(new EmptyBorder(10,10,10,10));
			
		palButtonTab0.setBorder(new EmptyBorder(10,30,0,30));
		palButtonTab1.setBorder(new EmptyBorder(10,30,0,30));
		
	    final TableModelE tableETP_dtm = new TableModelE();		
		tableETP=new JTable(tableETP_dtm);
		
		tableETP.addMouseListener(new fgMouseListener());
		
		TableColumn firsetColumn1;
		// The ID column is held between 40 and 80 pixels, so resizing widens the data columns
		// instead.
		firsetColumn1=tableETP.getColumnModel().getColumn(0);
		firsetColumn1.setPreferredWidth(60);
		firsetColumn1.setMaxWidth(80);
		firsetColumn1.setMinWidth(40);
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount()-2).setPreferredWidth(30);
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount()-1).setPreferredWidth(10);
		
		tableETP.setRowSelectionAllowed(false);
		
		tableETP.setRowHeight(20);
		tableETP.setGridColor(ps.gridLineColor);
		tableETP.setShowGrid(true);
		
		panTabETP.add(new JScrollPane(tableETP));
		panTabETP.add(palButtonTab0,BorderLayout.SOUTH);	
		
		
		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		sliCell.addChangeListener(new MyChangeListener("sliCell"));
		
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);
		
		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The literal matches timeFormat's pattern, so the parse succeeds and the spinner starts
		// at zero hours. If it failed, dt would stay null.
		Date dt = null ;
		try {
			dt = timeFormat.parse("0:00:00");
		} catch (ParseException e1) {				
			e1.printStackTrace();
			
		}
		sdmHMS.setValue(dt);
		spnHMS = new JSpinner(sdmHMS);  
		// This editor pattern matches timeFormat. Change both together so the shown text and the
		// parsed values agree.
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");  
		spnHMS.setEditor(sjde);
		spnHMS.addChangeListener(new MyChangeListener("spnHMS"));	
		spnHMS.setPreferredSize(new Dimension(75,22));
		popTime.add(spnHMS);	
		
		
		tableETP.getColumn(tableETP.getColumnName(0)).setCellRenderer(new CellRendererIdOrOutput());
		tableETP.getColumn(tableETP.getColumnName(4)).setCellRenderer(new CellRendererIdOrOutput());
		tableETP.getModel().addTableModelListener(new TableModelListener(){
			// Only the middle columns (all but the first and last) get their renderer here. They
			// keep the default renderer until the model fires its first change, and each change
			// installs fresh renderer instances.
			public void tableChanged(TableModelEvent e) {				
				for(int column=1;column<tableETP.getColumnCount()-1;column++)
				tableETP.getColumn(tableETP.getColumnName(column)).setCellRenderer(new CellRendererETP());
			}	  		
		});		
		
		// Column 0 holds the radio buttons themselves. Voltage and current start as formatted
		// strings of zero, not as numbers.
		tableIPM_dtm=new DefaultTableModel(new Object[][]{
			{cpts.rbtSetM1,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},	
			{cpts.rbtSetM2,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},
			{cpts.rbtSetM3,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},	
		},	tableIPM_FieldName);
		tableIPM=new JTable(tableIPM_dtm){
			private static final long serialVersionUID = -2672658770112927253L;
			// Editing is never allowed. JTable asks this on every edit attempt, so each click or
			// keystroke on a cell also refreshes the Set button state.
			public boolean isCellEditable(int row, int column) {
				setBut_SetEnabled();
		        return false;      
		    }
		};		
		tableIPM.addMouseListener(new fgMouseListener());
		tableIPM.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableIPM.setPreferredScrollableViewportSize(new Dimension(20,240));
		// Columns are looked up by header text, so the names in tableIPM_FieldName must stay
		// unique and match the model's headers.
		tableIPM.getColumn(tableIPM_FieldName[0]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[1]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[2]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.setRowHeight(20);
		tableIPM.setGridColor(ps.gridLineColor);
		tableIPM.setShowGrid(true);
		tableIPM.setRowSelectionAllowed(false);			
		ipm.add(new JScrollPane(tableIPM));
		
		ipm.add(palButtonTab1,BorderLayout.SOUTH);
		
		panLog=new Panel_LOG();
		
		panTabLOG.add(panLog);
		
		panTabLOG.add(palButtonTab2,BorderLayout.SOUTH);
	
		JPanel panTabSetting=new JPanel();	
		panTabSetting.setLayout(new BoxLayout(panTabSetting, BoxLayout.Y_AXIS));		
		panTabSET.add(panTabSetting,BorderLayout.NORTH);

		JPanel palSetConnctionLanguage=new JPanel();
		palSetConnctionLanguage.setLayout(new BoxLayout(palSetConnctionLanguage, BoxLayout.X_AXIS));
		JPanel palSetSVC=new JPanel(new BorderLayout());
		JPanel palSetSVCflo=new JPanel(new BorderLayout());
		palSetSVCflo.setPreferredSize(new Dimension(500,200));
		palSetSVC.add(palSetSVCflo,BorderLayout.NORTH);
		JPanel palSetGridSVC=new JPanel(new GridLayout(4,2,0,0));
		palSetSVCflo.add(palSetGridSVC);
		palSetGridSVC.setBorder(BorderFactory.createEtchedBorder());
		
		panTabSetting.add(palSetConnctionLanguage);
		panTabSetting.add(panEthernet);
		panTabSetting.add(palSetSVCflo);
		panUpdateFirmware = new PanUpdateFirmware(null);
		// The firmware panel is laid out now but stays hidden until it is made visible.
		panUpdateFirmware.setVisible(false);
		panTabSetting.add(panUpdateFirmware);
		

		JPanel palSetRowSimpL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowSimpR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUVLL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUVLR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUCLL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUCLR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowDeOKR=new JPanel(new FlowLayout(FlowLayout.LEFT,35,0));
		
		palSetRowSimpL.setBorder(new EmptyBorder(8,0,0,0));
		palSetRowSimpR.setBorder(new EmptyBorder(8,0,0,0));
		palSetRowUVLL.setBorder(new EmptyBorder(7,0,0,0));
		palSetRowUVLR.setBorder(new EmptyBorder(0,0,0,0));
		palSetRowUCLL.setBorder(new EmptyBorder(7,0,0,0));
		palSetRowUCLR.setBorder(new EmptyBorder(0,0,0,0));
		palSetRowDeOKR.setBorder(new EmptyBorder(0,0,8,0));
		
		JPanel panModel=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));	
		JPanel panCommPort=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));	
		JPanel panLanguage=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));

		cmbModel.addItem("(Auto)");
		cmbModel.addItem("HCS-3100");
		cmbModel.addItem("HCS-3102");
		cmbModel.addItem("HCS-3104");
		cmbModel.addItem("HCS-3150");
		cmbModel.addItem("HCS-3200");
		cmbModel.addItem("HCS-3202");
		cmbModel.addItem("HCS-3204");
		cmbModel.addItem("HCS-3300");
		cmbModel.addItem("HCS-3302");
		cmbModel.addItem("HCS-3304");
		cmbModel.addItem("HCS-3400");
		cmbModel.addItem("HCS-3402");
		cmbModel.addItem("HCS-3404");
		cmbModel.addItem("HCS-3600");
		cmbModel.addItem("HCS-3602");
		cmbModel.addItem("HCS-3604");
		cmbModel.addItem("SDP-2210");
		cmbModel.addItem("SDP-2405");
		cmbModel.addItem("SDP-2603");
		cmbModel.addItem("SDP-3618");
		cmbModel.addItem("SDP-3636");
		cmbModel.addItem("SDP-3660");
		cmbModel.addItem("SSP-8080");
		cmbModel.addItem("SSP-8160");
		cmbModel.addItem("SSP-8162");
		cmbModel.addItem("SSP-8320");
		cmbModel.addItem("SSP-8322");
				
		panModel.setBorder(BorderFactory.createEtchedBorder());
		panCommPort.setBorder(BorderFactory.createEtchedBorder());
		panEthernet.setBorder(BorderFactory.createEtchedBorder());	
		// The Ethernet panel is placed in the settings stack but starts hidden.
		panEthernet.setVisible(false);
		
		panModel.add(cpts.labModel);
		panModel.add(cmbModel);
		
		panCommPort.add(new JLabel(" "));
		panCommPort.add(cpts.labCommPort);
		panCommPort.add(cmbCommPort);
			
		panLanguage.setBorder(BorderFactory.createEtchedBorder());
		panLanguage.add(cpts.labSetLang);
		panLanguage.add(cmbLanguage);
		
		palSetConnctionLanguage.add(panCommPort);	
		palSetConnctionLanguage.add(panLanguage);
		
		cpts.txtSampling=new JTextField(app.getSampling()+"S");
		cpts.txtSampling.setPreferredSize(new Dimension(50,app.cptsHieght));
		cpts.txtSampling.setEditable(false);
		cpts.txtSampling.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtUVL=new JTextField(ps.getUwl().getVolt()+"V");
		cpts.txtUVL.setPreferredSize(new Dimension(50,app.cptsHieght));
		cpts.txtUVL.setEditable(false);
		cpts.txtUVL.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtUCL=new JTextField(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A");
		cpts.txtUCL.setPreferredSize(new Dimension(50,app.cptsHieght));
		cpts.txtUCL.setEditable(false);
		cpts.txtUCL.setHorizontalAlignment(JTextField.RIGHT);
		
    	// Sampling interval in seconds, from 1 to 300. The slider cannot reach 0.
    	cpts.sliSampling=new JSlider(JSlider.HORIZONTAL, 1,300,app.getSampling());
    	cpts.sliSampling.setPreferredSize(new Dimension(160,app.cptsHieght));
    	cpts.sliSampling.addChangeListener(new MyChangeListener("sliSampling"));    
    	
    	// The range runs up to the device maximum in tenths of a volt and starts at the current
    	// upper limit. A 60.0 V maximum gives 0..600.
    	cpts.sliUVL=new JSlider(JSlider.HORIZONTAL,0,(int)(ps.getMax().getVolt()*10),(int)(ps.getUwl().getVolt()*10));
    	cpts.sliUVL.setPreferredSize(new Dimension(160,34));
    	cpts.sliUVL.addChangeListener(new MyChangeListener("sliUVL"));
    	cpts.sliUVL.setPaintLabels(true);    	
    	
    	// Same scaling as sliCurr: current times getCurrFormatDisplay(), from zero up to the
    	// device maximum.
    	cpts.sliUCL=new JSlider(JSlider.HORIZONTAL,0,(int)(ps.getMax().getCurr()*ps.getCurrFormatDisplay()),(int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
    	cpts.sliUCL.setPreferredSize(new Dimension(160,34));
    	cpts.sliUCL.addChangeListener(new MyChangeListener("sliUCL"));
    	cpts.sliUCL.setPaintLabels(true);
		
		cpts.butSetDefault.addActionListener(new ButActionListener("butSetDefault"));
		cpts.butSetOK.addActionListener(new ButActionListener("butSetOK"));
		
		
		palSetRowSimpL.add(cpts.labSetSampling);
		palSetRowSimpR.add(cpts.txtSampling);
		palSetRowSimpR.add(cpts.sliSampling);
		palSetRowUVLL.add(cpts.labSetUVL);
		palSetRowUVLR.add(cpts.txtUVL);
		palSetRowUVLR.add(cpts.sliUVL);
		palSetRowUCLL.add(cpts.labSetUCL);
		palSetRowUCLR.add(cpts.txtUCL);
		palSetRowUCLR.add(cpts.sliUCL);
				
		palSetGridSVC.add(palSetRowSimpL);
		palSetGridSVC.add(palSetRowSimpR);
		palSetGridSVC.add(palSetRowUVLL);
		palSetGridSVC.add(palSetRowUVLR);
		palSetGridSVC.add(palSetRowUCLL);
		palSetGridSVC.add(palSetRowUCLR);
		
		palSetRowDeOKR.add(cpts.butSetDefault);
		palSetRowDeOKR.add(cpts.butSetOK);
		palSetRowDeOKR.setBorder(new EmptyBorder(10,0,0,0));
		
		palSetGridSVC.add(new JLabel());
		palSetGridSVC.add(palSetRowDeOKR);		
		
		palTab.add(panTab);
		
		runButEnable.setRunTable(false);
		palButtonTab0.add(cpts.butERun,BorderLayout.WEST); 
		palButtonTab0.add(cpts.butEClear,BorderLayout.EAST);
		
		cpts.butERun.addActionListener(new ButActionListener("butERun"));
		cpts.butEClear.addActionListener(new ButActionListener("butEClear"));
		
		JPanel palButtonTab1R_W=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		JPanel palButtonTab1R_C=new JPanel(new FlowLayout(FlowLayout.LEFT,20,0));
		JPanel palButtonTab1R_E=new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		
		palButtonTab1.add(palButtonTab1R_W,BorderLayout.WEST);
		palButtonTab1.add(palButtonTab1R_C);
		palButtonTab1.add(palButtonTab1R_E,BorderLayout.EAST);
		
		palButtonTab1R_W.add(cpts.butMSet);
		palButtonTab1R_C.add(cpts.butMRead);
		palButtonTab1R_E.add(cpts.butMClear,BorderLayout.EAST);
				
		cpts.butMSet.addActionListener(new ButActionListener("butMSet"));
		// Set starts disabled. tableIPM refreshes it through setBut_SetEnabled on every edit
		// attempt.
		cpts.butMSet.setEnabled(false);
		
		cpts.butMRead.addActionListener(new ButActionListener("butMRead"));
		cpts.butMClear.addActionListener(new ButActionListener("butMClear"));
		
		JPanel palButtonTab2L=new JPanel();				
		JPanel palButtonTab2R=new JPanel();	

		JButton butMoveL=new MyButtonIcon("./src/mleft.png");
		JButton butMoveR=new MyButtonIcon("./src/mright.png");
		JButton butZoomL=new MyButtonIcon("./src/mmin.png");
		JButton butZoomR=new MyButtonIcon("./src/mmax.png");
		butMoveL.addActionListener(new ButActionListener("butMoveL"));
		butMoveR.addActionListener(new ButActionListener("butMoveR"));
		butZoomL.addActionListener(new ButActionListener("butZoomL"));
		butZoomR.addActionListener(new ButActionListener("butZoomR"));
		// Min and max are both 0, so the slider cannot move until its maximum is raised.
		cpts.sliMove=new JSlider(JSlider.HORIZONTAL,0,0,0);
		cpts.sliMove.setPreferredSize(new Dimension(100,app.cptsHieght));
		// The initial value 16 must lie within 1..zoom.length-1, so zoom needs at least 17 entries
		// or JSlider throws IllegalArgumentException. Index 0 of zoom can never be selected.
		cpts.sliZoom=new JSlider(JSlider.HORIZONTAL,1,zoom.length-1,16);
		cpts.sliZoom.setPreferredSize(new Dimension(100,app.cptsHieght));
		cpts.sliMove.setToolTipText("Horizontal movement");
		cpts.sliZoom.setToolTipText("Zoom");
		cpts.sliMove.addChangeListener(new MyChangeListener("sliMove"));
		cpts.sliZoom.addChangeListener(new MyChangeListener("sliZoom"));
		
		palButtonTab2L.add(cpts.labMove);
		palButtonTab2L.add(butMoveL);
		palButtonTab2L.add(cpts.sliMove);
		palButtonTab2L.add(butMoveR);
		palButtonTab2R.add(cpts.labZoom);
		palButtonTab2R.add(butZoomL);
		palButtonTab2R.add(cpts.sliZoom);
		palButtonTab2R.add(butZoomR);
	
		palButtonTab2.add(palButtonTab2L);
		palButtonTab2.add(palButtonTab2R);
		palButtonTab2L.setBorder(new EmptyBorder(5,0,0,0));				
		palButtonTab2R.setBorder(new EmptyBorder(5,0,0,0));
				
		panTab.addChangeListener(new MyChangeListener("tabs"));
		
		JPanel palStatusBarL=new JPanel(new BorderLayout());				
		palStatusBar.add(palStatusBarL, BorderLayout.CENTER);
		JPanel palStatusBarR=new JPanel(new BorderLayout());			
		palStatusBar.add(palStatusBarR, BorderLayout.EAST);		
		
		JToolBar StatusBarL  = new JToolBar();
		JToolBar StatusBarR  = new JToolBar();
		StatusBarL.setFloatable(false);
		StatusBarR.setFloatable(false);
		StatusBarL.setBorderPainted(false);  
		StatusBarR.setBorderPainted(false);  
		StatusBarL.setLayout(new BorderLayout());
		StatusBarL.setBorder(new EmptyBorder(3,3,3,0));
		
		StatusBarR.setBorder(new EmptyBorder(0,0,0,0));		
		
		cpts.labStbDesc = new Label_Border(" Description: "+app.getDescription());		
		cpts.labStbMaxV = new Label_Border(" MaxV: "+df1.format(ps.getMax().getVolt())+"V ");
		cpts.labStbMaxC = new Label_Border(" MaxC: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr())+"A ");
		cpts.labStbMaxP = new Label_Border(" MaxP: "+ps.getMaxPower()+"W ");
		// The MaxP label sits in the status bar but starts hidden.
		cpts.labStbMaxP.setVisible(false);
		cpts.labStbSampl= new Label_Border(" Sampling: "+app.getSampling()+"S ");
		cpts.labStbUVL  = new Label_Border(" UVL: "+df1.format(ps.getUwl().getVolt())+"V ");
		cpts.labStbUCL  = new Label_Border(" UCL: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A ");
		cpts.labStbVer = new Label_Border(" Ver: "+version+" ");		
	
		StatusBarL.add(cpts.labStbDesc);
		StatusBarR.add(cpts.labStbMaxV);
		StatusBarR.add(cpts.labStbMaxC);
		StatusBarR.add(cpts.labStbMaxP);
		StatusBarR.add(cpts.labStbSampl);
		StatusBarR.add(cpts.labStbUVL);
		StatusBarR.add(cpts.labStbUCL);	
		StatusBarR.add(cpts.labStbVer);
		
		// FlowLayout takes no constraints, so setting it after the labels were added still lays
		// them out left to right with 5-pixel gaps.
		StatusBarR.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));
		
		palStatusBarL.add(StatusBarL);
		palStatusBarR.add(StatusBarR);			
		
		panCenter.add(palTab, BorderLayout.CENTER);		
		
		add(panCenter,BorderLayout.CENTER);
		add(palLeft,BorderLayout.WEST);
		add(palStatusBar,BorderLayout.SOUTH);		
		// Tab titles use the default text-field font instead of the tabbed pane's own font.
		panTab.setFont(new JTextField().getFont());		
		
		listener();		
		// Runs after listener(), so any handler it attaches sees this selection change. It selects
		// the last model in the list.
		cmbModel.setSelectedIndex(cmbModel.getItemCount()-1);
		
		// The read runs on its own thread, so initUI returns without waiting and the frame can
		// appear before the data arrives.
		new Thread(new Runnable(){
        	public void run(){        		
        		db.readPscs0();
        		
        	}
        	
        }).start();        
	} 



	
}
