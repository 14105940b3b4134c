package com.beltato;
import com.beltato.comm.Conn;
import com.beltato.publics.ComboBox_String;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FrmPSCS extends JFrame{
	static APP app =APP.getInstance();

	DefaultTableModel tableIPM_dtm;
	static JTable tableETP = null;
	ComboBox_String cmbLanguage;
	ComboBox_String cmbCommPort;
	static Panel_LOG panLog;
	
	static JTabbedPane panTab = new JTabbedPane();
	
	Conn conn;
	static PowerSupply ps = PowerSupply.getInstance();
	class LOG{
		int sampling=1;
		long startTime=0;
		Date startDateTime;
		String desc = "";
		int index=0;
		
		ArrayList<PairVC> arr = new ArrayList<PairVC>();
	}
	LOG logN,logO;
	RunButEnable runButEnable;

	public static ResourceBundle lang = null;
	Map<String, String> mapLang ;
	
	//***********************************************************************************************
	//! Print
	//***********************************************************************************************
	class PrintContent_WFG implements Printable {
	  @Override
	  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
	      return (NO_SUCH_PAGE);
	    }
		print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
	    return (PAGE_EXISTS);
	  }
	}

	class PrintContent_EI implements Printable {
	  @Override
	  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
	      return (NO_SUCH_PAGE);
	    }
		print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
	    return (PAGE_EXISTS);
	  }
	}
	class PrintContent_LOG implements Printable {
		  @Override
		  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
		      return (NO_SUCH_PAGE);
		    }
			if(cpts.rbtNow.isSelected()){
				print_LOG(g,logN, app.PrintPageWidth, app.PrintPageHeight,true);
			}
			else{
				print_LOG(g,logO, app.PrintPageWidth, app.PrintPageHeight,true);
			}
		    return (PAGE_EXISTS);
		  }
		}

