/*
 * Swing panel for sending one text line over TCP and showing text received. Pressing Send opens a
 * fresh socket to the remote IP and port fields, writes the command plus a newline, and closes the
 * connection. Separately, the constructor starts a background thread that listens on local port
 * 22222. For each incoming connection, that thread reads lines until the peer closes, joins them
 * without separators and shows the result in the text area.
 */
package com.beltato;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PanClient extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	JTextField txtRemoteIP = new JTextField("192.168.1.19");
	JTextField txtRemotePort = new JTextField("22222");
	JTextField txtLocalIP = new JTextField();
	JTextField txtLocalPort = new JTextField();
	JTextField txtCommand = new JTextField();
	JButton butSend = new JButton("Send");
	JTextArea txtReturn = new JTextArea();
	
	public PanClient() {
		super();
		JLabel labRemoteIP = new JLabel("Remote IP:");
		JLabel labRemotePort = new JLabel("Remote Port:");
		JLabel labLocalIP = new JLabel("Local IP:");
		JLabel labLocalPort = new JLabel("Local Port:");
		JLabel labCommand = new JLabel("Command:");
		
		setLayout(new FlowLayout(FlowLayout.LEFT)); 
		Dimension ds = new Dimension(376, 22);
		txtRemoteIP.setPreferredSize(ds);
		txtRemotePort.setPreferredSize(ds);
		txtLocalIP.setPreferredSize(ds);
		txtLocalPort.setPreferredSize(ds); 
		txtCommand.setPreferredSize(ds); 
		// The fixed preferred size keeps the reply area at about three lines within the flow
		// layout.
		txtReturn.setPreferredSize(new Dimension(376,66));
		txtReturn.setEditable(false);

		add(labRemoteIP); 
		add(txtRemoteIP);
		add(labRemotePort);
		add(txtRemotePort);
		add(labLocalIP); 
		add(txtLocalIP);
		add(labLocalPort);
		add(txtLocalPort);
		
		add(labCommand); 
		add(txtCommand);
		
		add(butSend);

		add(txtReturn);

		butSend.addActionListener(this);
		
		// The Server loops for ever, so it runs on a thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If port 22222 is already taken, the Server constructor throws, the stack trace
				// is printed and the thread ends. Sending still works.
				try {
					new Server();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Socket socketClient;
		try {
			// A non-numeric port throws NumberFormatException, which neither catch handles, so it
			// reaches the Swing event dispatcher.
			int port = Integer.parseInt(txtRemotePort.getText());
			socketClient = new Socket(txtRemoteIP.getText(), port);
			PrintWriter printWriter =
					new PrintWriter(socketClient.getOutputStream());
			printWriter.write(txtCommand.getText()+"\n");
			// Closing the writer flushes the line and, through the stream, closes the socket. No
			// reply is read on this connection.
			printWriter.close(); 
		} catch (UnknownHostException e1) { 
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}  
		
	}
	/**
	 * Blocking accept loop that never returns, so its constructor ends only by throwing an
	 * IOException.
	 */
	class Server {
		  private Socket socket;
		  private ServerSocket ss;
		  public Server() throws IOException {
		    ss = new ServerSocket(22222); 
		    while (true) {
		      socket = ss.accept(); 
		      BufferedReader brs = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		      String str;
		      String readStr="";
		      // Reads until the sender closes its side. Line breaks are dropped, so "a" and "b"
		      // sent on two lines show as "ab".
		      while ((str = brs.readLine()) != null) {
		    	  readStr += str;
		      }
		      // Runs on the server thread, not the Swing event thread. Each connection replaces
		      // the text left by the previous one.
		      txtReturn.setText(readStr);
		      socket.close();
		    } 
		  }
	}	
	
}
