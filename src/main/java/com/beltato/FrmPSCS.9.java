package com.beltato;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

public class FrmPSCS extends JFrame {
	
	static APP app = APP.getInstance();
	
    static JTabbedPane panTab = new JTabbedPane();
    
    static PowerSupply ps = PowerSupply.getInstance();
    
	static JTable tableETP = null , tableIPM = null;
	
	class fgMouseListener implements MouseListener{
		public void mousePressed(MouseEvent e) {
			
		}
		public void mouseClicked(MouseEvent e) {
			Date dt = null;
			if(e.getClickCount()==2){
				// Double-click editing only applies while ETP is not running. Column 0 is never
				// editable, column 1 holds voltage, column 2 current and column 3 a time.
				if(panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP){
					int ic = tableETP.getSelectedColumn() ;
					if(ic > 0 && ic < tableETP.getColumnCount()){
						if(ic==1 || ic==2){
							float f = app.parseFloat(tableETP.getValueAt(tableETP.getSelectedRow() , tableETP.getSelectedColumn()).toString());
							
							if(ic == 1){
								// Minimum and maximum are set before the value because JSlider
								// clamps a new value into its current range. The slider works in
								// scaled integers: with a display factor of 100, 12.5 becomes
								// 1250.
								sliCell.setMinimum(1*ps.getVoltFormatDisplay());
								sliCell.setMaximum((int)(ps.getUwl().getVolt()*ps.getVoltFormatDisplay()));
								sliCell.setValue((int)( f*ps.getVoltFormatDisplay() ));
							}else{
								sliCell.setMinimum(0);
								sliCell.setMaximum((int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
								sliCell.setValue((int)( f*ps.getCurrFormatDisplay() ));
							}
							int r = tableETP.getSelectedRow();
							int c = tableETP.getSelectedColumn();
							// The slider sits 40 px right of the cell's left edge and is 41 px
							// narrower than the cell, so a 120 px cell gives a 79 px slider.
							sliCell.setPreferredSize(new Dimension((int)tableETP.getCellRect(r, c, true).getWidth()-41 , 16)); 
							pop.show(tableETP , (int)tableETP.getCellRect(r, c, true).getX() + 40 , (int)tableETP.getCellRect(r, c, true).getY()+1 );
						}else if(ic == 3){
							int r = tableETP.getSelectedRow(); 
					        int c = tableETP.getSelectedColumn();  
					        // The clicked cell is kept so the time popup knows which cell it is
					        // editing.
					        Double_click_row = r;
					        Double_click_col = c;
					        try {
								// The cell text must match "H:mm:ss", such as "0:05:30". If
								// parsing fails, the trace is printed and no time popup is shown.
								dt = timeFormat.parse( tableETP.getValueAt(r , c ).toString());
								sdmHMS.setValue(dt);  
								spnHMS = new JSpinner(sdmHMS);
								spnHMS.setEditor(new JSpinner.DateEditor(spnHMS ,"H:mm:ss"));
								
								txtDesc.setSelectionStart(5);
								popTime.show(tableETP , (int)tableETP.getCellRect(r, c, true).getX() + 50 , (int)tableETP.getCellRect(r, c, true).getY() ); 
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
					}
				}else if(panTab.getSelectedComponent().getName().equals("IPM")){
					int ic = tableIPM.getSelectedColumn() ;
					if(ic > 0){
						float f = app.parseFloat(tableIPM.getValueAt(tableIPM.getSelectedRow() , tableIPM.getSelectedColumn()).toString());
						if(ic == 1 || ic==2){
							if(ic == 1){
								sliCell.setMinimum(1*ps.getVoltFormatDisplay());
								sliCell.setValue((int)( f*ps.getVoltFormatDisplay() ));
								sliCell.setMaximum((int)(ps.getUwl().getVolt()*ps.getVoltFormatDisplay()));
							}else{
								sliCell.setMinimum(0);
								sliCell.setValue((int)( f*ps.getCurrFormatDisplay() ));
								sliCell.setMaximum((int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
							}
						}
						int r = tableIPM.getSelectedRow();
						int c = tableIPM.getSelectedColumn();
						sliCell.setPreferredSize(new Dimension((int)tableIPM.getCellRect(r, c, true).getWidth()-41 , 16)); 
						pop.show(tableIPM , (int)tableIPM.getCellRect(r, c, true).getX() + 40 , (int)tableIPM.getCellRect(r, c, true).getY()+1 );
					}
				}
			}
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
	}
 	 
	RunButEnable runButEnable;
	
	class focusListener implements FocusListener{
		private String name = "";                   
		focusListener(String name){                 
			this.name = name;                       
		}                                           
		public void focusGained(FocusEvent e) {            
			if(name.equals("txtSetV")){
				// Selecting the whole text on focus lets the next keystroke replace the old value.
				cpts.txtSetV.setSelectionStart(0);
				cpts.txtSetV.setSelectionEnd( cpts.txtSetV.getText().length() );
			}else if(name.equals("txtSetC")){
				cpts.txtSetC.setSelectionStart(0);
				cpts.txtSetC.setSelectionEnd( cpts.txtSetC.getText().length() );
			}
			app.setFocus(name);
		}
		public void focusLost(FocusEvent e) {
			app.setFocus("");
			if(name.equals("txtSetV")){
				try{
					// When focus is lost, the voltage is clamped to between 1 and the upper limit.
					// The scaled value is then clamped again to the slider's own range. Unparsable
					// text leaves both the field and the slider unchanged.
					float f = func.getFloat( cpts.txtSetV.getText());
					if( f > ps.getUwl().getVolt()){
						f = ps.getUwl().getVolt();
					}if( f < 1){
						f = 1;
					}
					cpts.txtSetV.setText(String.valueOf(app.numberFormat1.format(f)));
					
					int i = (int)( f * ps.getVoltFormatSetting() );
					
					if( i < cpts.sliVolt.getMinimum() ){
						cpts.sliVolt.setValue( cpts.sliVolt.getMinimum() );
					}else if ( i > cpts.sliVolt.getMaximum() ){
						cpts.sliVolt.setValue( cpts.sliVolt.getMaximum() );
					}else{
						cpts.sliVolt.setValue( i );
					}
				}catch(Exception ie){}
			}else if(name.equals("txtSetC")){
				try{
					// Current is clamped to between 0 and the upper limit here.
					float f = func.getFloat( cpts.txtSetC.getText());
					if( f > ps.getUwl().getCurr() ){
						cpts.txtSetC.setText( ps.getUwl().getCurr() + "");
						f = ps.getUwl().getCurr();
					}if( f < 0){
						f = 0;
					}
					cpts.txtSetC.setText(String.valueOf(app.numberFormat1.format(f)));
					
					int i = (int)( f * ps.getCurrFormatSetting() );
					
					if( i < cpts.sliCurr.getMinimum() ){
						cpts.sliCurr.setValue( cpts.sliCurr.getMinimum() );
					}else if ( i > cpts.sliCurr.getMaximum() ){
						cpts.sliCurr.setValue( cpts.sliCurr.getMaximum() );
					}else{
						cpts.sliCurr.setValue( i );
					}
				}catch(Exception ie){}          
			}                                    
		}                                        
	}
     
	class keyAdapter implements KeyListener{
		private String name="";
        keyAdapter(String name){
            this.name=name;
        }
        public void keyTyped(KeyEvent e) {
        	if(this.name.equals("txtCycle")){
        		char key = e.getKeyChar();
        		// Anything other than a digit or backspace is turned into char 0, so it is never
        		// inserted.
        		if( ( key<'0' || key>'9' ) && key!='\b'  ){
        			e.setKeyChar((char)0);
        		}
        	}else if(this.name.equals("txtSetV") || this.name.equals("txtSetC")){
    			JTextField tf = null;
    			if(this.name.equals("txtSetV")){
    				tf = cpts.txtSetV;
    			}else if( this.name.equals("txtSetC")){
    				tf = cpts.txtSetC;
    			}
    			
                // Enter is code 10. It moves focus from the voltage field to the current field,
                // and from the current field to the set button.
                if((byte)e.getKeyChar()==10){
                	if(name.equals("txtSetV")){
                		cpts.txtSetC.requestFocus();
                	}else{
                		cpts.butSetVCO.requestFocus();
                	}
                }else{
                	boolean bLight=false;
                	char c = e.getKeyChar();
	            	if( c==',' || c=='.'){
	            		// reject a second decimal point unless the selection replaces the existing one
	                	char[] ch = tf.getText().toCharArray();
	            		for(char chi : ch){
	            			// Code 46 is '.'. When the field has no selection, getSelectedText
	            			// throws, and the catch leaves bBack false.
	            			if((byte)chi==46){
	            				boolean bBack = false;
	            				try{
	            					if( tf.getSelectedText().indexOf(".")>=0){
	            						bBack = true;
	            					}
	            				}catch(Exception ie){}
	            				if(!bBack){
	            					bLight = true;
	            				}
	            				break;
	            			}
	            		}
	            	}else if( e.getKeyChar() == '\r' ){
	            		cpts.butSetVCO.setFocusable(true);
	            	}else{
	            		if( c < '0' || c > '9'){
		            		bLight = true;	
		            	}  
	            	}
                	if(bLight){
                		// Consuming the event stops the rejected character from reaching the
                		// field.
                		e.consume();
                	}
                }
            }else if(this.name.equals("butSetVCO")){
            	if((byte)e.getKeyChar()==10){
            		app.runCmdSetVCO = true;
            	}
            }
        	
        }

		public void keyReleased(KeyEvent e) {
			if(this.name.equals("txtCycle")){
				try{
					// Empty or non-numeric text throws, which skips every update below. Values
					// above 999 are written back as 999. The slider only takes values above zero.
					int i = Integer.parseInt( cpts.txtCycleE.getText().toString() );
					if(i>999){
						i=999;
						cpts.txtCycleE.setText(String.valueOf(i));
					}
					if(i > 0){
						cpts.sliCycle.setValue(i);
					}
					
					runButEnable.setCycle( ( i >= 0)?true:false);
					
				}catch(Exception ie){}
			}else if(this.name.equals("txtDescL")){
				if(cpts.rbtNow.isSelected()){
					// The description goes to whichever log the radio button currently shows. The
					// panel is then repainted so the change appears right away.
					logN.desc = cpts.txtDescL.getText();
				}else{
					logO.desc = cpts.txtDescL.getText();
				}
				panLog.repaint();
			}else if(this.name.equals("txtSetV")){
				try{
					float f = 0;
					// The locale's decimal separator is replaced with '.' before parsing. While
					// typing, the voltage floor is 0; the floor of 1 is only enforced on focus
					// loss.
					if(cpts.txtSetV.getText().indexOf(app.comma)>=0){
						f = func.getFloat( cpts.txtSetV.getText().replace(app.comma, "."));
					}else{
						f = func.getFloat( cpts.txtSetV.getText());
					}
					
					if( f > ps.getUwl().getVolt()){
						cpts.txtSetV.setText(app.numberFormat1.format(ps.getUwl().getVolt()));
						f = ps.getUwl().getVolt();
					}if( f < 0){
						f = 0;
					}
					cpts.sliVolt.setValue( (int)( f*ps.getVoltFormatSetting() ) );
				}catch(Exception ie){}
			}else if(this.name.equals("txtSetC")){
				try{
					float f = 0;
					if(cpts.txtSetC.getText().indexOf(app.comma)>=0){
						f = func.getFloat( cpts.txtSetC.getText().replace(app.comma, "."));
					}else{
						f = func.getFloat( cpts.txtSetC.getText());
					}
					
					if( f > ps.getUwl().getCurr() ){
						cpts.txtSetC.setText(ps.getUwl().getCurr() + "");
						f = ps.getUwl().getCurr();
					}if( f < 0){
						f = 0;
					}
					cpts.sliCurr.setValue(( int )( f*ps.getCurrFormatSetting() ));
				}catch(Exception ie){}   
			}
			
		}

		public void keyPressed(KeyEvent arg0) {}
	}
	
	JPopupMenu pop; 
    JTextField txtDesc;                              
    JSlider sliCell; 
    
    JPopupMenu popTime; 
    SpinnerDateModel sdmHMS;
   
    JSpinner spnHMS; 
    int Double_click_row , Double_click_col;
  /**
   * This pattern is shared by the table cells and the spinner editor, so both must use the same
   * time format.
   */
  static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
  
  	class Label_Border extends JLabel{
	    private static final long serialVersionUID = 1L;
		public Label_Border(){
	        this.init();
	    }
        
        public Label_Border(String value){
            setText(value);
            this.init();
        }
        private void init(){
        	final int b = 200, c=120;
            this.setBorder(BorderFactory.createLineBorder(new Color(b,b,b))); 
            this.setForeground(new Color(c,c,c)); 
        }
	}   
    class Panel_LOG extends JPanel{
        private static final long serialVersionUID = 1L;
        
        public void paint(Graphics g){
            g.setColor(Color.white);
            // A white outline with grey top and left edges gives the panel a sunken look. The fill
            // is inset 1 px so the edges stay visible.
            g.drawRect( 0 , 0 , this.getWidth()-1 , this.getHeight()-1);
            
            g.setColor(new Color(150,150,150));
            g.drawLine(0, 0, 0, this.getHeight() - 1);
            g.drawLine(0, 0, this.getWidth() - 1, 0); 

            g.setColor(new Color(200,200,200)); 
            g.fillRect( 1 , 1 , this.getWidth()-2 , this.getHeight()-2);
            
            if( cpts.rbtNow.isSelected() ){
                // The last argument is false for on-screen drawing and true when printing.
                print_LOG( g , logN , this.getWidth() , this.getHeight() , false );
            }else{
                print_LOG( g , logO , this.getWidth() , this.getHeight() , false );
            }
            
        }
    }
    static Panel_LOG panLog;
    /**
     * One recorded log. The radio button picks either logN or logO for both display and printing.
     */
    class LOG{ 
		int sampling = 1;
    	long startTime=0;
    	Date startDateTime ;
    	String desc = "";  
    	int index = 0;
    	ArrayList<PairVC> arr = new ArrayList<PairVC>();          
    }
    LOG logN;
    LOG logO;
	class PrintContent_WFG implements Printable {//print_WFG  
		/**
		 * Printable treats 0 as PAGE_EXISTS and 1 as NO_SUCH_PAGE, so only page index 0 is ever
		 * printed and the whole output must fit on one page.
		 */
		public int print(Graphics grphcs, PageFormat pf, int i) throws PrinterException {
			if(i>0){return 1;} 
			print_WFG(grphcs , app.PrintPageWidth , app.PrintPageHeight);
			return 0;
		}          
	}
	class PrintContent_EI implements Printable {//print_ItpEtpIpm  
		public int print(Graphics grphcs, PageFormat pf, int i) throws PrinterException {
			if(i>0){return 1;} 
			print_ItpEtpIpm(grphcs , app.PrintPageWidth ,  app.PrintPageHeight);
			return 0;
			
		}
		
	}
	class PrintContent_LOG implements Printable {//print_log
		public int print(Graphics g, PageFormat pf, int i) throws PrinterException {
			if(i>0){return 1;} 
			if( cpts.rbtNow.isSelected() ){
	            print_LOG( g , logN , app.PrintPageWidth , app.PrintPageHeight , true );
	        }else{
	            print_LOG( g , logO , app.PrintPageWidth , app.PrintPageHeight , true );
	        } 
			return 0;
		}
	}	
}