//**********************************************************************************
//! Box
//**********************************************************************************
	static class box{
		static float ColWidth,RowHeight;
		static int x1,x2,y1,y2;
		static int LineCols,LineRows;
		static int Width,Height;
		
		static int currMax,currMin, voltMax,voltMin, powerMax,powerMin, AhMax,AhMin;
		
		static int RowStart=0, RowEnd=30;
		// Derives the voltage, current and power axis ranges from the log's samples
		static void initVCP_MaxMin(LOG log){
			// The minimum seeds only take effect for samples below them, so a log whose voltages
			// all exceed 100 keeps voltMin near 100 and its current and power minimums likewise
			// stay near their seeds.
			float vSinMax = 0, vSinMin = 100,cSinMax = 0, cSinMin=100,wSinMax=0,wSinMin=1000;
			for(int i=0;i<log.arr.size();i++){
				// Null samples are skipped, so the log may hold gaps.
				if(log.arr.get(i)==null) continue;
				
				if(log.arr.get(i).getVolt()>vSinMax) vSinMax = (float)log.arr.get(i).getVolt();
				if(log.arr.get(i).getVolt()<vSinMin) vSinMin = log.arr.get(i).getVolt();
				if(log.arr.get(i).getCurr()>cSinMax) cSinMax = (float)log.arr.get(i).getCurr();
				if(log.arr.get(i).getCurr()<cSinMin) cSinMin = log.arr.get(i).getCurr();
				float SinW = log.arr.get(i).getVolt()*log.arr.get(i).getCurr();
				if(SinW>wSinMax) wSinMax =SinW;
				if(SinW<wSinMin) wSinMin = SinW;
			}
			// When no sample has a positive voltage, including an empty log, the fixed ranges in
			// the else branch are used instead.
			if(vSinMax>0){
				// Each axis is widened by 1 on both ends, floored at 0 and made an even span. For
				// example, volts 3.2 to 12.7 give 2 to 13, a span of 11, which is bumped to 14.
				voltMax = (int)(vSinMax)+1;
				voltMin = (int)(vSinMin)-1;
				if(voltMin<0) voltMin= 0;
				if((voltMax-voltMin)%2!=0) voltMax++;
				
				currMax = (int)(cSinMax)+1;
				currMin = (int)(cSinMin)-1;
				if(currMin<0) currMin= 0;
				if((currMax-currMin)%2!=0) currMax++;

				// Power gets 10% headroom plus 2. For example, a 50 W peak gives (int)55.0 + 2 =
				// 57, and with a minimum of 0 the span is odd, so 58.
				powerMax = (int)(wSinMax*1.1)+2;
				powerMin = (int)(wSinMin)-1;
				if(powerMin<0) powerMin= 0;
				if((powerMax-powerMin)%2!=0) powerMax++;
				
			}
			else{
				voltMax = 2;
				voltMin = 0;
				currMax = 2;
				currMin = 0;
				powerMax = 4;
				powerMin = 0;
			}
		}
		static void setBox(int pageWidth, int pageHeight){
			// With one row or fewer in the ETP table, the previous geometry is kept unchanged.
			if(tableETP.getRowCount()<=1) return;
			
			x1 = 70;	
			x2 = pageWidth-110;
			y2= pageHeight-80;
			Width = x2-x1;
			y1=80;
			Height = y2-y1;
			// These are points, not gaps. For example, RowStart 0 and RowEnd 30 give 31 points
			// spread over 30 column widths.
			LineCols = (RowEnd-RowStart+1);
			ColWidth = (float)Width/((LineCols-1));
			RowHeight = (float)(Height)/LineRows;	
		}
	}

	//**************************************************************************
	//! Button actions
	//**************************************************************************
	class ButActionListener implements ActionListener {
		private String source;
		/**
		 * One listener instance is made per control, and source selects the branch below.
		 */
		ButActionListener(String source){
			this.source = source;
		}
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if(source.equals("butSetVCO")) {
				app.runCmdSetVCO=true;
				if(!ps.getModel().equals("8080")) ps.setABCSelected(3);
			}
			else if(source.equals("butSave")){
				// The default name is the selected tab's name plus a timestamp. Locale.ENGLISH
				// keeps the month abbreviation independent of the system locale.
				String fileName = panTab.getSelectedComponent().getName()+"-"+(new  SimpleDateFormat("MMM.dd.yyyy-hh.mm.ss",Locale.ENGLISH)).format(new Date())+".csv";
				FileDialog dia = new FileDialog(new Frame());
				dia.setFile(fileName);
				dia.setMode(FileDialog.SAVE);
				dia.setVisible(true);
				if(dia.getFile()!=null){
					fileName=dia.getFile();
					fileName = fileName.trim();
					// A trailing dot is dropped before adding the extension, so "data." becomes
					// "data.csv" rather than "data..csv".
					if(fileName.substring(fileName.length()-1).equals(".")){
						fileName = fileName.substring(0,fileName.length()-1);
					}
					if(!fileName.endsWith(".csv")){
						fileName+=".csv";
					}
					dia.setFile(fileName);
					// Only the LOG tab passes a log, picked by the same radio button as printing.
					// Other tabs pass null.
					if(panTab.getSelectedComponent().getName().equals("LOG")){
						if(cpts.rbtNow.isSelected()){
							fileSave(dia.getDirectory()+dia.getFile(),logN);
						}
						else{
							fileSave(dia.getDirectory()+dia.getFile(),logO);
						}
					}
					else{
						fileSave(dia.getDirectory()+dia.getFile(),null);
					}
				}
			}
			else if(source.equals("butOpen")){
				FileDialog dia = new FileDialog(new Frame(),"Open",FileDialog.LOAD);
				dia.setMode(FileDialog.LOAD);
				dia.setVisible(true);
				
				if(dia.getFile()!=null){
					if(panTab.getSelectedComponent().getName().equals("WFG")
						||panTab.getSelectedComponent().getName().equals("ITP")
						||panTab.getSelectedComponent().getName().equals("ETP")
						||panTab.getSelectedComponent().getName().equals("IPM")){
						fileOpen(dia.getDirectory()+dia.getFile(),null);
					}
					else if(panTab.getSelectedComponent().getName().equals("LOG")){
						// A loaded file always goes into logO. The axes are then recomputed and
						// the view is reset to the first 31 points at zoom 16.
						fileOpen(dia.getDirectory()+dia.getFile(),logO);
						box.initVCP_MaxMin(logO);
						box.RowStart = 0;
						box.RowEnd = 30;
						cpts.sliZoom.setValue(16);
						panLog.repaint();
					}
				}
				// This repaint runs even when the dialog is cancelled.
				panLog.repaint();
			}
			else if(source.equals("butPrint")){
				if(panTab.getSelectedComponent().getName().equals("ITP")
					||panTab.getSelectedComponent().getName().equals("ETP")
					||panTab.getSelectedComponent().getName().equals("IPM")){
					PrintContent_EI p = new PrintContent_EI();
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						// The landscape default page size is stored in app before print(), because
						// the Printable classes draw using app.PrintPageWidth and
						// app.PrintPageHeight.
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int)( pf.getWidth());
						app.PrintPageHeight = (int)( pf.getHeight());
						printerJob.setPrintable(p,pf);

						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageWidth,app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
						}
					}
				}
				else if(panTab.getSelectedComponent().getName().equals("WFG")
						||panTab.getSelectedComponent().getName().equals("LOG")
						){
					Printable p = null;
					if(panTab.getSelectedComponent().getName().equals("WFG"))
						p = new PrintContent_WFG();
					else if(panTab.getSelectedComponent().getName().equals("LOG"))
						p = new PrintContent_LOG();
					
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int)( pf.getWidth());
						app.PrintPageHeight = (int)( pf.getHeight());
						printerJob.setPrintable(p,pf);

						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageWidth,app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
						}
					}
				}
				
			}
			else if(source.equals("rbtNow_rbtLog")){
				if(cpts.rbtNow.isSelected()){
					box.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				}
				else{
					box.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			}
			else if(source.equals("butERun")){
				if(app.isRunETP){
					// Pressing the same button while ETP is running stops it instead of starting
					// it.
					runFG1.runStop(false);
					app.runCmdSetVC_old = true;
				}
				else{
					if(!ps.getModel().equals("8080")) ps.setABCSelected(3);
					// The cycle counter is reset so every start begins from cycle 0.
					runFG1.currRunCycle = 0;
					runFG1.runStart();
				}
			}
			else if(source.equals("butEClear")){
				// Exactly 20 rows are written, so the ETP table must have at least 20 rows. Column
				// 3 takes an h:mm:ss string and column 4 a boolean.
				for(int i=0;i<20;i++){
					tableETP.setValueAt((float)0, i, 1);
					tableETP.setValueAt((float)0, i, 2);
					tableETP.setValueAt((String)"0:00:00", i, 3);
					tableETP.setValueAt(true, i, 4);
				}
				cpts.txtDescE.setText("");
				// Running stays disabled until the table is filled again.
				runButEnable.setRunTable(false);
			}
			else if(source.equals("butMSet")){
				app.runCmdSetM = true;
			}
			else if(source.equals("butMRead")){
				app.runCmdReadM = true;
			}
			else if(source.equals("butMClear")){
				tableIPM_dtm.setValueAt((float)0, 0, 1);
				tableIPM_dtm.setValueAt((float)0, 0, 2);
				tableIPM_dtm.setValueAt((float)0, 1, 1);
				tableIPM_dtm.setValueAt((float)0, 1, 2);
				tableIPM_dtm.setValueAt((float)0, 2, 1);
				tableIPM_dtm.setValueAt((float)0, 2, 2);
				cpts.txtDescM.setText("");
				cpts.butMSet.setEnabled(false);
			}
			else if(source.equals("cmbLang")){
				lang = ResourceBundle.getBundle(mapLang.get(cmbLanguage.getSelectedItem().toString()));
				refreshLanguage();
				saveLangChoose();
			}
			else if(source.equals("cmbCommPort")){
				// The connection is marked not OK before the port changes. The new port is flagged
				// only after setCommPort has been called.
				app.ConnectOK = false;
				conn.setCommPort(cmbCommPort.getSelectedItem().toString());
				app.runNewPort = true;
			}
			else if(source.equals("butSetDefault")){
				cpts.sliSampling.setValue(3);
				cpts.sliUVL.setValue(cpts.sliUVL.getMaximum());
				cpts.sliUCL.setValue(cpts.sliUCL.getMaximum());
			}
			else if(source.equals("butSetOK")){
				// This is set even if the user then declines the sampling change below.
				app.runCmdUWL = true;
				if(app.getSampling()!=cpts.sliSampling.getValue()){
					// POP-UP Window
					String ms = lang.getString("Lang_To_change_sampling_time_NOW")+"\n"
						+lang.getString("Lang_Will_erase_existing_sampled_data")+"\n\n"
						+lang.getString("Lang_Are_you_sure_you_want_to_do_it")+"\n\n";
					int cont = JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION);
					if(cont == JOptionPane.YES_OPTION){
						// The log is reinitialised only when the sampling differs and the user
						// confirms, as the prompt warns that sampled data will be erased.
						initLogN();
					}
				}
			}
			else if(source.equals("rbtSetM")){
				setBut_SetEnabled();
			}
			else if(source.equals("butMoveL")){
				// The step is clamped at the slider's bounds, but setSliMove still runs when
				// already at the edge.
				if(cpts.sliMove.getValue()>cpts.sliMove.getMinimum()){
					cpts.sliMove.setValue(cpts.sliMove.getValue()-1);
				}
				setSliMove();
			}
			else if(source.equals("butMoveR")){
				if(cpts.sliMove.getValue()<cpts.sliMove.getMaximum()){
					cpts.sliMove.setValue(cpts.sliMove.getValue()+1);
				}
				setSliMove();
			}
			else if(source.equals("butZoomL")){
				
				if(cpts.sliZoom.getValue()>cpts.sliZoom.getMinimum()){
					cpts.sliZoom.setValue(cpts.sliZoom.getValue()-1);
				}
			}
			else if(source.equals("butZoomR")){
				if(cpts.sliZoom.getValue()<cpts.sliZoom.getMaximum()){
					cpts.sliZoom.setValue(cpts.sliZoom.getValue()+1);
				}
			}
			
		}
		
	}
}
