/*
 * Undecorated dialog offering one button per smiley image held in resources.imgSmileys. Each
 * button fires a ChatTextArea.SmileyAction keyed by the smiley's index as a string, and the dialog
 * hides itself on any button click or when it loses focus.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;

public class SmileyPopup extends JDialog implements ActionListener, WindowFocusListener{
	private ResourceStore resources;	// reference
	private ChatTextArea textArea;			// reference
	public Vector smileyButtons;

	// Constructor
	public SmileyPopup(ResourceStore resources, ChatTextArea textArea){
		super();
		
		this.resources=resources;
		this.textArea=textArea;
		
		init();
	}

	protected void init(){
		setSize( 120, 120 );
		// GridLayout keeps four rows and derives columns, so twenty smileys give five columns.
		getContentPane().setLayout( new GridLayout(4,4) );
		setUndecorated(true);
		setFocusable(true);
		addWindowFocusListener(this);
		
		smileyButtons=new Vector();
		for(int i=0; i<resources.imgSmileys.size(); i++){
			ChatTextArea.SmileyAction smileyAction = new ChatTextArea.SmileyAction(
				textArea,
				Integer.toString(i)
			);
			ImageIcon smileyIcon=(ImageIcon)resources.imgSmileys.elementAt(i);
			JButton smileyButton;
			// A missing image falls back to a button labelled with its index, such as "3".
			if(smileyIcon!=null){
				smileyAction.putValue( Action.SMALL_ICON, smileyIcon );
				smileyButton=new JButton();
				smileyButton.setIcon(smileyIcon);
				smileyButton.setAction( smileyAction );
				// setAction can reset the button text from the action, so text is cleared
				// afterwards to leave an icon-only button.
				smileyButton.setText("");
			}else{
				smileyButton=new JButton(Integer.toString(i));
				smileyButton.setAction( smileyAction );
			}
			
			getContentPane().add( smileyButton );
			// This second listener hides the popup once a smiley is chosen.
			smileyButton.addActionListener( this );
		}
	}	

	// process action events on smiley buttons
	public void actionPerformed(ActionEvent e){
		setVisible(false);
	}
	
	// When popup focus is lost, close it.
	public void windowLostFocus(WindowEvent e){
		setVisible(false);
	}
	
	public void windowGainedFocus(WindowEvent e){}
	
}
