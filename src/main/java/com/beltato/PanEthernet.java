/*
 * Settings panel with a Use Ethernet check box, remote IP and port fields prefilled with defaults,
 * and an Apply button. One shared panel is built on the first call to getInstance and reused after
 * that. initUI places the check box at the top, a one-row grid of label and field pairs in the
 * centre, and the button at the bottom right.
 */
package com.beltato;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PanEthernet extends JPanel {

	private static final long serialVersionUID = 1L;
	private static PanEthernet panEthernet = null;
	

	JCheckBox chkUseEthernet = new JCheckBox("Use Ethernet");
	JLabel labRemoteIP = new JLabel("Remote IP:");
	JLabel labRemotePort = new JLabel("Remote Port:");
	JTextField txtRemoteIP = new JTextField(10);
	JTextField txtRemotePort = new JTextField(10);
	MyButton butApply = new MyButton("Apply"); 
	
	private PanEthernet(){
		initUI();

	}
	
	/**
	 * Synchronizing the whole method stops two first-time callers from each building a panel.
	 */
	public static synchronized PanEthernet getInstance(){
		if(panEthernet == null){ 
			panEthernet = new PanEthernet();
		} 
		return panEthernet;
	}
	
	void initUI(){
		// Four cells in one row: IP label, IP field, port label, port field. Each field sits in
		// its own FlowLayout panel, so it keeps its 10-column width instead of stretching to fill
		// the cell.
		JPanel panCpts = new JPanel(new GridLayout(1, 4));
		JPanel panChk = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 5));
		JPanel pantxtRI = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		JPanel pantxtRP = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		JPanel panBut = new JPanel(new FlowLayout(FlowLayout.RIGHT, 40, 10));
		
		setLayout(new BorderLayout());

		// Right alignment places each label against the field to its right.
		labRemoteIP.setHorizontalAlignment(SwingConstants.RIGHT);
		labRemotePort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRemoteIP.setText("192.168.1.178");
		txtRemotePort.setText("4001");
		pantxtRI.add(txtRemoteIP);
		pantxtRP.add(txtRemotePort);
		panCpts.add(labRemoteIP); 
		panCpts.add(pantxtRI);
		panCpts.add(labRemotePort);
		panCpts.add(pantxtRP);
		

		panChk.add(chkUseEthernet);
		panBut.add(butApply);
		
		add(panChk, BorderLayout.NORTH);
		add(panCpts);
		add(panBut, BorderLayout.SOUTH);		
		listener();
	}
	private void listener() {
		
	}  
	
}
