package com.beltato;

import com.beltato.comm.CommandIntf;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FrmPSCS extends JFrame {

    static APP app = APP.getInstance();
    DefaultTableModel tableIPM_dtm;
    static JTable tableETP = null;
    static JTable tableIPM = null;
    PanWaveFormGenerator panWFG;
    PanInternalTimedProgram panITP;
    
    static JTabbedPane panTab = new JTabbedPane();

    static PowerSupply ps = PowerSupply.getInstance();
    
    CommandIntf cmdSet;

    DateFormat dateFormat;

    /**
     * Holds one recorded log. Values in arr are volts and amps, and sampling is in seconds.
     */
    class LOG {
        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList<PairVC>();
    }
    
    void fileOpen(String pathAndFile, LOG log) {
        try {
            File csv = new File(pathAndFile);
            BufferedReader br = new BufferedReader(new FileReader(csv));
            String line = br.readLine();
            // The tab shown decides which file type is expected and which controls are filled.
            // Tabs are told apart by component name, and a tab with another name loads nothing.
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if (line.indexOf("FileType:PSCS_Data_wfg") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                line = br.readLine();
                // The description is everything after the first colon, so it may contain colons
                // itself.
                int i = line.indexOf(":");
                String str = line.substring(0, i);
                cpts.txtDescW.setText(line.substring(i + 1));
                // Skips the ",A,B,C" header written by fileSave.
                line = br.readLine();
                while (br.ready()) {
                    line = br.readLine();
                    String[] arr = line.split(",");
                    if (arr[0].equals("Voltage(mV)")) {
                        if (arr.length == 4) {
                            // The file holds whole millivolts and milliamps, and the table holds
                            // volts and amps. For example, 12500 becomes 12.5.
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[1]) / 1000, 0, 1);
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[2]) / 1000, 0, 2);
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[3]) / 1000, 0, 3);
                        }
                    } else if (arr[0].equals("Current(mA)")) {
                        if (arr.length == 4) {
                            // The current row is read only when the table has three rows. With
                            // fewer rows, the time row comes right after voltage.
                            if (panWFG.tableABC.getRowCount() == 3) {
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[1]) / 1000, 1, 1);
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[2]) / 1000, 1, 2);
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[3]) / 1000, 1, 3);
                            }
                        }
                    } else if (arr[0].equals("Time(S)")) {
                        if (arr.length == 4) {
                            // Times are kept as text and go into the last row, whatever the row
                            // count.
                            panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                            panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                            panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                        }
                    } else if (arr[0].equals("A-B")) {
                        // The six channel-pair times are on the line after the "A-B,..." header
                        // and fill the one-row time table.
                        line = br.readLine();
                        String[] arrS = line.split(",");
                        if (arrS.length == 6) {
                            for (int i2 = 0; i2 < arrS.length; i2++) {
                                panWFG.tableTime.setValueAt(arrS[i2], 0, i2);
                            }
                        }
                    } else if (arr[0].indexOf("Run") >= 0) {
                        // substring(4) drops "Run:". The leading space is put back because
                        // fileSave trims it, and the combo items are matched with it.
                        panWFG.cmbRun.setSelectedItem(" " + line.substring(4));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = Integer.parseInt(arr[1]);
                                float c = Integer.parseInt(arr[2]);
                                String t = arr[3];
                                // Steps past 20 are still counted but are not written to the
                                // table.
                                if (r < 20) {
                                    panITP.table.setValueAt((v / 1000), r, 1);
                                    panITP.table.setValueAt((c / 1000), r, 2);
                                    panITP.table.setValueAt(t, r, 3);
                                }
                                r++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescI.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                // Both itp and etp files are accepted, so a program saved from one tab can be
                // loaded into the other.
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Step")) {
                        // The split starts at the colon, so arr[0] is ":ID" or ":1" and the
                        // voltage sits in arr[1]. The header row is skipped by its "Voltage(mV)"
                        // text.
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = Integer.parseInt(arr[1]);
                                float c = Integer.parseInt(arr[2]);
                                String t = arr[3];
                                boolean b = true;
                                // Files saved from the ITP tab have no Output field, so their
                                // steps load with output On. Any text other than "On" gives Off.
                                if (arr.length > 4) {
                                    b = (arr[4].equals("On") ? true : false);
                                }
                                if (r < 20) {
                                    tableETP.setValueAt((v / 1000), r, 1);
                                    tableETP.setValueAt((c / 1000), r, 2);
                                    tableETP.setValueAt(t, r, 3);
                                    tableETP.setValueAt(b, r, 4);
                                }
                                r++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescE.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                if (line.indexOf("FileType:PSCS_Data_ipm") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Preset")) {
                        // The value after the first comma is voltage and the rest is current, both
                        // in milli units.
                        i = line.indexOf(",");
                        str = line.substring(i + 1);
                        i = str.indexOf(",");
                        if (!str.substring(0, i).equals("Voltage(mV)")) {
                            float v = func.getFloat(str.substring(0, i));
                            str = str.substring(i + 1);
                            float c = func.getFloat(str);
                            // Only three presets exist, so any further lines are ignored.
                            if (r < 3) {
                                tableIPM.setValueAt((v / 1000), r, 1);
                                tableIPM.setValueAt((c / 1000), r, 2);
                            }
                            r++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescM.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                // This must match the whole line exactly. The other types only need to contain
                // their marker.
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // A loaded log replaces earlier records and does not append to them.
                if (log.arr != null) log.arr.clear();
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Rec")) {
                        i = line.indexOf(",");
                        String strVC = line.substring(i + 1);
                        i = strVC.indexOf(",");
                        vc.setVolt(func.getFloat(strVC.substring(0, i)) / 1000);
                        vc.setCurr(func.getFloat(strVC.substring(i + 1)) / 1000);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(i + 1);
                    } else if (str.equals("StartTime")) {
                        try {
                            log.startDateTime = dateFormat.parse(line.substring(i + 1));
                        } catch (ParseException ex) {
                            // An unreadable start time falls back to the load time, so saving
                            // still has a date to format.
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // "5S" gives 5. Text left after removing S that is not a number throws an
                        // unhandled NumberFormatException.
                        log.sampling = Integer.parseInt(line.substring(i + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {

                    }
                }
                // The log option is offered only when at least one record was read.
                if (log.arr.size() > 0) {
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                }
            }
            // A missing file or a read error ends loading without a message, and controls filled
            // before it keep their values.
            br.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }        
    }
    
    void fileSave(String pathAndFile, LOG log) {
        // All files are written with CRLF line ends.
        String rn = "\r\n";
        try {
            BufferedWriter w = new BufferedWriter(new FileWriter(pathAndFile));
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                w.write("FileType:PSCS_Data_wfg" + rn);
                w.write("Description:" + cpts.txtDescW.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write(",A,B,C" + rn);
                String[] aa = new String[]{"Voltage(mV)", "Current(mA)", "Time(S)"};
                // The row label comes from aa by row index. The last row is the time row and is
                // written as text. The other rows are scaled to integers, so 1.2345 V becomes 1235
                // mV.
                for (int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                    if (row == panWFG.tableABC.getRowCount() - 1) {
                        w.write(aa[row]
                                + "," + panWFG.tableABC.getValueAt(row, 1).toString()
                                + "," + panWFG.tableABC.getValueAt(row, 2).toString()
                                + "," + panWFG.tableABC.getValueAt(row, 3).toString() + rn);
                    } else {
                        w.write(aa[row]
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 1).toString()) * 1000)
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 2).toString()) * 1000)
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 3).toString()) * 1000) + rn);
                    }
                }
                w.write("A-B,B-A,A-C,C-A,B-C,C-B" + rn);
                w.write(panWFG.tableTime.getValueAt(0, 0).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 1).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 2).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 3).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 4).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 5).toString() + rn);

                // The value is trimmed here, and fileOpen adds the leading space back.
                w.write("Run:" + panWFG.cmbRun.getSelectedItem().toString().trim() + rn);

            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                w.write("FileType:PSCS_Data_itp" + rn);
                w.write("Description:" + cpts.txtDescI.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                // This header keeps "Voltage(mV)" in the voltage field, so fileOpen skips it. Step
                // IDs start at 1.
                w.write("Step:ID,Voltage(mV),Current(mA),Time" + rn);
                // Always writes 20 steps, including empty ones, to match the 20 rows fileOpen
                // fills.
                for (int i = 0; i < 20; i++) {
                    w.write("Step:" + (i + 1)
                            + "," + Math.round(app.parseFloat(panITP.table.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(panITP.table.getValueAt(i, 2).toString()) * 1000)
                            + "," + panITP.table.getValueAt(i, 3) + rn);
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                w.write("FileType:PSCS_Data_etp" + rn);
                w.write("Description:" + cpts.txtDescE.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write("Step:ID,Voltage(mV),Current(mA),Time,Output" + rn);
                for (int i = 0; i < 20; i++) {
                    String strOut;
                    if (tableETP.getValueAt(i, 4).toString() == "true")
                        strOut = "On";
                    else
                        strOut="Off";
                    w.write("Step:" + (i + 1)
                            + "," + Math.round(app.parseFloat(tableETP.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(tableETP.getValueAt(i, 2).toString()) * 1000)
                            + "," + tableETP.getValueAt(i, 3) 
                            + "," + strOut
                            + rn);
                }

            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                w.write("FileType:PSCS_Data_ipm" + rn);
                w.write("Description:" + cpts.txtDescM.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write("Preset:ID,Voltage(mV),Current(mA)" + rn);
                for (int i = 0; i < 3; i++) {
                    w.write("Preset:" + (i + 1)
                            + "," + Math.round(app.parseFloat(tableIPM.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(tableIPM.getValueAt(i, 2).toString()) * 1000) + rn);
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                w.write("FileType:PSCS_Data_Log" + rn);
                w.write("Description:" + log.desc + rn);
                // The log needs a start time here, because a null date cannot be formatted.
                w.write("StartTime:" + dateFormat.format(log.startDateTime) + rn);
                // The sampling written is the current app setting, not the one stored in the log.
                w.write("Sampling:" + app.getSampling() + "S" + rn);
                // The "Record" key is not read back by fileOpen. Only "Rec" lines are, and their
                // IDs start at 0.
                w.write("Record:ID,Voltage(mV),Current(mA)" + rn);
                for (int i = 0; i < log.arr.size(); i++) {
                    w.write("Rec:" + i
                            + "," + Math.round(log.arr.get(i).getVolt() * 1000)
                            + "," + Math.round(log.arr.get(i).getCurr() * 1000) + rn);
                }
            }
            w.flush();
            w.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Fills the three preset rows from the supply's preset memory. Each entry holds {volt, curr}.
     */
    private void getMemory() {
        float[][] arr = null;
        arr = cmdSet.getPresetMemory();

        // When no preset data comes back, every preset shows 0.
        if (arr == null) {
            tableIPM_dtm.setValueAt(0, 0, 1);
            tableIPM_dtm.setValueAt(0, 0, 2);
            tableIPM_dtm.setValueAt(0, 1, 1);
            tableIPM_dtm.setValueAt(0, 1, 2);
            tableIPM_dtm.setValueAt(0, 2, 1);
            tableIPM_dtm.setValueAt(0, 2, 2);
        } else {
            tableIPM_dtm.setValueAt(arr[0][0], 0, 1);
            tableIPM_dtm.setValueAt(arr[0][1], 0, 2);
            tableIPM_dtm.setValueAt(arr[1][0], 1, 1);
            tableIPM_dtm.setValueAt(arr[1][1], 1, 2);
            tableIPM_dtm.setValueAt(arr[2][0], 2, 1);
            tableIPM_dtm.setValueAt(arr[2][1], 2, 2);
            // Selects the preset button whose values equal the present setting exactly. If none
            // match, the button selection is left unchanged.
            if (ps.getSetting().getVolt() == arr[0][0] && ps.getSetting().getCurr() == arr[0][1]) {
                cpts.rbtSetM1.setSelected(true);
            } else if (ps.getSetting().getVolt() == arr[1][0] && ps.getSetting().getCurr() == arr[1][1]) {
                cpts.rbtSetM2.setSelected(true);
            } else if (ps.getSetting().getVolt() == arr[2][0] && ps.getSetting().getCurr() == arr[2][1]) {
                cpts.rbtSetM3.setSelected(true);
            }
        }
        tableIPM.repaint();
        // Repaint and button state are refreshed on both paths.
        setBut_SetEnabled();
    }

    /**
     * Builds the rating label from the model suffix. An unknown model gives "Rating: " with no
     * values.
     */
    private String getTitle(String strModel) {
        String strTitle = "Rating: ";
        if (strModel.endsWith("3100")) {
            strTitle = "Rating: 18V 10A";
        } else if (strModel.endsWith("3102")) {
            strTitle = "Rating: 36V 5A";
        } else if (strModel.endsWith("3104")) {
            // DecimalFormat uses the default locale, so this may show "2,5A".
            strTitle = "Rating: 60V " + new DecimalFormat("0.0").format(2.5) + "A";
        } else if (strModel.endsWith("3150")) {
            strTitle = "Rating: 18V 15A";
        } else if (strModel.endsWith("3200")) {
            strTitle = "Rating: 18V 20A";
        } else if (strModel.endsWith("3202")) {
            strTitle = "Rating: 36V 10A";
        } else if (strModel.endsWith("3204")) {
            strTitle = "Rating: 60V 5A";
        } else if (strModel.endsWith("3300")) {
            strTitle = "Rating: 15V 30A";
        } else if (strModel.endsWith("3302")) {
            strTitle = "Rating: 30V 15A";
        } else if (strModel.endsWith("3304")) {
            strTitle = "Rating: 60V 8A";
        } else if (strModel.endsWith("3400")) {
            strTitle = "Rating: 15V 40A";
        } else if (strModel.endsWith("3402")) {
            strTitle = "Rating: 30V 20A";
        } else if (strModel.endsWith("3404")) {
            strTitle = "Rating: 60V 10A";
        } else if (strModel.endsWith("3600")) {
            strTitle = "Rating: 15V 60A";
        } else if (strModel.endsWith("3602")) {
            strTitle = "Rating: 30V 30A";
        } else if (strModel.endsWith("3604")) {
            strTitle = "Rating: 60V 15A";

        }  else if (strModel.endsWith("SDP-3618")) {
            // The full "SDP-" suffixes are used for these three. The shorter suffixes above do not
            // end the same way.
            strTitle = "Rating: 18V 21A";
        } else if (strModel.endsWith("SDP-3636")) {
            strTitle = "Rating: 36V 11A";
        } else if (strModel.endsWith("SDP-3660")) {
            strTitle = "Rating: 60V 6A";
        } else if (strModel.endsWith("8080")) {
            // rating depends on the selected output channel
            if (ps.getChannel() == 0)
                strTitle = "Rating: 16V 5A";
            else if (ps.getChannel() == 1)
                strTitle = "Rating: 27V 3A";
            else
                strTitle = "Rating: 36V 2.2A";
        } else if (strModel.endsWith("8160")) {
            strTitle = "Rating: 42V 10A 160W";
        } else if (strModel.endsWith("8162")) {
            strTitle = "Rating: 84V 5A 160W";
        } else if (strModel.endsWith("8320")) {
            strTitle = "Rating: 42V 20A 320W";
        } else if (strModel.endsWith("8322")) {
            strTitle = "Rating: 84V 10A 320W";
        } else {
            strTitle = "Rating: ";
        }
        return strTitle;
    }
}
