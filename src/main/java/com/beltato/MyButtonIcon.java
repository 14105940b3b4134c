/*
 * Icon-only button with no filled background whose border follows the mouse. It shows a raised
 * bevel on hover by an enabled button, a lowered bevel while an enabled button is pressed, and
 * borderOut otherwise. The icon is loaded from the given file path and the preferred size is fixed
 * at 22 by 22 pixels. While pressed, the foreground turns white and is restored on release.
 */
package com.beltato;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class MyButtonIcon extends JButton {

	private static final long serialVersionUID = 1L;
    /**
     * borderOut is never assigned here, so it stays null.
     */
    private Border borderOut, borderIn, borderPressed;
    private Color bc;
	
    public MyButtonIcon( String pngFile ) {
    	
        super();
        setIcon( new ImageIcon( pngFile ) );
        init();
	}
	private void init() {
		setContentAreaFilled(false);//button no filling color 			
		
		setPreferredSize(new Dimension(22, 22));             
		
		borderIn = BorderFactory.createBevelBorder(BevelBorder.RAISED, 
				new Color(230, 232, 234), new Color(170, 175, 178), new Color(200, 202, 204), new Color(140, 145, 148));   
		
		// Built once from the background colour at this moment, so a later setBackground does not
		// change the pressed bevel.
		borderPressed = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
				getBackground(), Color.WHITE, new Color(98, 101, 103), getBackground());			             
		 	
		addMouseListener( new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent e) {
				thisButton_mouseEntered(e);
			}
			public void mouseExited(MouseEvent e) {
				thisButton_mouseExited(e);
			}
			public void mousePressed(MouseEvent e) {
				thisButton_mousePressed(e);
			}
			
			public void mouseReleased(MouseEvent e) {
				thisButton_mouseReleased(e);
			}
		});
	}
    /**
     * The hover bevel appears only on enabled buttons.
     */
    void thisButton_mouseEntered(MouseEvent e) { 
		if(isEnabled()){
    		setBorder(borderIn); 
		}
    }
	void thisButton_mouseExited(MouseEvent e) {  
		setBorder(borderOut);
	}
	void thisButton_mousePressed(MouseEvent e) { 		 
	    // Saves the foreground so mouseReleased can restore it after the white press colour.
	    bc = getForeground();
	    setForeground(Color.WHITE);
	    if(isEnabled()){
	    	setBorder(borderPressed); 
	    }
	}
	void thisButton_mouseReleased(MouseEvent e) {  
		setForeground(bc);
	    // The raised border is restored on release while the pointer is still over the button,
	    // even when the button is disabled.
	    setBorder(contains(e.getPoint()) ? borderIn : borderOut);    
	} 
}
